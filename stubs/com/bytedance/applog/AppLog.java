package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the attribution SDK (not available here): logs that it started, sends nothing.
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        Log.d(TAG, "init: app id " + config.getAid() + ", channel " + config.getChannel());
    }
}
