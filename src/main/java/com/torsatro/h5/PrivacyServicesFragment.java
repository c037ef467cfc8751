/*
 * Shows a consent dialog whose paragraph has two clickable agreement titles, and reports the
 * user's choice through an OnPrivacyServicesResult listener. Tapping a title opens a
 * QyPolicyDialog with HTML text read from assets. Agree stores a flag through SpUtil, dismisses
 * the SDK UI through GameSdkLogic and reports true. Disagree first opens a TipDialog, and only its
 * confirm button dismisses and reports false. The listener is called without a null check, so
 * setOnPrivacyServicesResult must be called before the user can tap either button.
 */
package com.torsatro.h5;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qcfx.msj.xqy.R;
import com.torsatro.h5.mvp.BaseModel;
import com.torsatro.h5.mvp.BasePresenter;
import com.torsatro.h5.mvp.IView;
import com.torsatro.h5.util.SpUtil;
import com.torsatro.qcfx.common.utils.FileUtil;

public class PrivacyServicesFragment extends BaseDialogFragment<BaseModel, IView, BasePresenter<BaseModel, IView>>{

    private static final String TAG = "PrivacyServicesFragment";
    private TextView tvTitle;
    private TextView mTvPolicy;
    public static final int AGREEMENT_TYPE_PRIVACY = 0;
    public static final int AGREEMENT_TYPE_SERVICES = 1;

    private TextView tvDisagree;
    private TextView tvAgree;

    /**
     * Defaults to the privacy type and is overwritten from the fragment arguments in
     * onViewCreated.
     */
    private int agreementType = AGREEMENT_TYPE_PRIVACY ;
    private String privacyContent;
    private String servicesContent;

    /**
     * Set through setOnPrivacyServicesResult; receives true from the agree button and false from
     * the TipDialog confirm.
     */
    private OnPrivacyServicesResult onPrivacyServicesResult;
    public interface OnPrivacyServicesResult{
        void onResult(boolean isAgree);
    }

    public static PrivacyServicesFragment newInstance(int agreementType) {
        PrivacyServicesFragment privacyServicesFragment = new PrivacyServicesFragment();
        Bundle bundle = new Bundle();
        // The int is boxed to an Integer by putSerializable, which getInt in onViewCreated reads
        // back under the same "agreementType" key.
        bundle.putSerializable("agreementType", agreementType);
        privacyServicesFragment.setArguments(bundle);
        return privacyServicesFragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both asset texts are read before any view is wired, so the link spans can pass the
        // loaded HTML straight to QyPolicyDialog.
        privacyContent = FileUtil.readAssetsFile(getActivity(),"qy2_custom_policy_privacy");
        servicesContent = FileUtil.readAssetsFile(getActivity(),"qy2_custom_policy_services");

        agreementType = getArguments().getInt("agreementType");
        tvDisagree = findViewById(R.id.tv_disagree);
        tvAgree = findViewById(R.id.tv_agree);
        tvTitle = findViewById(R.id.tv_title);
        mTvPolicy = findViewById(R.id.tv_policy);
        // Must run after mTvPolicy is looked up, because it sets the spanned text on that view.
        showPolicyFirst();

        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new TipDialog is built on each tap; it is not cancelable, so only its two
                // buttons close or act on it.
                TipDialog dialog = new TipDialog(getActivity());
                dialog.setCancelable(false);
                dialog.setOnButtonClickListener(new TipDialog.OnButtonClickListener(){

                    @Override
                    public void onConfirmExit() {
                        GameSdkLogic.getInstance().dismiss();
                        onPrivacyServicesResult.onResult(false);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only closes the tip and leaves the consent dialog open for
                        // another choice.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before the result callback, so code run from the listener
                // already sees the user as having agreed.
                SpUtil.getInstance().saveBoolean("IS_AGREED_SERVICES",true);
                GameSdkLogic.getInstance().dismiss();
                onPrivacyServicesResult.onResult(true);

            }
        });

    }

    private void showPolicyFirst() {
        // The leading spaces indent the first line of the paragraph, and the span offsets below
        // are found by searching this exact text.
        SpannableString text = new SpannableString("        感谢您使用本游戏，请您在使用本游戏前充分阅读《服务协议》与《隐私政策》各条款，如您同意，请点击下方按钮【同意】开始使用我们的产品和服务。");

        // Each title is 6 characters with its brackets, so the end is start + 6 and, with
        // exclusive flags, covers exactly the bracketed title. If a title were missing from the
        // text, indexOf would return -1 and setSpan would reject the range.
        int privacyStart = text.toString().indexOf("《隐私政策》");
        int privacyEnd = privacyStart + "《隐私政策》".length();
        int serviceStart = text.toString().indexOf("《服务协议》");
        int serviceEnd = serviceStart + "《服务协议》".length();
        ClickableSpan privacyClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                view.setBackgroundColor(Color.TRANSPARENT);
                showPolicyInfo(AGREEMENT_TYPE_PRIVACY);
            }
            // Does not call the superclass, so the default link colour and underline are not
            // applied. The colour comes only from the ForegroundColorSpan set below.
            public void updateDrawState(TextPaint ds) {
                ds.bgColor = Color.TRANSPARENT;
            }
        };
        ClickableSpan serviceClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                showPolicyInfo(AGREEMENT_TYPE_SERVICES);
            }
            public void updateDrawState(TextPaint ds) {
                ds.bgColor = Color.TRANSPARENT;
            }
        };
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#4AA3F1")), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(privacyClickableSpan, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#4AA3F1")), serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(serviceClickableSpan, serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPolicy.setText(text);
        // Without LinkMovementMethod, taps on the TextView are not routed to the ClickableSpans.
        mTvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the press colour that LinkMovementMethod would otherwise
        // draw over a tapped title.
        mTvPolicy.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * The parameter shadows the field. Any value other than AGREEMENT_TYPE_PRIVACY shows the
     * services text.
     */
    private void showPolicyInfo(int agreementType) {
        if(agreementType == AGREEMENT_TYPE_PRIVACY) {
            new QyPolicyDialog(getActivity(),"隐私政策指引",privacyContent).show();
        } else {
            new QyPolicyDialog(getActivity(),"服务协议指引",servicesContent).show();
        }
    }

    @Override
    protected BasePresenter<BaseModel, IView> createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_and_services;
    }

    @Override
    public void showToast(String s) {

    }


    public void setOnPrivacyServicesResult(OnPrivacyServicesResult onPrivacyServicesResult) {
        this.onPrivacyServicesResult = onPrivacyServicesResult;
    }
}
