/*
 * Robolectric tests of the start sequence: configuration read from assets, the agreement dialog on
 * first start with its policy links and its disagree confirmation, and the exit question on back.
 * start and idle are shared with the other tests. start builds and sets up MainActivity and then
 * runs pending main-looper work, so posted loads and dialogs are in place before any assertion.
 */
package com.torsatro.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.qcfx.msj.xqy.R;
import com.torsatro.h5.util.SpUtil;
import com.torsatro.qcfx.common.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null until the game page has been loaded, which the agreement dialog delays.
     */
    private static String gameUrlLoaded(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void startReadsTheAssetsAndBuildsTheGameUrlWithTheChannel() {
        start();
        // These BaseApplication statics are filled during start; GAME_URL ends with the platform,
        // app id and channel id, here guest, 1001 and fengche.
        assertEquals("guest", BaseApplication.SDK_PLATFORM);
        assertEquals("2001", BaseApplication.GAME_ID);
        assertTrue(BaseApplication.SHOW_AGREEMENT && !BaseApplication.ENABLE_KUAISHOU);
        assertEquals("https://h5sdk.game-host.example/sdk/guest/1001/fengche", BaseApplication.GAME_URL);
    }

    @Test
    public void firstStartShowsTheAgreementAndAgreeLoadsTheGameFromThenOn() {
        MainActivity activity = start();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        Spanned sentence = (Spanned) ((TextView) agreement.findViewById(R.id.tv_policy)).getText();
        int at = sentence.toString().indexOf("《服务协议》");
        // The link's text colour is checked as an ARGB int with full alpha.
        assertEquals(0xFF4AA3F1, sentence.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // Exactly two clickable spans exist, one for the service link and one for the privacy
        // link.
        assertEquals(2, sentence.getSpans(0, sentence.length(), ClickableSpan.class).length);
        // Nothing is loaded while the agreement is still open.
        assertNull(gameUrlLoaded(activity));

        agreement.findViewById(R.id.tv_agree).performClick();
        idle();
        assertFalse(agreement.isShowing());
        assertTrue(SpUtil.getInstance().getBoolean("IS_AGREED_SERVICES"));
        assertEquals(BaseApplication.GAME_URL, gameUrlLoaded(activity));
        // Agreeing also triggers the init logged under AppLog, whose first message names app id
        // 3001 and channel fengche.
        assertEquals("init: app id 3001, channel fengche", ShadowLog.getLogsForTag("AppLog").get(0).msg);

        // A second start in the same test finds the saved flag and loads the game at once, without
        // another dialog, so the shown-dialog count stays at one.
        MainActivity next = start();
        assertEquals(BaseApplication.GAME_URL, gameUrlLoaded(next));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void disagreeAsksFirstAndItsConfirmEndsTheAgreement() {
        MainActivity activity = start();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // An array element lets the lambda store the result.
        Boolean[] result = new Boolean[1];
        // The test's own listener, so the app's System.exit(0) doesn't end the test JVM.
        ((PrivacyServicesFragment) activity.getFragmentManager().findFragmentByTag("PrivacyServicesFragment"))
                .setOnPrivacyServicesResult(agreed -> result[0] = agreed);

        agreement.findViewById(R.id.tv_disagree).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // Cancel closes only the confirmation and leaves the agreement open.
        tip.findViewById(R.id.tv_cancel).performClick();
        assertFalse(tip.isShowing());
        assertTrue(agreement.isShowing());

        agreement.findViewById(R.id.tv_disagree).performClick();
        // Confirm dismisses the agreement and reports false to the listener, and the game is never
        // loaded.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertFalse(agreement.isShowing());
        assertEquals(false, result[0]);
        assertNull(gameUrlLoaded(activity));
    }

    @Test
    public void policyLinksOpenTheirTextsAndBackClosesThem() {
        MainActivity activity = start();
        TextView policy = ShadowDialog.getLatestDialog().findViewById(R.id.tv_policy);
        String[][] cases = {{"《隐私政策》", "隐私政策指引", "qy2_custom_policy_privacy"},
                {"《服务协议》", "服务协议指引", "qy2_custom_policy_services"}};
        for (String[] link : cases) {
            // The text is read again on each pass; each link opens a dialog titled with its name
            // that shows its asset's HTML.
            Spanned sentence = (Spanned) policy.getText();
            int at = sentence.toString().indexOf(link[0]);
            sentence.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(policy);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(link[1], ((TextView) dialog.findViewById(R.id.qy_dialog_policy_title)).getText());
            WebView page = dialog.findViewById(R.id.qy_dialog_policy_web_view);
            assertEquals(FileUtil.readAssetsFile(activity, link[2]), shadowOf(page).getLastLoadDataWithBaseURL().data);
            // The back view closes the policy dialog.
            dialog.findViewById(R.id.qy_dialog_policy_back).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void backAsksBeforeLeavingTheGame() {
        // The flag skips the agreement, so back reaches the exit question.
        SpUtil.getInstance().saveBoolean("IS_AGREED_SERVICES", true);
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出游戏吗", shadowOf(ask).getMessage());
        // The negative button keeps the game running, and the positive one finishes the activity.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
