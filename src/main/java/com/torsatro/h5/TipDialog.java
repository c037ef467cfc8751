/*
 * A two-button confirmation dialog that forwards confirm and cancel taps to an
 * OnButtonClickListener. It never dismisses itself on either tap, so the listener decides what
 * each button does. Like QyPolicyDialog, it guards show and dismiss against a finishing activity
 * and against repeated calls.
 */
package com.torsatro.h5;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.qcfx.msj.xqy.R;

public class TipDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private TextView tvConfirm;
    private TextView tvCancel;
    private OnButtonClickListener onButtonClickListener;

    public TipDialog(Activity context) {
        super(context, R.style.dialog_fullscreen_transparent);
        activity = context;
        initViews();
    }

    private void initViews() {
        View contentView = View.inflate(activity, R.layout.dialog_exit, null);
        setContentView(contentView);
        // The Dialog's findViewById only finds these views after setContentView above.
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Matches the tapped view by identity against the two stored views. Taps do nothing while no
     * listener is set.
     */
    public void onClick(View v) {
        if (v == tvConfirm) {
            if(onButtonClickListener != null) {
                onButtonClickListener.onConfirmExit();
            }
        }else if(v == tvCancel) {
            if(onButtonClickListener != null) {
                onButtonClickListener.onCancel();
            }

        }
    }

    @Override
    public void show() {
        // Skipped for a finishing activity to avoid attaching a window that is about to go away.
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

        // Returns early when already hidden, so a second dismiss is a no-op.
        if (!isShowing()) {
            return;
        }
        super.dismiss();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener{
        void onConfirmExit();
        void onCancel();
    }
}
