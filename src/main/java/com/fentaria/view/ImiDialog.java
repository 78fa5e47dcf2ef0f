/*
 * Wraps one inflated layout in a transparent AlertDialog with a title, subtitles, an icon slot, a
 * loading state and an OK/Cancel bar. The constructor inflates the layout, looks up every child
 * view once and wires the two buttons, so setters can change text, colours and visibility before
 * or after the dialog is shown. show() creates the AlertDialog on its first call and reuses it
 * after that, while dismiss() skips closing it when its Activity is finishing or destroyed. Button
 * clicks, key events and an optional countdown on the OK button are routed to callbacks set by the
 * caller.
 */
package com.fentaria.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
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

/**
 * <p>
 *     这是一个统一样式的dialog， 具体的样式请打开这个 R.layout.view_com_fentaria_dialog
 * </p>
 */
public class ImiDialog {
    /**
     * Null until the first show(), so methods that touch it directly need show() to have run
     * first.
     */
    private AlertDialog mDialog;
    private final ProgressBar mProgressBar;
    private Context mContext;
    private View menuView;
    private View mBottomBtn;
    private TextView cancelBtn;
    private AppCompatTextView okBtn;
    private TextView mTitle;
    private TextView mTitleRight;
    private TextView mSubTitle;
    private TextView mSubTitleRight;
    private TextView mThirdTitle;
    private ImageView mDialogIcon;
    private View mLineViewH;
    private View mLineViewV;
    private RelativeLayout mAddViewRoot;
    private final View mDialogContentLL;
    private final View mDialogContentSv;
    /**
     * Observer taken from the scroll area at construction, used only to register the
     * height-capping layout listener.
     */
    private final ViewTreeObserver mViewTreeObserver;
    /**
     * On every global layout it caps the scroll area at 326dp; show() removes it again when the
     * dialog is dismissed.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Receives button clicks after any auto-dismiss; null means clicks only dismiss.
     */
    private OnClickDecisionListener onClickDecisionListener;

    public interface OnClickDecisionListener {
        void onClickCancel(View v);

        void onClickOk(View v);
    }

    /**
     * When true, either button closes the dialog before the listener runs; when false the listener
     * must call dismiss() itself.
     */
    private boolean mAutoDismiss = true;

