// Stand-in for the publisher SDK's sign-in callback interface (com.listener.SDKLoginCallback),
// which is not part of this project. The game only implements it (LoginCallbackAdapter) and calls
// none of its methods, so the stand-in declares none.
package com.listener;

public interface SDKLoginCallback {
}
