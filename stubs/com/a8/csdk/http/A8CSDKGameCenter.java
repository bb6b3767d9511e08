/*
 * Stand-in for the A8 event-report SDK (a client of a game-center server, not rebuilt here): each
 * report is logged under tag A8CSDK, and onInit answers as the server does, with result 1 and a
 * message naming the gameId and channelId it was given.
 */
package com.a8.csdk.http;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class A8CSDKGameCenter {
    private static final String TAG = "A8CSDK";
    private static final A8CSDKGameCenter instance = new A8CSDKGameCenter();

    public static A8CSDKGameCenter getInstance() {
        return instance;
    }

    public void onInit(Context context, String json, CsdkMobileGameListener listener) {
        Log.i(TAG, "onInit " + json);
        try {
            JSONObject init = new JSONObject(json);
            JSONObject answer = new JSONObject();
            answer.put("result", 1);
            answer.put("msg", "gameId=" + init.getString("gameId") + ",channelId=" + init.getString("channelId"));
            listener.onResponse(answer.toString());
        } catch (JSONException e) {
            listener.onResponse(null);
        }
    }

    public void onCreateRole(String json) {
        Log.i(TAG, "onCreateRole " + json);
    }

    public void onEnterGame(String json) {
        Log.i(TAG, "onEnterGame " + json);
    }

    public void onLogin(String json) {
        Log.i(TAG, "onLogin " + json);
    }

    public void onPay(String json) {
        Log.i(TAG, "onPay " + json);
    }

    public void onExit() {
        Log.i(TAG, "onExit");
    }
}
