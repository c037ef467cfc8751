/*
 * run builds the activity and prints a snapshot, then runs each non-blank step through perform,
 * followed by another snapshot. perform takes the first word as a command and the rest as its
 * argument, and it acts on the front dialog when one is showing. An unknown command is taken as
 * the name of a JsInterface method and invoked on the registered bridge. show prints WebView URLs
 * and open dialogs every time, but scripts, toasts and intents only when they are new.
 */
package com.torsatro.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric is the host. It starts BaseApplication and MainActivity from the
 * manifest; this prints what the app shows and plays the person and the game page from -Dsteps
 * (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private MainActivity activity;
    private String lastJs;
    private int toasts;

    @Test
    public void run() throws Exception {
        // Runs when the JVM exits, so even a step that makes the app end the process leaves a line
        // saying whether the activity was finishing.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                "[host] process ended, activity finishing: " + activity.isFinishing())));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("start");
        // Example: -Dsteps="tap tv_agree;channelLogin" taps the agree view, then calls
        // channelLogin. With no property, the one empty step is skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                perform(step.trim());
                show(step.trim());
            }
        }
    }

    private void perform(String step) throws Exception {
        String[] words = step.split(" ", 2);
        // The limit of 2 lets the argument contain spaces; a bare command gets an empty argument.
        String arg = words.length > 1 ? words[1].trim() : "";
        Dialog front = frontDialog();
        // Views are searched in the front dialog's window when a dialog is showing, and otherwise
        // in the activity's window.
        View window = front != null ? front.getWindow().getDecorView() : activity.getWindow().getDecorView();
        switch (words[0]) {
            case "tap":
                // The argument is a resource entry name, looked up first in the app package and
                // then among platform ids such as the AlertDialog buttons.
                int id = activity.getResources().getIdentifier(arg, "id", activity.getPackageName());
                if (id == 0) {
                    id = activity.getResources().getIdentifier(arg, "id", "android");
                }
                window.findViewById(id).performClick();
                break;
            case "text":
                for (TextView view : views(window, TextView.class)) {
                    CharSequence text = view.getText();
                    // Every text view whose styled text contains the argument gets a click on the
                    // clickable span at the argument's first occurrence; plain strings are passed
                    // over.
                    int at = text.toString().indexOf(arg);
                    if (at >= 0 && text instanceof Spanned) {
                        ((Spanned) text).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
                    }
                }
                break;
            case "back":
                if (front != null) {
                    // Back goes to the front dialog if there is one, so that dialog handles it
                    // instead of the activity.
                    front.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "nav":
            case "link":
                // The pay page (nav) or the game page (link) follows a link: WebView asks its client,
                // then loads it in place.
                WebView from = activity.findViewById(words[0].equals("nav")
                        ? com.qcfx.msj.xqy.R.id.wv_hidden : com.qcfx.msj.xqy.R.id.webView);
                if (!shadowOf(from).getWebViewClient().shouldOverrideUrlLoading(from, arg)) {
                    from.loadUrl(arg);
                }
                break;
            case "wait":
                // The argument is in seconds; a real sleep gives background work such as HTTP
                // callbacks time to happen.
                Thread.sleep(Long.parseLong(arg) * 1000);
                break;
            default:
                Object page = shadowOf((WebView) activity.findViewById(com.qcfx.msj.xqy.R.id.webView))
                        .getJavascriptInterface("h5AndroidJS");
                // Each method name in JsInterface is unique, so at most one method matches.
                for (Method method : JsInterface.class.getMethods()) {
                    if (method.getName().equals(words[0])) {
                        Class<?>[] types = method.getParameterTypes();
                        // The split limit equals the parameter count, so the last argument may
                        // contain commas. int parameters are trimmed and parsed, while other
                        // parameters keep their spaces. Example: onEventPurchase 600,A1,t passes
                        // 600, "A1" and "t".
                        String[] parts = types.length == 0 ? new String[0] : arg.split(",", types.length);
                        Object[] args = new Object[types.length];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = types[i] == int.class ? Integer.valueOf(parts[i].trim()) : parts[i];
                        }
                        // A void method prints null, because invoke returns null for it.
                        System.out.println("[page] " + step + " returned: " + method.invoke(page, args));
                    }
                }
        }
    }

    private void show(String after) {
        // Posted work runs first, so the snapshot includes the step's results.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("==== after " + after);
        for (WebView view : views(activity.getWindow().getDecorView(), WebView.class)) {
            System.out.println("[webview " + activity.getResources().getResourceEntryName(view.getId())
                    + "] url: " + shadowOf(view).getLastLoadedUrl());
        }
        String js = shadowOf((WebView) activity.findViewById(com.qcfx.msj.xqy.R.id.webView))
                .getLastEvaluatedJavascript();
        // The last evaluated script is printed only when it differs from the one printed before.
        if (js != null && !js.equals(lastJs)) {
            System.out.println("[shown to page] " + js);
            lastJs = js;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                StringBuilder texts = new StringBuilder();
                View root = dialog.getWindow().getDecorView();
                for (TextView view : views(root, TextView.class)) {
                    texts.append(" | ").append(view.getText());
                }
                for (WebView view : views(root, WebView.class)) {
                    // Prints the HTML last given to loadDataWithBaseURL, which is how dialog pages
                    // show their text.
                    texts.append(" | page: ").append(shadowOf(view).getLastLoadDataWithBaseURL().data);
                }
                System.out.println("[dialog]" + texts);
            }
        }
        // Comparing counts keeps the same latest toast from being printed again on later
        // snapshots.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent;
        // Taking intents from the started-activity queue prints each one only once.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("[intent] " + intent);
        }
        if (activity.isFinishing()) {
            System.out.println("[activity] finishing");
        }
    }

    /**
     * The last showing dialog in shown order is treated as the one in front.
     */
    private Dialog frontDialog() {
        Dialog front = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                front = dialog;
            }
        }
        return front;
    }

    /**
     * Depth-first, parent before children, including the root itself when it matches.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
