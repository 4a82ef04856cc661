/*
 * Host callback that receives the uid and token after login.
 */
package com.brivivia.sdk.api;

public interface OnLoginListener {
  void onLoginSuccess(String uid, String token);
}
