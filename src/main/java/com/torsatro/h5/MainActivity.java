/*
 * Hosts the H5 game in one WebView and payment pages in a hidden second WebView, and exposes the
 * same h5AndroidJS bridge object to both. Bridge calls from page script arrive off the UI thread,
 * so the ones that touch views post their work to webView. Startup may first show an agreement
 * fragment; only after the user accepts, or when no agreement is configured, does it initialise
 * AppLog and load BaseApplication.GAME_URL. Purchase events start periodic order-status queries on
 * one shared Timer, which onDestroy cancels.
 */
package com.torsatro.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.google.gson.Gson;
import com.qcfx.msj.xqy.R;
import com.torsatro.h5.data.PayStatusResultBean;
import com.torsatro.h5.util.HttpRequestUtil;
import com.torsatro.h5.util.SpUtil;
import com.torsatro.qcfx.common.utils.FileUtil;
import com.torsatro.qcfx.common.utils.GsonUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
    private WebView webView, mWvHidden;
    private static final String TAG = "新奇遇微端";
    /**
     * Polling interval in seconds, used for both the first delay and the period: 5 becomes 5000
     * ms.
     */
    private final int timerTaskTime = 5;
    /**
     * One Timer runs every PayStatusPolling task, so cancelling it in onDestroy stops all
     * outstanding queries.
     */
    private final Timer payStatusTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Remote WebView debugging follows the debuggable flag: on for debug builds, off for
        // release builds.
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);


        webView = findViewById(R.id.webView);
        mWvHidden = findViewById(R.id.wv_hidden);

        // GameSdkLogic receives the Activity and the game WebView before any bridge call can reach
        // it.
        GameSdkLogic.getInstance().setActivity(this);
        GameSdkLogic.getInstance().setWebView(webView);

        initWebView(webView);
        // The request-based overload forwards to the string overload, so both kinds of navigation
        // follow one rule.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isGamePage(url)) {
                    view.loadUrl(url);
                } else {
                    // 其他网站不能调用 h5AndroidJS，交给外部应用打开
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                // Always true, so the view never navigates by itself: game pages are loaded
                // through the explicit loadUrl above. When no app can take an external URL, the
                // ActivityNotFoundException is swallowed and the current page stays.
                return true;
            }
        });
        // Page script reaches mJsInterface as window.h5AndroidJS; the hidden payment view gets the
        // same object below.
        webView.addJavascriptInterface(mJsInterface, "h5AndroidJS");

        initWebView(mWvHidden);
        // No PolicyClick is set, so PaymentWebClient only applies its scheme handling here: http
        // and https load in place, and other schemes open an external app.
        mWvHidden.setWebViewClient(new PaymentWebClient(this));
        mWvHidden.addJavascriptInterface(mJsInterface, "h5AndroidJS");

        // When SHOW_AGREEMENT is on and IS_AGREED_SERVICES is not stored as true, the game waits
        // for the fragment's result. Accepting initialises AppLog and loads the game; declining
        // finishes the Activity and exits the process.
        if (BaseApplication.SHOW_AGREEMENT) {
            if (!SpUtil.getInstance().getBoolean("IS_AGREED_SERVICES")) {
                PrivacyServicesFragment fragmentServices =
                        PrivacyServicesFragment.newInstance(0);
                fragmentServices.setOnPrivacyServicesResult(ret -> {
                    if (ret) {
                        // 首次安装启动，加载 fengche
                        initDouyinXiaofengche();
                        webView.loadUrl(BaseApplication.GAME_URL);
                    } else {
                        finish();
                        System.exit(0);
                    }
                });
                GameSdkLogic.getInstance().replace(fragmentServices);
            } else if (!SpUtil.getInstance().getBoolean("IS_AGREED_SERVICES")) {
                PrivacyServicesFragment fragmentPrivacy =
                        PrivacyServicesFragment.newInstance(1);
                fragmentPrivacy.setOnPrivacyServicesResult(ret -> {
                    if (ret) {
                        // 首次安装启动，加载 fengche
                        initDouyinXiaofengche();
                        webView.loadUrl(BaseApplication.GAME_URL);
                    } else {
                        finish();
                        System.exit(0);
                    }
                });
                GameSdkLogic.getInstance().replace(fragmentPrivacy);
            } else {
                // 不是首次安装启动，直接加载 fengche
                initDouyinXiaofengche();
                webView.loadUrl(BaseApplication.GAME_URL);
            }
        } else {
            // 不展示协议，直接加载 fengche
            initDouyinXiaofengche();
            webView.loadUrl(BaseApplication.GAME_URL);
        }
    }

    /**
     * 只有游戏域名下的 https 页面才能加载到带 h5AndroidJS 的 WebView 中
     */
    private static boolean isGamePage(String url) {
        Uri uri = Uri.parse(url);
        // Example: an https URL on a subdomain of the game domain passes. An http URL on the same
        // host fails, and so does the bare game domain with no leading label, because the suffix
        // includes the dot.
        return "https".equals(uri.getScheme()) && uri.getHost() != null
                && uri.getHost().endsWith(".game-host.example");
    }

    @Override
    protected void onDestroy() {
        // Stops every pending polling task, so no further status queries are scheduled once the
        // Activity is destroyed.
        payStatusTimer.cancel();
        super.onDestroy();
    }

    /**
     * Initialises AppLog with the app id and channel from qy2_xiaofengche_config.json. It runs on
     * every startup path whatever ENABLE_XIAOFENGCHE says; that flag only gates the reporting
     * calls in the bridge.
     */
    private void initDouyinXiaofengche() {
        InitConfig config =
                new InitConfig(BaseApplication.XIAOFENGCHE_APPID, BaseApplication.XIAOFENGCHE_CHANNEL);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setLogEnable(true);
        AppLog.setEncryptAndCompress(true);
        AppLog.init(MainActivity.this, config, this);
    }

    @Override
    public void onBackPressed() {
        // Back only leaves after confirmation: the positive button calls super.onBackPressed(),
        // and the negative one just dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("您确定要退出游戏吗")
                .setNegativeButton("取消", (dialogInterface, i) -> {

                })
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    super.onBackPressed();
                })
                .show();

    }

    private void initWebView(WebView wb) {
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.setHorizontalScrollBarEnabled(false);
        wb.setVerticalScrollBarEnabled(false);
        wb.setBackgroundColor(Color.TRANSPARENT);
        // USER_AGENT is appended with no separator; for example, a default agent ending in
        // Safari/537.36 becomes one ending in Safari/537.36qyhjh5Android.
        String userAgentStr =
                wb.getSettings().getUserAgentString() + BaseApplication.USER_AGENT;
        wb.getSettings().setUserAgentString(userAgentStr);
        // Compatibility mode lets the https game page load some insecure subresources instead of
        // blocking all of them.
        wb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }


    /**
     * WebView calls these methods on a background thread. Methods that load URLs, evaluate script
     * or run GameSdkLogic init, login or logout post their work to webView so it runs on the UI
     * thread. The role report, payment, event and getter methods run on the calling thread.
     */
    private final JsInterface mJsInterface = new JsInterface() {
        @JavascriptInterface
        @Override
        public void channelInit() {
            Log.d(TAG, "channelInit: ");
            webView.post(() -> GameSdkLogic.getInstance().sdkInit());
        }

        @JavascriptInterface
        @Override
        public void channelLogin() {
            webView.post(() -> GameSdkLogic.getInstance().sdkLogin());
        }

        @JavascriptInterface
        @Override
        public void channelLogout() {
            webView.post(() -> GameSdkLogic.getInstance().sdkLogout());
        }

        @JavascriptInterface
        @Override
        public String getExtInfo() {
            Log.d(TAG, "getExtInfo: ");
            return ParamsUtil.getInstance().getExtInfo();
        }

        @JavascriptInterface
        @Override
        public void loadPayUrl(String url) {
            Log.d(TAG, "loadPayUrl: " + url);
            // Only https URLs on the game domain are loaded into the hidden view; any other URL is
            // dropped without telling the page.
            if (isGamePage(url)) {
                webView.post(() -> mWvHidden.loadUrl(url));
            }

        }

        @JavascriptInterface
        @Override
        public void reloadGamePage() {
            webView.post(() -> webView.loadUrl(BaseApplication.GAME_URL));
        }

        @JavascriptInterface
        @Override
        public void channelReportRoleInfo(String roleInfo) {
            GameSdkLogic.getInstance().sdkReportRoleInfo(roleInfo);
        }

        @JavascriptInterface
        @Override
        public String getChannelPrivacy() {
            // Returns the asset text or an empty string, so script never receives null when the
            // asset is missing or empty.
            String privacy = FileUtil.readAssetsFile(MainActivity.this,
                    "qy2_custom_policy_privacy");

            if (privacy != null && privacy.length() > 0) {
                return privacy;
            } else {
                return "";
            }
        }

        @JavascriptInterface
        @Override
        public void channelPayment(String json) {
            GameSdkLogic.getInstance().sdkPayment(json);
        }

        @JavascriptInterface
        @Override
        public void onPaymentResult(String result) {
            // Maps status to the page callback: 2 calls onChannelPaymentResult('0'), 3 calls it
            // with '1', and any other status is only logged, so the page hears nothing on cancel.
            PayResultEntity payEntity = new Gson().fromJson(result, PayResultEntity.class);

            if (payEntity.getStatus().equals("2")) {
                //支付成功
                webView.post(() -> webView.evaluateJavascript("javascript:onChannelPaymentResult('0')",
                        value -> Log.d(TAG, "onPayResult: Successful, " + value)));
            } else if (payEntity.getStatus().equals("3")) {
                //支付失败
                webView.post(() -> webView.evaluateJavascript("javascript:onChannelPaymentResult('1')",
                        value -> Log.d(TAG, "onPayResult: Failed, " + value)));
            } else {
                //支付取消
                Log.d(TAG, "onPayResult: Cancel");
            }

        }

        @JavascriptInterface
        @Override
        public void onRegisterSuccess(String username) {
            Log.d(TAG, "onRegisterSuccess: " + username);
            // Registration, role and level events are reported only when ENABLE_XIAOFENGCHE is on;
            // otherwise they are only logged.
            if (!BaseApplication.ENABLE_XIAOFENGCHE) {
                return;
            }
            GameReportHelper.onEventRegister(BaseApplication.XIAOFENGCHE_CHANNEL, true);
        }

        @JavascriptInterface
        @Override
        public void onEventCreateGameRole(String name) {
            Log.d(TAG, "onEventCreateGameRole: " + name);
            if (!BaseApplication.ENABLE_XIAOFENGCHE) {
                return;
            }
            GameReportHelper.onEventCreateGameRole(name);
        }

        @JavascriptInterface
        @Override
        public void onEventUpdateLevel(String grade) {
            Log.d(TAG, "onEventUpdateLevel: " + grade);
            if (!BaseApplication.ENABLE_XIAOFENGCHE) {
                return;
            }
            // grade must be decimal integer text such as 12; any other text makes parseInt throw
            // NumberFormatException.
            GameReportHelper.onEventUpdateLevel(Integer.parseInt(grade));
        }

        @JavascriptInterface
        @Override
        public void onEventPurchase(int orderMoney, String orderNumber, String token) {
            Log.d(TAG, "onEventPurchase: " + orderMoney + "," + orderNumber);
            if (!BaseApplication.ENABLE_XIAOFENGCHE) {
                return;
            }
            // Each purchase event schedules its own polling task on the shared timer, so two
            // purchases are polled independently.
            new PayStatusPolling().startPayStatusPolling(orderMoney, orderNumber, token);
        }

        /**
         * 检查协议状态，此处固定返回 1
         */
        @JavascriptInterface
        @Override
        public int getAgreementSwitchState() {
            Log.d(TAG, "getAgreementSwitchState: ");
            return 1;
        }

    };

    /**
     * Inner class, so each task uses the Activity's payStatusTimer and timerTaskTime.
     */
    class PayStatusPolling {

        /**
         * 每隔 5s 查询一次支付状态
         */
        public void startPayStatusPolling(int pay_amount, String orderNumber, String token) {
            // The first query runs timerTaskTime seconds after this call, then repeats at the same
            // period. A failed request, or any response other than code 200 with pay_status 2,
            // leaves the task scheduled for the next tick.
            payStatusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_number", orderNumber);
                    params.put("token", token);
                    HttpRequestUtil.okPostFormRequest("https://sdk-pay-android.game-host.example/v1/order" +
                            "/game_recharge_info/gameOrderQuery", params,
                            new HttpRequestUtil.DataCallBack() {
                                @Override
                                public void requestFailure(Exception e) {

                                }

                                @Override
                                public void requestSuccess(String result) {
                                    PayStatusResultBean resultBean =
                                            GsonUtils.GsonToBean(result, PayStatusResultBean.class);
                                    if (resultBean.getCode() == 200) {
                                        if (resultBean.getData().getPay_status() == 2) {
                                            // Integer division drops the remainder: a pay_amount
                                            // of 1999 reports 19.
                                            int payAmountYuan = pay_amount / 100;
                                            Log.d(TAG, "requestSuccess: 巨量上报金额" + payAmountYuan);
                                            GameReportHelper.onEventPurchase("", "", "",
                                                    1, "", "¥", true, payAmountYuan);
                                            cancel();
                                        }
                                    }
                                }

                                @Override
                                public void requestFinish() {

                                }
                            });
                }
            }, timerTaskTime * 1000, timerTaskTime * 1000);
        }

    }
}
