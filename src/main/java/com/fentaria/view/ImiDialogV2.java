/*
 * Shows a custom layout inside an AlertDialog, with a title, sub title, third title, optional
 * icon, extra views, cancel and OK buttons, a loading state and an OK-button countdown. The
 * constructor inflates and wires every view, so setters can run before show(). show() creates the
 * AlertDialog lazily and reuses it on later calls. Methods that touch the window or the dialog
 * need show() first. A global layout listener keeps the scrollable content at or below 326 dp
 * until the first dismiss removes it. Button clicks can dismiss the dialog and then report the
 * click to an OnClickDecisionListener.
 */
package com.fentaria.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.fentaria.utils.DensityUtil;
import com.xiaomi.common.R;

import java.util.Timer;
import java.util.TimerTask;

public class ImiDialogV2 {
    private final View mDialogContentSv;
    private View menuView;
    private RelativeLayout mAddViewRoot;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mThirdTitle;
    private TextView cancelBtn;
    private AppCompatTextView okBtn;
    private ImageView mDialogIcon;
    private View mLineViewV;
    private View mLineViewH;
    private View mBottomBtn;
    private final View mDialogContentLL;
    private final ProgressBar mProgressBar;
    private final ViewTreeObserver mViewTreeObserver;
    /**
     * When true, which is the default, either button dismisses the dialog before the listener is
     * notified; when false, the listener must close it.
     */
    private boolean mAutoDismiss = true;
    private AlertDialog mDialog;
    /**
     * Ticks left in a countdown; startTimer overwrites it, and each tick reads it again, so
     * setCounter during a countdown changes how many ticks remain.
     */
    private int mCounter = 10;
    private Context mContext;
    /**
     * Cached OK label that the countdown builds on; it is set by setPositiveButton or, if still
     * null, by startTimer from the current button text.
     */
    private String positiveText;
    /**
     * Timer ticks run on the timer's own thread, so their view updates are posted here to run on
     * the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnClickDecisionListener onClickDecisionListener;
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    @SuppressLint("RestrictedApi")
    public ImiDialogV2(Context context) {
        mContext = context;
        // Inflated with a null parent, so the root's layout params are not applied; show() sizes
        // the window to wrap its content instead.
        menuView = LayoutInflater.from(context).inflate(R.layout.view_com_fentaria_dialog_v2, null);
        cancelBtn = menuView.findViewById(R.id.alarm_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAutoDismiss) {
                    dismiss();
                }
                notifyOnClickCancel(v);
            }
        });
        okBtn = menuView.findViewById(R.id.alarm_dialog_open);
        // Auto-sizes the OK label from 10 to 15 in steps of 1, where unit 2 is
        // TypedValue.COMPLEX_UNIT_SP, so long labels shrink to fit.
        okBtn.setAutoSizeTextTypeUniformWithConfiguration(10, 15, 1, 2);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAutoDismiss) {
                    dismiss();
                }
                notifyOnClickOk(v);
            }
        });
        mTitle = menuView.findViewById(R.id.imi_dialog_title);
        mSubTitle = menuView.findViewById(R.id.imi_dialog_sub_title_view);
        // Lets ClickableSpans in a SpannableString sub title respond to taps.
        mSubTitle.setMovementMethod(LinkMovementMethod.getInstance());
        mThirdTitle = menuView.findViewById(R.id.imi_dialog_third_title_view);
        mDialogIcon = menuView.findViewById(R.id.imi_dialog_top_icon);
        mLineViewV = menuView.findViewById(R.id.imi_dialog_line_v);
        mLineViewH = menuView.findViewById(R.id.imi_dialog_line_h);
        mAddViewRoot = menuView.findViewById(R.id.root_view_add);
        mBottomBtn = menuView.findViewById(R.id.bottom_btn_root);
        mProgressBar = menuView.findViewById(R.id.imi_progressbar_dialog_wait);
        mDialogContentLL = menuView.findViewById(R.id.dialog_content_ll);
        mDialogContentSv = menuView.findViewById(R.id.dialog_content_sv);
        // The observer is taken once here for adding the listener; the dismiss handler fetches the
        // view's observer again to remove it.
        mViewTreeObserver = mDialogContentSv.getViewTreeObserver();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, but setContentHeight only shrinks the scroll view, so
                // repeat calls have no effect once it is under the cap.
                setContentHeight(DensityUtil.dip2px(context, 326.0F));
            }
        };
        mViewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private String geWaitText() {
        return getPositiveButton().getText().toString();
    }

    private void notifyOnClickCancel(View v) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickCancel(v);
        }
    }

    private void notifyOnClickOk(View v) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickOk(v);
        }
    }

    /**
     * Shortcut that builds and shows a dialog in one call; the returned object is used to
     * configure it afterwards.
     */
    public static ImiDialogV2 show(Context context) {
        ImiDialogV2 dialog = new ImiDialogV2(context);
        dialog.show();
        return dialog;
    }

