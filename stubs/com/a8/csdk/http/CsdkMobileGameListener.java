/*
 * Stand-in for the A8 event-report SDK's answer listener (game-center server client, not rebuilt
 * here).
 */
package com.a8.csdk.http;

public interface CsdkMobileGameListener {
    void onResponse(String result);
}
