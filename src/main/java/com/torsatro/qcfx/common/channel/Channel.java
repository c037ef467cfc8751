/*
 * Every operation except reportRoleInfo answers through Callback with a success flag and a data
 * string. reportRoleInfo gets no answer. getSdkPlatform returns the platform name.
 */
package com.torsatro.qcfx.common.channel;

import android.app.Activity;

/**
 * 渠道模块实现的接口，由 ChannelManager 通过 ServiceLoader 加载
 */
public interface Channel {

    String getSdkPlatform();

    void init(Activity activity, Callback callback);

    /**
     * 登录成功时 data 为账号信息 JSON
     */
    void login(Activity activity, Callback callback);

    void logout(Activity activity, Callback callback);

    void pay(Activity activity, String payJson, Callback callback);

    void reportRoleInfo(Activity activity, String roleInfo);

    interface Callback {
        void onResult(boolean success, String data);
    }
}
