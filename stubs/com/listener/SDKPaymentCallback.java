// Stand-in for the publisher SDK's payment callback interface (com.listener.SDKPaymentCallback),
// which is not part of this project. The game only implements it (PaymentCallbackAdapter) and calls
// none of its methods, so the stand-in declares none.
package com.listener;

public interface SDKPaymentCallback {
}
