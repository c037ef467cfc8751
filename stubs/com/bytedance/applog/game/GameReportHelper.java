package com.bytedance.applog.game;

import android.util.Log;

/**
 * Stand-in for the attribution SDK's game events (not available here): logs each event, sends nothing.
 */
public class GameReportHelper {
    private static final String TAG = "GameReportHelper";

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(TAG, "onEventRegister: " + method + ", " + isSuccess);
    }

    public static void onEventCreateGameRole(String roleName) {
        Log.d(TAG, "onEventCreateGameRole: " + roleName);
    }

    public static void onEventUpdateLevel(int level) {
        Log.d(TAG, "onEventUpdateLevel: " + level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        // The eight purchase fields are written in argument order, comma-separated, as one debug
        // line.
        Log.d(TAG, "onEventPurchase: " + type + ", " + name + ", " + id + ", " + num + ", " + channel
                + ", " + currency + ", " + isSuccess + ", " + amount);
    }
}
