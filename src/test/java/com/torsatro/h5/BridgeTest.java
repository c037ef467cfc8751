/*
 * Robolectric tests that drive the h5AndroidJS object registered on the game WebView and check
 * what reaches the page, the log, the pay WebView or started activities. Before each test the
 * agreement flag is stored, MainActivity is started through StartTest, and the bridge object is
 * taken from the WebView's shadow. Answers to the page are read as the last evaluated JavaScript
 * after idling the main looper, because GameSdkLogic posts them.
 */
package com.torsatro.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qcfx.msj.xqy.R;
import com.torsatro.h5.util.SpUtil;
import com.torsatro.qcfx.common.channel.ChannelManager;
import com.torsatro.qcfx.common.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The game page's calls of h5AndroidJS, after the agreement was accepted on an earlier start.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity activity;
    private WebView webView;
    private JsInterface page;

    @Before
    public void startAgreed() {
        // With this flag stored before the activity starts, the activity skips the agreement
        // dialog and loads the game directly, as StartTest shows for a second start.
        SpUtil.getInstance().saveBoolean("IS_AGREED_SERVICES", true);
        activity = StartTest.start();
        webView = activity.findViewById(R.id.webView);
        page = (JsInterface) shadowOf(webView).getJavascriptInterface("h5AndroidJS");
    }

    private String shownToPage() {
        // Idling first runs the Runnable posted by GameSdkLogic.result; without it the value would
        // still be the earlier script or null.
        StartTest.idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Null when nothing was logged under the tag, otherwise the newest message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void channelInitLoginLogoutAnswerThePage() {
        page.channelInit();
        assertEquals("javascript:onChannelInitResult('0')", shownToPage());
        page.channelLogin();
        // The login data must be a JSON object whose uid is 36 characters of hex digits and
        // dashes, the shape of a UUID string.
        assertTrue(shownToPage().matches(
                "javascript:onChannelLoginResult\\('0', '\\{\"uid\":\"[0-9a-f-]{36}\"\\}'\\)"));
        page.channelLogout();
        assertEquals("javascript:onChannelLogoutResult('0')", shownToPage());
    }

    @Test
    public void withoutChannelModuleTheCallsOnlyLog() {
        // The fresh ChannelManager has loaded no channel, so getChannel returns null and the call
        // stops after logging.
        ChannelManager.init(activity);
        page.channelInit();
        // Null here means no script was evaluated on the page at all.
        assertEquals(null, shownToPage());
        assertEquals("no channel module", lastLog("GameSdkLogic"));
    }

    @Test
    public void channelPaymentIsUnpaidByTheBillingStandIn() {
        page.channelPayment("{\"order\":\"A1\"}");
        // The payment answer is a failure, and since only login forwards data, the page gets '1'
        // alone.
        assertEquals("javascript:onChannelPaymentResult('1')", shownToPage());
    }

    @Test
    public void roleInfoGoesToTheChannel() {
        page.channelReportRoleInfo("{\"role\":\"r1\"}");
        // The installed channel logs role info under GuestChannel; the message shows that the
        // string arrived unchanged.
        assertEquals("reportRoleInfo: {\"role\":\"r1\"}", lastLog("GuestChannel"));
    }

    @Test
    public void extInfoDescribesAppAndDevice() {
        // ANDROID_ID is set before the call so device_id can be checked; phone_model is the
        // manufacturer and the model joined by an underscore.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        JsonObject info = JsonParser.parseString(page.getExtInfo()).getAsJsonObject();
        assertEquals("1001", info.get("app_id").getAsString());
        assertEquals("guest", info.get("sdk_platform").getAsString());
        assertEquals("a1b2", info.get("device_id").getAsString());
        assertEquals("2001", info.get("game_id").getAsString());
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, info.get("phone_model").getAsString());
        assertEquals("fengche", info.get("channel_id").getAsString());
    }

    @Test
    public void payPageLoadsHiddenAndItsAppLinksOpenTheApps() {
        WebView hidden = activity.findViewById(R.id.wv_hidden);
        // The load is posted, so the looper is idled before reading the hidden WebView.
        page.loadPayUrl("https://sdk-pay-android.game-host.example/order/1");
        StartTest.idle();
        assertEquals("https://sdk-pay-android.game-host.example/order/1", shadowOf(hidden).getLastLoadedUrl());
        WebViewClient client = shadowOf(hidden).getWebViewClient();
        // An ordinary https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(hidden, "https://pay.example/next"));

        // For a non-http scheme the client returns true and starts an ACTION_VIEW activity with
        // the link.
        assertTrue(client.shouldOverrideUrlLoading(hidden, "weixin://wap/pay?id=1"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("weixin://wap/pay?id=1", opened.getDataString());

        // With activity checks on, starting an intent that nothing resolves fails, which drives
        // the client into its app-not-installed toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        String[][] missing = {{"weixin://wap/pay", "未安装微信APP"}, {"alipays://platformapi", "未安装支付宝APP"},
                {"other://pay", "未安装对应软件"}};
        for (String[] app : missing) {
            // A page is loaded first in each pass, so the later check that the client has loaded
            // about:blank is not left over from the previous pass.
            hidden.loadUrl("https://pay.example/order/1");
            assertTrue(client.shouldOverrideUrlLoading(hidden, app[0]));
            assertEquals(app[1], ShadowToast.getTextOfLatestToast());
            assertEquals("about:blank", shadowOf(hidden).getLastLoadedUrl());
        }
    }

    @Test
    public void onlyTheGameSiteOverHttpsIsLoadedWithTheBridge() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String game = "https://h5sdk.game-host.example/sdk/guest/1001/fengche?page=2";
        // A game-host link over https is loaded into this same WebView, and the method still
        // returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, game));
        assertEquals(game, shadowOf(webView).getLastLoadedUrl());
        for (String other : new String[]{"https://other.example/x", "http://h5sdk.game-host.example/x"}) {
            // Another host, or the game host over plain http, is not loaded here: the WebView
            // keeps the game URL and the link goes to an outside activity.
            assertTrue(client.shouldOverrideUrlLoading(webView, other));
            assertEquals(game, shadowOf(webView).getLastLoadedUrl());
            assertEquals(other, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // A pay URL outside the pay host is not loaded into the hidden WebView at all, so its last
        // loaded URL stays null.
        page.loadPayUrl("https://pay.example/order/2");
        StartTest.idle();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.wv_hidden)).getLastLoadedUrl());
    }

    @Test
    public void policyLinksInAPageBecomeClicks() {
        List<Integer> clicks = new ArrayList<>();
        // setPolicyClick returns the client, so it can be built and wired in one expression; the
        // listener receives one int per policy link.
        WebViewClient client = new PaymentWebClient(activity).setPolicyClick(clicks::add);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://h5.example/qyhj/first/service_agreement"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://h5.example/qyhj/first/privacy_policy?v=2"));
        // service_agreement gives 1 and privacy_policy gives 0, and a query string after the path
        // does not prevent the match.
        assertEquals(List.of(1, 0), clicks);
    }

    @Test
    public void payResultIsShownToThePageUnlessCancelled() {
        page.onPaymentResult("{\"status\":\"2\"}");
        assertEquals("javascript:onChannelPaymentResult('0')", shownToPage());
        page.onPaymentResult("{\"status\":\"3\"}");
        assertEquals("javascript:onChannelPaymentResult('1')", shownToPage());
        page.onPaymentResult("{\"status\":\"1\"}");
        // This check cannot tell a new call from the script left by status "3", so the cancel is
        // confirmed through the log instead.
        assertEquals("javascript:onChannelPaymentResult('1')", shownToPage());
        assertEquals("onPayResult: Cancel", lastLog("新奇遇微端"));
    }

    @Test
    public void reloadLoadsTheGameAgain() {
        // Blanking the page first shows that reloadGamePage itself loads GAME_URL again.
        webView.loadUrl("about:blank");
        page.reloadGamePage();
        StartTest.idle();
        assertEquals(BaseApplication.GAME_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void privacyTextAndAgreementSwitchForThePage() {
        // The privacy text returned to the page is the raw content of the asset file.
        assertEquals(FileUtil.readAssetsFile(activity, "qy2_custom_policy_privacy"), page.getChannelPrivacy());
        assertTrue(page.getChannelPrivacy().contains("隐私政策"));
        assertEquals(1, page.getAgreementSwitchState());
    }

    @Test
    public void attributionEventsReachGameReportHelperOnlyWithXiaofengche() {
        // While ENABLE_XIAOFENGCHE is true, each event is logged under GameReportHelper;
        // registration logs the channel id fengche and true.
        page.onRegisterSuccess("player");
        assertEquals("onEventRegister: fengche, true", lastLog("GameReportHelper"));
        page.onEventCreateGameRole("role1");
        assertEquals("onEventCreateGameRole: role1", lastLog("GameReportHelper"));
        page.onEventUpdateLevel("12");
        assertEquals("onEventUpdateLevel: 12", lastLog("GameReportHelper"));

        // Once the flag is false, none of the three calls logs, so the tag keeps exactly the three
        // messages above.
        BaseApplication.ENABLE_XIAOFENGCHE = false;
        page.onEventCreateGameRole("role2");
        page.onEventUpdateLevel("13");
        page.onEventPurchase(600, "A1", "t");
        assertEquals(3, ShadowLog.getLogsForTag("GameReportHelper").size());
    }
}
