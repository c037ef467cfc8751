package com.torsatro.qcfx.channel.guest;

import android.app.Activity;
import android.util.Log;

import com.torsatro.qcfx.common.channel.Channel;

import java.util.UUID;

/**
 * Stand-in for a channel's sign-in and billing SDK (not available here): init and logout
 * succeed, login gives a guest account, pay always answers unpaid.
 */
public class GuestChannel implements Channel {
    private static final String TAG = "GuestChannel";

    @Override
    public String getSdkPlatform() {
        return "guest";
    }

    @Override
    public void init(Activity activity, Callback callback) {
        callback.onResult(true, null);
    }

    @Override
    public void login(Activity activity, Callback callback) {
        callback.onResult(true, "{\"uid\":\"" + UUID.randomUUID() + "\"}");
    }

    @Override
    public void logout(Activity activity, Callback callback) {
        callback.onResult(true, null);
    }

    @Override
    public void pay(Activity activity, String payJson, Callback callback) {
        Log.d(TAG, "pay (no billing here, unpaid): " + payJson);
        callback.onResult(false, null);
    }

    @Override
    public void reportRoleInfo(Activity activity, String roleInfo) {
        Log.d(TAG, "reportRoleInfo: " + roleInfo);
    }
}
