package com.bytedance.applog.convert.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the reader of the channel that a packer writes into a signed APK (not available
 * here). This build writes no channel, so there is none to read.
 */
public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
