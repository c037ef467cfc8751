/*
 * A dialog that shows a title and an HTML string in a WebView, closed only through its back view.
 * The constructor stores the arguments, then initViews inflates the layout, sizes the window and
 * loads the HTML. The show and dismiss overrides skip the call when the owning activity is
 * finishing, or when the dialog is already in the requested state.
 */
package com.torsatro.h5;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.qcfx.msj.xqy.R;

//使用webview加载网页的dialog
public class QyPolicyDialog extends Dialog{
    private Activity activity;
    private String policyTitle;
    private String policyStr;
    public QyPolicyDialog(Activity context,String title,String policy) {
        super(context, R.style.dialog_fullscreen_transparent);

        // Back key and outside touches are both disabled, so the back view's click handler is the
        // only way the dialog closes itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        activity = context;
        policyStr = policy;
        policyTitle = title;
        // initViews reads activity, policyStr and policyTitle, so it must run after they are
        // assigned.
        initViews();
    }
    private void initViews() {
        View viewRoot = View.inflate(activity, R.layout.qy_dialog_policy_layout, null);
        setContentView(viewRoot);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is the screen width minus two side margins of dp_27. For example, on a 1080 px
        // screen where dp_27 resolves to 81 px, the width is 1080 - 162 = 918 px.
        int width = (int) (dm.widthPixels - 2 * activity.getResources().getDimension(R.dimen.dp_27));
        // Height is fixed at dp_400 + dp_80, whatever the screen height.
        int height = (int) (activity.getResources().getDimension(R.dimen.dp_400) + activity.getResources().getDimension(R.dimen.dp_80));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        // The window attributes are written back after setContentView, so this size replaces the
        // one from the theme.
        getWindow().setAttributes(lp);

        TextView tvTitle = viewRoot.findViewById(R.id.qy_dialog_policy_title);
        tvTitle.setText(policyTitle);
        WebView mWebView = viewRoot.findViewById(R.id.qy_dialog_policy_web_view);
        //WebView启动JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        //WebView 支持自动打开窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new PaymentWebClient(activity));
        mWebView.getSettings().setDomStorageEnabled(true);
        //关闭横向滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        //开启纵向滚动条
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Some WebViews draw an opaque background even after setBackgroundColor, so the drawable's
        // alpha is also set to 0.
        Drawable background = mWebView.getBackground();
        if (background != null) {
            background.setAlpha(0);
        }
        // Remote content debugging is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // With a null base URL, the HTML is loaded as inline data, and relative links have no
        // origin to resolve against.
        mWebView.loadDataWithBaseURL(null, policyStr, "text/html", "UTF-8", null);

        View ivBack = viewRoot.findViewById(R.id.qy_dialog_policy_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Showing a dialog over a finishing activity can fail with a window token error, so the
        // call is skipped.
        if (activity.isFinishing()) {
            return;
        }

        if (isShowing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (activity.isFinishing()) {
            return;
        }

        // Skipping when not showing makes repeated dismiss calls harmless.
        if (!isShowing()) {
            return;
        }
        super.dismiss();
    }


}
