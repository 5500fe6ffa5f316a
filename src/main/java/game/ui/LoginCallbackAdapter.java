package game.ui;

import com.listener.SDKLoginCallback;

/**
 * Keeps the app reference so sign-in callbacks can reach it; blocking is read through isBlocking.
 */
final class LoginCallbackAdapter implements SDKLoginCallback {

  final GameApp app;

  /** True while the publisher's sign-in overlay is up. */
  boolean blocking;

  LoginCallbackAdapter(GameApp app) {
    this.app = app;
  }

  public final boolean isBlocking() {
    return blocking;
  }

}
