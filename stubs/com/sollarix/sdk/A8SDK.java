/*
 * Stand-in for the A8 SDK (accounts, billing and sharing: a sign-in and billing service, not
 * rebuilt here). Every call is logged under tag A8SDK. The account comes from the system
 * properties a8.uid, a8.token and a8.userName, a bound account's type from a8.bindType; login and
 * binding are cancelled when a8.uid, or a8.bindType, is unset. Payments are never made: they
 * answer unpaid.
 */
package com.sollarix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sollarix.sdk.model.PaymentInfo;

public class A8SDK {
    private static final String TAG = "A8SDK";
    private static A8SDK instance;
    private SDKCallback callback;

    public static synchronized A8SDK getInstance(Activity activity) {
        if (instance == null) {
            instance = new A8SDK();
        }
        return instance;
    }

    public void A8Init(SDKCallback callback) {
        this.callback = callback;
        Log.i(TAG, "A8Init");
        callback.onInitResult(0, "init success");
    }

    public void A8Login(Activity activity) {
        String uid = System.getProperty("a8.uid");
        Log.i(TAG, "A8Login uid=" + uid);
        if (uid == null) {
            callback.onCancel();
        } else {
            callback.onLoginSuccess(uid, System.getProperty("a8.token", ""), System.getProperty("a8.userName", ""));
        }
    }

    public void A8Logout(Activity activity) {
        Log.i(TAG, "A8Logout");
        callback.onLogoutSuccess();
    }

    public void A8BindUser(Activity activity) {
        String bindType = System.getProperty("a8.bindType");
        Log.i(TAG, "A8BindUser bindType=" + bindType);
        if (bindType == null) {
            callback.onCancel();
        } else {
            callback.onBindSuccess(Integer.parseInt(bindType));
        }
    }

    public void A8Pay(Activity activity, PaymentInfo info) {
        Log.i(TAG, "A8Pay accounts=" + info.accounts + " price=" + info.price + " goodsId=" + info.goodsId
                + " goodsName=" + info.goodsName + " gameOrderId=" + info.gameOrderId + " roleId=" + info.roleId
                + " roleName=" + info.roleName + " cpParam=" + info.cpParam);
        callback.onPayResult(-1, "unpaid");
    }

    public void FBShare(Activity activity, int type, String reportStr, String reportJson) {
        Log.i(TAG, "FBShare type=" + type + " report=" + reportStr + " json=" + reportJson);
    }

    public void FBInvite(Activity activity, String link, String imageUrl) {
        Log.i(TAG, "FBInvite link=" + link + " image=" + imageUrl);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
