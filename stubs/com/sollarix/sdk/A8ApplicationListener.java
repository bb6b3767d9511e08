/*
 * Stand-in for the A8 SDK's application hook (accounts, billing and sharing service, not rebuilt
 * here): it logs the application it is handed.
 */
package com.sollarix.sdk;

import android.app.Application;
import android.util.Log;

public class A8ApplicationListener {

    public static void onCsdkAppCreate(Application application) {
        Log.i("A8SDK", "onCsdkAppCreate " + application.getClass().getName());
    }
}
