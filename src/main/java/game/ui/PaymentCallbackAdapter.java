/*
 * Keeps a game screen for a payment SDK callback; declares no callback methods itself.
 */
package game.ui;

import com.listener.SDKPaymentCallback;

final class PaymentCallbackAdapter implements SDKPaymentCallback {

  final GameScreen screen;

  PaymentCallbackAdapter(GameScreen screen) {
    this.screen = screen;
  }

}