    @SuppressLint("RestrictedApi")
    public ImiDialog(Context context) {
        super();
        mContext = context;

        menuView = LayoutInflater.from(context).inflate(R.layout.view_com_fentaria_dialog, null);
        cancelBtn = (TextView) menuView.findViewById(R.id.alarm_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAutoDismiss) {
                    dismiss();
                }

                notifyOnClickCancel(v);
            }
        });

        okBtn = (AppCompatTextView) menuView.findViewById(R.id.alarm_dialog_open);
        // Text shrinks to fit between 10 and 15 in steps of 1; unit 2 is
        // TypedValue.COMPLEX_UNIT_SP.
        okBtn.setAutoSizeTextTypeUniformWithConfiguration(10,15,1, 2);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAutoDismiss) {
                    dismiss();
                }

                notifyOnClickOk(v);
            }
        });

        mTitle = (TextView) menuView.findViewById(R.id.imi_dialog_title);
        mTitleRight = (TextView) menuView.findViewById(R.id.imi_dialog_title_right);
        mSubTitle = (TextView) menuView.findViewById(R.id.imi_dialog_sub_title_view);
        // Lets ClickableSpans in a SpannableString subtitle respond to taps.
        mSubTitle.setMovementMethod(LinkMovementMethod.getInstance());
        mSubTitleRight = (TextView) menuView.findViewById(R.id.imi_dialog_subTitle_right);
        mThirdTitle = menuView.findViewById(R.id.imi_dialog_third_title_view);
        mDialogIcon = (ImageView) menuView.findViewById(R.id.imi_dialog_top_icon);
        mLineViewV = menuView.findViewById(R.id.imi_dialog_line_v);
        mLineViewH = menuView.findViewById(R.id.imi_dialog_line_h);
        mAddViewRoot = (RelativeLayout) menuView.findViewById(R.id.root_view_add);
        mBottomBtn = menuView.findViewById(R.id.bottom_btn_root);
        mProgressBar = menuView.findViewById(R.id.imi_progressbar_dialog_wait);
        mDialogContentLL = menuView.findViewById(R.id.dialog_content_ll);
        mDialogContentSv = menuView.findViewById(R.id.dialog_content_sv);
        mViewTreeObserver = mDialogContentSv.getViewTreeObserver();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass; once the area has been capped to this height, later
                // calls find it no taller and change nothing.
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
     * Builds and shows in one call, with centre gravity.
     */
    public static ImiDialog show(Context context) {
        ImiDialog imiDialog = new ImiDialog(context);
        imiDialog.show();
        return imiDialog;
    }

    public void addIconView(View view) {
        mAddViewRoot.setVisibility(View.VISIBLE);
        mAddViewRoot.addView(view);
    }

    /**
     * Forces the width of the container's own LayoutParams to MATCH_PARENT and passes that same
     * object to the added child.
     */
    public void addIconView2(View view) {
        mAddViewRoot.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mAddViewRoot.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mAddViewRoot.addView(view, layoutParams);
    }

    /**
     * Undoes loading(): hides the spinner and brings the content back.
     */
    public void cancelLoading() {
        mProgressBar.setVisibility(View.GONE);
        mDialogContentLL.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                // The dialog was built with a theme, so its context is a wrapper; the base context
                // is the one passed to the constructor.
                Context lastContext = ((ContextWrapper) mDialog.getContext()).getBaseContext();// 避免Activity is finishing
                if (lastContext instanceof Activity) {
                    Activity lastActivity = (Activity) lastContext;
                    // Dismissing while the Activity is finishing or destroyed is skipped, leaving
                    // the window to go away with the Activity.
                    if (!lastActivity.isFinishing() && !lastActivity.isDestroyed()) {
                        mDialog.dismiss();
                    }
                } else {
                    mDialog.dismiss();
                }
            }

            // dismiss时隐藏软键盘
            if(mDialog.getWindow()==null){
                return;
            }
            // Runs whether or not the dialog was showing, so a second dismiss() still resets the
            // keyboard mode.
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Nullable
    public <T extends View> T findViewById(@IdRes int resId) {
        // Searches only the inflated layout, so it works before show() as well.
        return menuView.findViewById(resId);
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public ImageView getDialogIcon() {
        return mDialogIcon;
    }

    public TextView getPositiveButton() {
        return okBtn;
    }

    public TextView getSubTitle() {
        return mSubTitle;
    }

    public TextView getSubTitleRight() {
        return mSubTitleRight;
    }

    public TextView getTitleRight() {
        return mTitleRight;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public View getView() {
        return menuView;
    }

    /**
     * Swaps the content for the spinner; the button bar is not touched.
     */
    public void loading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mDialogContentLL.setVisibility(View.GONE);
    }

    /**
     * With no key listener it returns false, so the dialog's own handling, such as Back cancelling
     * it, still applies.
     */
    public boolean notifyOnKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (onKeyListener != null) {
            return onKeyListener.onKey(dialog, keyCode, event);
        }
        return false;
    }

    /**
     * Hides the whole container even if other views remain in it.
     */
    public void removeIconView(View view) {
        mAddViewRoot.setVisibility(View.GONE);
        mAddViewRoot.removeView(view);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setBackgroundResource(@DrawableRes int resId) {
        menuView.setBackgroundResource(resId);
    }

    public void setCancelButton(@StringRes int strId) {
        cancelBtn.setText(strId);
    }

    public void setCancelButton(String text) {
        cancelBtn.setText(text);
    }

    public void setCancelButtonColor(@ColorInt int color) {
        cancelBtn.setTextColor(color);
    }

    /**
     * The vertical divider goes with the cancel button so no line is left beside a lone OK button.
     */
    public void setCancelButtonShow(boolean isShow) {
        cancelBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLineViewV.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs show() to have run, since mDialog is created there.
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Posted so the height is read after layout; it only shrinks the area. For example, with
     * height 800px and content measuring 950px the area is set to 800px, while content of 600px is
     * left alone.
     */
    public void setContentHeight(final int height) {
        mDialogContentSv.post(new Runnable() {
            @Override
            public void run() {
                if (mDialogContentSv.getHeight() > height) {
                    ViewGroup.LayoutParams layoutParams = mDialogContentSv.getLayoutParams();
                    layoutParams.height = height;
                    mDialogContentSv.setLayoutParams(layoutParams);
                    mDialogContentSv.invalidate();
                }
            }
        });
    }

    /**
     * startTimer overwrites this value, so it only matters before a countdown starts.
     */
    public void setCounter(int counter) {
        mCounter = counter;
    }

    public void setImageResourceIcon(@DrawableRes int resId) {

        // The icon may be hidden in the layout, so setting an image also shows it.
        if (mDialogIcon.getVisibility() != View.VISIBLE) {
            mDialogIcon.setVisibility(View.VISIBLE);
        }

        mDialogIcon.setImageResource(resId);
    }

    public void setInputMode() {
        if (mDialog == null) {
            return;
        }
        if(mDialog.getWindow()==null){
            return;
        }
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setLineColor(@ColorInt int color) {
        mLineViewH.setBackgroundColor(color);
        mLineViewV.setBackgroundColor(color);
    }

    /**
     * Does nothing before the first show(), so the listener must be set after showing.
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

    private DialogInterface.OnKeyListener onKeyListener;

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    public void setPositiveButton(@StringRes int strId) {
        okBtn.setText(strId);
        // The label is remembered so a countdown can append seconds to it and restore it
        // afterwards.
        positiveText = okBtn.getText().toString();
    }

    public void setPositiveButton(String text) {
        okBtn.setText(text);
        positiveText = okBtn.getText().toString();
    }

    public void setPositiveButtonColor(@ColorInt int color) {
        okBtn.setTextColor(color);
    }

    public void setSubTitleText(SpannableString spannableString) {
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(spannableString);
    }

    public void setSubTitleText(@StringRes int resId) {
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(resId);
    }

    /**
     * Empty or null text returns early, keeping the old text and visibility.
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

    public void setThirdTitleText(@StringRes int resId) {
        if (mThirdTitle.getVisibility() != View.VISIBLE) {
            mThirdTitle.setVisibility(View.VISIBLE);
        }
        mThirdTitle.setText(resId);
    }

    /**
     * Same early return on empty text as the subtitle setter.
     */
    public void setThirdTitleText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (mThirdTitle.getVisibility() != View.VISIBLE) {
            mThirdTitle.setVisibility(View.VISIBLE);
        }
        mThirdTitle.setText(text);
    }

    public void setTitleColor(@ColorInt int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleGravity(int gravity) {
        mTitle.setGravity(gravity);
    }

    public void setTitleText(@StringRes int resId) {
        mTitle.setText(resId);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }
    /**
     * Plain OK label without the countdown suffix; set by setPositiveButton or, failing that,
     * captured when a timer starts.
     */
    String positiveText;
    /**
     * The horizontal divider above the buttons hides and shows with the button bar.
     */
    public void showBottomRoot(boolean isShow) {
        mBottomBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLineViewH.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * onTime gets the remaining count on every tick, including 0; onFinish is called once, when
     * the count reaches 0.
     */
    public interface TimerCallback {
        void onTime(int counter);
        void onFinish();
    }
    /**
     * Seconds left in the countdown, read and decremented only on the main thread.
     */
    int mCounter = 10;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    public void startTimer(int counter, Context context) {
        startTimer(counter, context, null);
    }
    /**
     * The OK button is disabled at once and re-enabled when the count runs out. The Timer thread
     * only posts to the main Handler, so every view change happens on the UI thread.
     */
    public void startTimer(int counter, Context context, TimerCallback timerCallback) {
        this.mCounter = counter;
        // Only captured if no label was recorded yet, so a later timer keeps the first plain label
        // rather than one with a count in it.
        if (positiveText == null) {
            positiveText = okBtn.getText().toString();
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks come at 0, 1000, 2000 ms and so on. With counter 3 and label "OK"
                        // the button shows "OK(3)", "OK(2)", "OK(1)", then on the fourth tick
                        // onFinish runs, "OK" is restored and the button enabled.
                        if (mCounter > 0) {
                            getPositiveButton().setText(String.format(positiveText + "(%1s)", mCounter));
                        } else {
                            if(timerCallback != null) {
                                timerCallback.onFinish();
                            }
                            getPositiveButton().setText(positiveText);
                            getPositiveButton().setEnabled(true);
                            // 取消定时器
                            timer.cancel();
                        }
                        // Runs after the finish branch too, so onTime(0) follows onFinish on the
                        // last tick.
                        if(timerCallback != null) {
                            timerCallback.onTime(mCounter);
                        }
                        // Decrementing after the callbacks lets onTime see the value that was just
                        // shown.
                        mCounter--;
                    }
                });
            }
        }, 0, 1000);
        getPositiveButton().setEnabled(false);
    }

    public AlertDialog show() {
        // Centre gravity by default.
        return show(Gravity.CENTER);
    }

    public AlertDialog show(int gravity) {
        // On a repeat call the existing dialog is shown again and the gravity argument is ignored.
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }

        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(gravity);
        mDialog.show();
        // Set after show() because AlertDialog installs its own content during its first show and
        // would replace a view set earlier.
        mDialog.setContentView(menuView);

        // The window wraps the layout in both directions instead of taking the theme's default
        // width.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return notifyOnKey(dialog, keyCode, event);
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Asks the view for its current observer instead of using the stored one, since
                // the observer returned before attachment may be replaced once the view is
                // attached.
                if (mDialogContentSv != null) {
                    if (mDialogContentSv.getViewTreeObserver() != null) {
                        mDialogContentSv.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                    }

                }
            }
        });
        return mDialog;
    }
}
