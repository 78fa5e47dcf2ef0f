/*
 * Stand-in for the smart-home UI library's XQProgressDialog (not served): a small dialog with a
 * spinner and a message, over android.app.Dialog.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XQProgressDialog extends Dialog {
    private final TextView mMessageView;
    private View.OnClickListener mCancelIntercepter;

    public XQProgressDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setPadding(pad, 0, 0, 0);
        root.addView(mMessageView);
        setContentView(root);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    /** When set, a cancel by the user (back key) is handed to this listener as well. */
    public void setCancelIntercepter(View.OnClickListener intercepter) {
        mCancelIntercepter = intercepter;
    }

    @Override
    public void onBackPressed() {
        if (mCancelIntercepter != null && isShowing()) {
            mCancelIntercepter.onClick(mMessageView);
        }
        super.onBackPressed();
    }
}
