/*
 * Shows a full-screen, transparent-themed prompt built from the cloud_give_dialog layout. It has a
 * confirm button, a close icon and text fields for the plan name and the market price. The view is
 * inflated and wired once in the constructor, but the AlertDialog that hosts it is created on the
 * first show() and reused after that. Both buttons dismiss the dialog before they call the
 * optional OnClickDecisionListener. The text setters work at any time, while the cancel-related
 * setters depend on show() having run.
 */
package com.veldevan.camera.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.camera.R;

/**
 * 免费赠送云服务提醒
 *
 */

public class ImiGiveCloudDialog {
    private Context mContext;
    private AlertDialog mDialog;
    private Button okBtn;
    private ImageView cancleBtn;
    private View menuView;
    private OnClickDecisionListener onClickDecisionListener;
    private TextView mPlanName;
    private TextView mMarketPrice;

    /**
     * Callback for the two buttons, each given the clicked view; only one listener is held at a
     * time.
     */
    public interface OnClickDecisionListener {
        void onClickOk(View view);

        void onClickCancel(View view);
    }

    private void notifyOnClickCancel(View view) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickCancel(view);
        }
    }

    private void notifyOnClickOk(View view) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickOk(view);
        }
    }

    /**
     * Inflation and view lookup happen here rather than in show(), so text given to setPlanName or
     * setMarketPrice before showing is kept and appears when the dialog opens.
     */
    public ImiGiveCloudDialog(Context context) {
        super();
        this.mContext = context;
        menuView = LayoutInflater.from(context).inflate(R.layout.cloud_give_dialog, null);

        okBtn = (Button) menuView.findViewById(R.id.cloud_give_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the callback runs, so the listener already sees it
                // dismissed.
                dismiss();
                notifyOnClickOk(view);
            }
        });

        cancleBtn = (ImageView) menuView.findViewById(R.id.cloud_cancle_btn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                notifyOnClickCancel(view);
            }
        });

        mPlanName = (TextView) menuView.findViewById(R.id.cloud_give_planName);
        mPlanName.setTypeface(Typeface.DEFAULT_BOLD);
        mMarketPrice = (TextView) menuView.findViewById(R.id.cloud_give_marketPrice);
    }

    public static ImiGiveCloudDialog show(Context context) {
        ImiGiveCloudDialog dialog = new ImiGiveCloudDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing until show() has created mDialog.
     */
    public void dismiss() {
        if (mDialog != null) {
            this.mDialog.dismiss();
        }
    }

    /**
     * Requires a prior show(), because mDialog is only created there; the flag governs both
     * touches outside the dialog and the back key.
     */
    public void setCanceledOnTouchOutside(boolean cancelabel) {
        mDialog.setCanceledOnTouchOutside(cancelabel);
        mDialog.setCancelable(cancelabel);
    }

    public void setMarketPrice(String text) {
        if (mMarketPrice != null) {
            mMarketPrice.setText(text);
        }
    }

    /**
     * Before the first show() the listener is dropped rather than stored, so this must be called
     * after show() to take effect.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (mDialog == null) {
            return;
        }
        mDialog.setOnCancelListener(onCancelListener);
    }

    public void setOnClickDecisionListener(OnClickDecisionListener onClickDecisionListener) {
        this.onClickDecisionListener = onClickDecisionListener;
    }

    public void setPlanName(String text) {
        if (mPlanName != null) {
            mPlanName.setText(text);
        }
    }

    public AlertDialog show() {
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }
        // On the first call the dialog is built with the transparent theme and shown, and only
        // then given the inflated view and a full-screen size. Later calls take the branch above
        // and re-show the same instance.
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        mDialog.setContentView(menuView);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(params);
        return mDialog;
    }

}
