package com.meituan.android.walle.qiyu2;

import android.content.Context;

/**
 * Stand-in for the reader of the channel that a packer writes into a signed APK (not available
 * here). This build writes no channel, so there is none to read.
 */
public class WalleChannelReader {

    public static String getChannel(Context context) {
        return null;
    }
}
