/*
 * Stand-in for the A8 SDK's callback (accounts, billing and sharing service, not rebuilt here).
 */
package com.sollarix.sdk;

public interface SDKCallback {
    void onInitResult(int code, String result);

    void onCancel();

    void onLoginSuccess(String uid, String token, String userName);

    void onLogoutSuccess();

    void onPayResult(int code, String result);

    void onBindSuccess(int thirdType);
}
