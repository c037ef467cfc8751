/*
 * Keeps one process-wide instance that holds the current activity, the game page's WebView and at
 * most one dialog it manages. Each sdk method looks up the loaded channel module and, when there
 * is one, passes it the activity and a callback built by result, which turns the channel's answer
 * into a JavaScript call on the WebView. With no module the sdk methods only log. setActivity must
 * run before replace or any sdk call, and setWebView before any channel answers, since both fields
 * are used without checks.
 */
package com.torsatro.h5;

import android.app.Activity;
import android.app.DialogFragment;
import android.util.Log;
import android.webkit.WebView;

import com.torsatro.qcfx.common.channel.Channel;
import com.torsatro.qcfx.common.channel.ChannelManager;

/**
 * 管理游戏页上的弹窗，并把游戏页的渠道调用交给渠道模块
 */
public class GameSdkLogic {
    private static final String TAG = "GameSdkLogic";
    private static final GameSdkLogic INSTANCE = new GameSdkLogic();
    private Activity mActivity;
    private WebView mWebView;
    private DialogFragment mDialogFragment;

    public static GameSdkLogic getInstance() {
        return INSTANCE;
    }

    /**
     * 新的 Activity 不再管理之前 Activity 上的弹窗
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mDialogFragment = null;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    /**
     * 显示弹窗并替换之前显示的，返回键和点击外部不能关闭
     */
    public void replace(DialogFragment fragment) {
        dismiss();
        mDialogFragment = fragment;
        fragment.setCancelable(false);
        // The fragment's simple class name is its tag, so it can be found again by that name, as
        // the tests do with PrivacyServicesFragment.
        fragment.show(mActivity.getFragmentManager(), fragment.getClass().getSimpleName());
    }

    public void dismiss() {
        if (mDialogFragment != null) {
            // The state-loss variant lets a dialog be closed even after the activity has saved its
            // state.
            mDialogFragment.dismissAllowingStateLoss();
            mDialogFragment = null;
        }
    }

    public void sdkInit() {
        Channel channel = getChannel();
        if (channel != null) {
            channel.init(mActivity, result("onChannelInitResult", false));
        }
    }

    public void sdkLogin() {
        Channel channel = getChannel();
        if (channel != null) {
            // Only login passes the channel's data string on to the page.
            channel.login(mActivity, result("onChannelLoginResult", true));
        }
    }

    public void sdkLogout() {
        Channel channel = getChannel();
        if (channel != null) {
            channel.logout(mActivity, result("onChannelLogoutResult", false));
        }
    }

    public void sdkPayment(String json) {
        Channel channel = getChannel();
        if (channel != null) {
            channel.pay(mActivity, json, result("onChannelPaymentResult", false));
        }
    }

    public void sdkReportRoleInfo(String roleInfo) {
        Channel channel = getChannel();
        if (channel != null) {
            channel.reportRoleInfo(mActivity, roleInfo);
        }
    }

    private Channel getChannel() {
        Channel channel = ChannelManager.getInstance().getChannel();
        if (channel == null) {
            Log.d(TAG, "no channel module");
        }
        return channel;
    }

    /**
     * 把渠道结果告诉游戏页：'0' 成功，'1' 失败
     */
    private Channel.Callback result(String function, boolean withData) {
        return (success, data) -> {
            // Example: a login success with data {"uid":"u"} gives
            // javascript:onChannelLoginResult('0', '{"uid":"u"}'), and a failed init gives
            // javascript:onChannelInitResult('1').
            String js = "javascript:" + function + "('" + (success ? "0" : "1") + "'"
                    + (withData ? ", '" + data + "')" : ")");
            // Posting runs the evaluation on the WebView's own thread, whichever thread the
            // channel answers on; the page's return value is only logged.
            mWebView.post(() -> mWebView.evaluateJavascript(js,
                    value -> Log.d(TAG, function + ": " + value)));
        };
    }
}
