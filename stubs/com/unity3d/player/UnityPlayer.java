/*
 * Stand-in for the Unity engine, which is not rebuilt here: a message to a game object is written
 * to the log under tag Unity as one line: object, method and the quoted message.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + " " + method + " \"" + message + "\"");
    }
}
