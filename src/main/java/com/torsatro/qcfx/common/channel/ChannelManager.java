/*
 * Holds the application context and at most one channel. Each init replaces the singleton, which
 * drops any channel loaded before, so loadChannel must run again after init before getChannel can
 * return a module.
 */
package com.torsatro.qcfx.common.channel;

import android.content.Context;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ChannelManager {
    private static ChannelManager sInstance;
    private final Context mContext;
    private Channel mChannel;

    private ChannelManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ChannelManager init(Context context) {
        sInstance = new ChannelManager(context);
        return sInstance;
    }

    public static ChannelManager getInstance() {
        return sInstance;
    }

    /**
     * 加载注册的渠道模块，没有时 getChannel() 为 null
     */
    public void loadChannel() {
        Iterator<Channel> channels =
                ServiceLoader.load(Channel.class, mContext.getClassLoader()).iterator();
        // Only the first provider found is used, and any others are ignored.
        mChannel = channels.hasNext() ? channels.next() : null;
    }

    public Channel getChannel() {
        return mChannel;
    }
}
