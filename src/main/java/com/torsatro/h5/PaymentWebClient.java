/*
 * Handles navigation in the hidden payment WebView. When a callback is set, the agreement and
 * privacy paths go to it. Web URLs load normally, and every other scheme is handed to an external
 * app.
 */
package com.torsatro.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PaymentWebClient extends WebViewClient {

    private final Activity mActivity;
    private PolicyClick policyClick;

    public PaymentWebClient(Activity context) {
        mActivity = context;
    }


    public PaymentWebClient setPolicyClick(PolicyClick policyClick) {
        this.policyClick = policyClick;
        return this;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With a PolicyClick set, the two agreement paths are consumed and never loaded: 1 means
        // the service agreement and 0 means the privacy policy.
        if (null != policyClick) {
            String clickPath = Uri.parse(url).getPath();
            if (null != clickPath) {
                if (clickPath.equals("/qyhj/first/service_agreement")) {
                    policyClick.click(1);
                    return true;
                }
                if (clickPath.equals("/qyhj/first/privacy_policy")) {
                    policyClick.click(0);
                    return true;
                }
            }
        }
        // Any URL starting with http, so both http and https, keeps the default handling and loads
        // in this view.
        if (url.startsWith("http")) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        try {
            // Non-web schemes open through ACTION_VIEW. If that throws, a toast names the app
            // implied by the scheme prefix. Either way the view then loads about:blank and the
            // method returns true, so the view is left on a blank page.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            String app;
            if (url.startsWith("weixin")) {
                app = "微信APP";
            } else if (url.startsWith("alipay")) {
                app = "支付宝APP";
            } else {
                app = "对应软件";
            }
            Toast.makeText(view.getContext(), "未安装" + app, Toast.LENGTH_SHORT).show();
        }
        view.loadUrl("about:blank");
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    public interface PolicyClick {
        void click(int index);
    }
}