    /**
     * Each call adds one more child to the container, so repeated calls stack views rather than
     * replacing them.
     */
    public void addIconView(View view) {
        mAddViewRoot.setVisibility(View.VISIBLE);
        mAddViewRoot.addView(view);
    }

    /**
     * Reverses loading(): hides the progress bar and shows the content again.
     */
    public void cancelLoading() {
        mProgressBar.setVisibility(View.GONE);
        mDialogContentLL.setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing before show(); after dismissing, it asks for the soft keyboard to stay hidden
     * if the window is still reachable.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            if (mDialog.getWindow() == null) {
                return;
            }
            mDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Searches the inflated layout, so it works before show() as well.
     */
    @Nullable
    public <T extends View> T findViewById(@IdRes int id) {
        return menuView.findViewById(id);
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public TextView getPositiveButton() {
        return okBtn;
    }

    public TextView getSubTitle() {
        return mSubTitle;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public View getView() {
        return menuView;
    }

    public void loading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mDialogContentLL.setVisibility(View.GONE);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setBackgroundResource(@DrawableRes int resid) {
        menuView.setBackgroundResource(resid);
    }

    public void setCancelButton(@StringRes int resid) {
        cancelBtn.setText(resid);
    }

    public void setCancelButtonColor(@ColorInt int color) {
        cancelBtn.setTextColor(color);
    }

    /**
     * Hides or shows the vertical divider together with the cancel button, so no line is left
     * beside a lone OK button.
     */
    public void setCancelButtonShow(boolean isShow) {
        cancelBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLineViewV.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * mDialog exists only after show(); calling this or setCanceledOnTouchOutside before that
     * throws NullPointerException.
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Posted, so the check runs after the pending layout and sees a measured height. For example,
     * if the cap is 978 px and the scroll view is 1200 px tall, its height is set to 978; at 800
     * px it is left alone.
     */
    public void setContentHeight(int contentHeight) {
        final int contentHeightF = contentHeight;
        mDialogContentSv.post(new Runnable() {
            @Override
            public void run() {
                if (mDialogContentSv.getHeight() > contentHeightF) {
                    ViewGroup.LayoutParams params = mDialogContentSv.getLayoutParams();
                    params.height = contentHeightF;
                    mDialogContentSv.setLayoutParams(params);
                    mDialogContentSv.invalidate();
                }
            }
        });
    }

    public void setCounter(int counter) {
        mCounter = counter;
    }

    /**
     * The icon only becomes visible once an image is set.
     */
    public void setImageResourceIcon(@DrawableRes int resid) {
        if (mDialogIcon.getVisibility() != View.VISIBLE) {
            mDialogIcon.setVisibility(View.VISIBLE);
        }
        mDialogIcon.setImageResource(resid);
    }

    /**
     * Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work with the input method, and the
     * soft keyboard is then asked to show. The method is silently skipped before show().
     */
    public void setInputMode() {
        if (mDialog == null) {
            return;
        }
        if (mDialog.getWindow() == null) {
            return;
        }
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setLineColor(@ColorInt int color) {
        mLineViewH.setBackgroundColor(color);
        mLineViewV.setBackgroundColor(color);
    }

    /**
     * Ignored before show(), because the dialog does not exist yet.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (mDialog == null) {
            return;
        }
        mDialog.setOnCancelListener(listener);
    }

    public void setOnClickDecisionListener(OnClickDecisionListener onClickDecisionListener) {
        this.onClickDecisionListener = onClickDecisionListener;
    }

    /**
     * Caches the resolved label so a later startTimer counts down from this text.
     */
    public void setPositiveButton(@StringRes int resid) {
        okBtn.setText(resid);
        positiveText = okBtn.getText().toString();
    }

    public void setPositiveButtonColor(@ColorInt int color) {
        okBtn.setTextColor(color);
    }

    public void setSubTitleText(@StringRes int resid) {
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(resid);
    }

    public void setThirdTitleText(@StringRes int resid) {
        if (mThirdTitle.getVisibility() != View.VISIBLE) {
            mThirdTitle.setVisibility(View.VISIBLE);
        }
        mThirdTitle.setText(resid);
    }

    public void setTitleColor(@ColorInt int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    /**
     * Toggles the whole button row together with the horizontal divider above it.
     */
    public void showBottomRoot(boolean isShow) {
        mBottomBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLineViewH.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Disables the positive button and relabels it once a second from counter down to 1; at 0 it
     * restores the cached label, re-enables it and stops the timer. Without a positive text set,
     * the layout's label is used. For counter 3 the label reads text(3), text(2), text(1), then
     * text.
     */
    public void startTimer(int counter, Context context) {
        mCounter = counter;
        if (positiveText == null) {
            positiveText = okBtn.getText().toString();
        }
        // Each call starts a new Timer; an earlier countdown keeps running and shares mCounter
        // with the new one.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCounter > 0) {
                            getPositiveButton().setText(String.format(positiveText + "(%1s)", mCounter));
                        } else {
                            getPositiveButton().setText(positiveText);
                            getPositiveButton().setEnabled(true);
                            timer.cancel();
                        }
                        // The counter is decremented after both branches, so it ends at -1 once
                        // the label has been restored.
                        mCounter--;
                    }
                });
            }
        };
        // Zero delay makes the first tick fire at once, but its label change still goes through
        // the main handler.
        timer.schedule(timerTask, 0, 1000);
        getPositiveButton().setEnabled(false);
    }

    public void setCancelButton(String text) {
        cancelBtn.setText(text);
    }

    public void setTitleText(@StringRes int resid) {
        mTitle.setText(resid);
    }

    public void setPositiveButton(String text) {
        okBtn.setText(text);
        positiveText = okBtn.getText().toString();
    }

    public void setSubTitleText(SpannableString text) {
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(text);
    }

    public AlertDialog show() {
        // Later calls show the same dialog again without rebuilding it or adding the dismiss
        // listener a second time.
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        // The custom view is set after show(), when the dialog window already exists; its width
        // and height are then set to wrap the content.
        mDialog.show();
        mDialog.setContentView(menuView);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(params);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once removed, the height cap no longer applies if this dialog is shown again.
                if (mDialogContentSv.getViewTreeObserver() != null) {
                    mDialogContentSv.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                }
            }
        });

        return mDialog;
    }

    /**
     * Null or empty text is ignored, leaving the previous text and visibility; the resource and
     * SpannableString overloads have no such check.
     */
    public void setSubTitleText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(text);
    }

    public void setThirdTitleText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (mThirdTitle.getVisibility() != View.VISIBLE) {
            mThirdTitle.setVisibility(View.VISIBLE);
        }
        mThirdTitle.setText(text);
    }

    /**
     * Receives the clicked button after any auto-dismiss.
     */
    public interface OnClickDecisionListener {
        void onClickCancel(View v);

        void onClickOk(View v);
    }
}
