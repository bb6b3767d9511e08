/*
 * Application subclass that, when the process starts, first hands itself to A8ApplicationListener
 * and then registers a listener with AppFrontBackHelper whose callbacks forward each front or back
 * transition to the Unity object SDKSystemMessage with an empty message.
 */
package com.sollarix.sango.sega;

import android.app.Application;

import com.sollarix.sdk.A8ApplicationListener;
import com.unity3d.player.UnityPlayer;

public class ArmyApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        //A8 SDK提供的事件接口
        A8ApplicationListener.onCsdkAppCreate(this);
        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                UnityPlayer.UnitySendMessage("SDKSystemMessage", "_OnApplicationFocus", "");
            }

            @Override
            public void onBack() {
                UnityPlayer.UnitySendMessage("SDKSystemMessage", "_OnApplicationBack", "");
            }
        });
    }
}
