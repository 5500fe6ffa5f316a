package game.ui;

import com.listener.SDKLoginCallback;

final class LoginCallbackAdapter implements SDKLoginCallback {

  final GameApp app;

  LoginCallbackAdapter(GameApp app) {
    this.app = app;
  }

}
