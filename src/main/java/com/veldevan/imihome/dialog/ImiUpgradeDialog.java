/*
 * Wraps an inflated layout in an AlertDialog used as an upgrade prompt. The constructor inflates
 * the view and looks up its parts, the setters change text, colour and visibility, and show()
 * builds the dialog on first use and reuses it afterwards. Tapping the confirm button swaps the
 * button row and subtitle for a progress spinner, then tells the registered
 * OnClickDecisionListener. The dialog itself stays open. Setters that work on mDialog only take
 * effect once show() has run, because mDialog is null until then.
 */
package com.veldevan.imihome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.veldevan.imihome.R;

public class ImiUpgradeDialog {

    private Context mContext;
    /**
     * Null until the first show(); created once there and reused on later calls.
     */
    private AlertDialog mDialog;
    /**
     * Root of the inflated layout. The view fields are looked up inside it, and it becomes the
     * dialog content in show().
     */
    private View menuView;
    private ImageView mDialogIcon;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView cancelBtn;
    private TextView okBtn;
    private View mLineViewH;
    private View mLineViewV;
    /**
     * Receives the confirm and cancel callbacks. It may be null, in which case a click only
     * changes the views.
     */
    private OnClickDecisionListener onClickDecisionListener;
    /**
     * 进度条
     */
    private ProgressBar mProgressWait;
    /**
     * 按钮视图
     */
    private View mBtnView;

    public ImiUpgradeDialog(Context context) {
        this.mContext = context;
        // Inflated without a parent, so layout attributes on the root are not applied; the size is
        // set on the window in show() instead.
        menuView = LayoutInflater.from(context).inflate(R.layout.imi_upgrade_dialog,
                null);

        okBtn = menuView.findViewById(R.id.alarm_upgrade_dialog_open);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waiting state is applied before the listener runs, so a listener that
                // changes these views or dismisses the dialog acts last.
                mProgressWait.setVisibility(View.VISIBLE);
                mBtnView.setVisibility(View.GONE);
                mSubTitle.setVisibility(View.GONE);
                notifyOnClickOk(v);
            }
        });

        mTitle = (TextView) menuView.findViewById(R.id.imi_upgrade_dialog_title);
        mSubTitle = menuView.findViewById(R.id.imi_upgrade_dialog_sub_title_view);
        mDialogIcon = menuView.findViewById(R.id.imi_upgrade_dialog_top_icon);

        mLineViewH = menuView.findViewById(R.id.imi_upgrade_dialog_line_h);

        mBtnView = menuView.findViewById(R.id.imi_upgrade_dialog_button);

        mProgressWait = menuView.findViewById(R.id.imi_upgrade_dialog_wait);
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
     * Builds a dialog and shows it at once, returning the wrapper so callers can keep configuring
     * it, including the setters that need mDialog.
     */
    public static ImiUpgradeDialog show(Context context) {
        ImiUpgradeDialog imiDialog = new ImiUpgradeDialog(context);
        imiDialog.show();
        return imiDialog;
    }

    /**
     * Does nothing before show(), while mDialog is still null; after a dismiss, show() re-shows
     * the same mDialog.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 设置背景
     *
     * @param resId
     */
    public void setBackgroundResource(@DrawableRes int resId) {
        menuView.setBackgroundResource(resId);
    }

    public void setCancelButton(@StringRes int textResid) {
        if (cancelBtn == null) {
            return;
        }
        cancelBtn.setText(textResid);
    }

    /**
     * 设置取消按钮字体颜色
     *
     * @param colorRes 颜色值
     */
    public void setCancelButtonColor(@ColorInt int colorRes) {
        if (cancelBtn == null) {
            return;
        }
        cancelBtn.setTextColor(colorRes);
    }

    /**
     * 设置取消按钮是否显示
     *
     * @param visibility
     */
    public void setCancelButtonShow(boolean visibility) {
        if (cancelBtn == null) {
            return;
        }
        cancelBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs show() to have run first, because mDialog is only created there. One flag drives both
     * outside-touch and back-key cancelling, so false leaves the dialog closable only from code.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        mDialog.setCancelable(cancel);
    }

    /**
     * Makes the icon visible in case the layout hid it, then sets the image.
     */
    public void setImageResourceIcon(@DrawableRes int resId) {
        if (mDialogIcon.getVisibility() != View.VISIBLE) {
            mDialogIcon.setVisibility(View.VISIBLE);
        }
        mDialogIcon.setImageResource(resId);
    }

    /**
     * The vertical divider is optional, so it is coloured only when present.
     */
    public void setLineColor(@ColorInt int color) {
        mLineViewH.setBackgroundColor(color);
        if (mLineViewV != null) {
            mLineViewV.setBackgroundColor(color);
        }
    }

    /**
     * Ignored if called before show(), because no AlertDialog exists yet to take the listener.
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

    public void setPositiveButton(@StringRes int textResid) {
        okBtn.setText(textResid);
    }

    /**
     * 设置确定按钮字体颜色
     *
     * @param colorRes 颜色值
     */
    public void setPositiveButtonColor(@ColorInt int colorRes) {
        okBtn.setTextColor(colorRes);
    }

    /**
     * Unlike the String overload, this always shows the subtitle, whatever the resource holds.
     */
    public void setSubTitleText(@StringRes int subTitleResid) {
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(subTitleResid);
    }

    /**
     * 设置标题颜色
     *
     * @param colorRes 颜色值
     */
    public void setTitleColor(@ColorInt int colorRes) {
        mTitle.setTextColor(colorRes);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setCancelButton(String title) {
        if (cancelBtn == null) {
            return;
        }
        cancelBtn.setText(title);
    }

    public void setPositiveButton(String title) {
        okBtn.setText(title);
    }

    public void setTitleText(@StringRes int titleResid) {
        mTitle.setText(titleResid);
    }

    /**
     * On the first call, creates an AlertDialog with the transparent theme, centres its window,
     * shows it, then puts in menuView and sizes the window to WRAP_CONTENT. Later calls only
     * re-show the existing dialog, keeping earlier settings.
     */
    public AlertDialog show() {

        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // setContentView comes after show() because an AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        mDialog.show();
        mDialog.setContentView(menuView);
        // The window size is applied after the content is set. WRAP_CONTENT sizes the window to
        // menuView rather than to the theme's default width.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        return mDialog;
    }

    public void setSubTitleText(String subTitleText) {
        // Null or empty text is ignored, leaving the current subtitle and its visibility
        // unchanged.
        if (TextUtils.isEmpty(subTitleText)) {
            return;
        }

        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(subTitleText);
    }

    /**
     * Callbacks for the dialog's two choices; onClickOk runs after the switch to the waiting
     * state.
     */
    public interface OnClickDecisionListener {
        void onClickCancel(View view);

        void onClickOk(View view);
    }
}
