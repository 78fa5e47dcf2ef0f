/*
 * Provides an input box whose send button requests a code and then counts down before it can be
 * pressed again. The constructor reads the input type, hint and maximum length from XML
 * attributes, and the button passes clicks on to one listener set through addSendClickListener.
 * startTimer disables the button and ticks once a second on the main thread, showing the wait text
 * with the seconds left, then restores the send text and enables the button. Each call makes the
 * next countdown one minute longer, up to five minutes.
 */
package com.veldevan.iot.aep.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.veldevan.iot.login.R;
import com.fentaria.view.base.AbsInputBoxWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码的输入框
 *
 */

public class ImiSmsCodeInputBox extends AbsInputBoxWrapper {

    /**
     * Field initializers run after the superclass constructor returns, so this lookup searches the
     * view tree that constructor built.
     */
    protected Button send = findViewById(R.id.send);

    /**
     * Passed to String.format together with the remaining seconds, so it should hold one integer
     * placeholder.
     */
    protected String waitText;
    protected String sendText;

    protected String sendDisabledColor = "#B2B2B2";
    protected String sendEnabledColor = "#496EE0";

    protected OnClickListener sendClickListener;

    /**
     * Timer ticks run on a background thread; posting through this main-looper handler keeps the
     * button updates on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean isRunningTimer = false;
    private static final int MAX_MULTIPLE = 5;
    /**
     * Minutes for the next countdown; starts at 1 and grows by one on each startTimer call.
     */
    private int multiple = 1;

    public ImiSmsCodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        waitText = getResources().getString(R.string.imi_account_text_count_down);
        sendText = getResources().getString(R.string.imi_account_text_re_sms_code_get);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.input_box);
        // TYPE_NULL is the fallback when the attribute is absent, and in that case the edit text
        // keeps its layout-defined type.
        int inputType = a.getInt(R.styleable.input_box_attrs_editText_inputType, InputType.TYPE_NULL);
        if (inputType != InputType.TYPE_NULL) {
            inputBoxWithClear.getEditText().setInputType(inputType);
        }

        String hint = a.getString(R.styleable.input_box_attrs_editText_hint);
        inputBoxWithClear.getEditText().setHint(hint);
        int maxLength = a.getInt(R.styleable.input_box_attrs_input_maxLength, 0);
        // A zero or negative length adds no filter; a positive one replaces any existing filters
        // on the edit text.
        if (maxLength > 0) {
            inputBoxWithClear.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        a.recycle();

        send.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Clicks are dropped until a listener is set, and the listener receives this whole
                // box rather than the button.
                if (null != sendClickListener) {
                    sendClickListener.onClick(ImiSmsCodeInputBox.this);
                }
            }
        });
        send.setText(R.string.imi_account_text_sms_code_get);
    }

    public void addSendClickListener(OnClickListener listener) {
        sendClickListener = listener;
    }

    public String geWaitText() {
        return waitText;
    }

    @Override public int getLayoutId(Context context) {
        return R.layout.imi_sdk_openaccount_sms_code_input_box;
    }

    public Button getSend() {
        return send;
    }

    public String getSendText() {
        return sendText;
    }

    public boolean isRunningTimer() {
        return isRunningTimer;
    }

    public void seWaitText(String text) {
        waitText = text;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public void startTimer(Context mContext) {
        final Timer timer = new Timer();
        Log.d("TAG", "startTimer: Timer " + multiple);
        // Caps the countdown at 5 × 60 = 300 seconds.
        if (multiple > MAX_MULTIPLE) {
            multiple = MAX_MULTIPLE;
        }
        TimerTask task = new TimerTask() {
            // On the first call multiple is 1, so counter is 60; the button shows 60 down to 1,
            // and the tick at 0 restores it.
            private int counter = multiple * 60;

            @Override public void run() {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        if (counter > 0) {
                            send.setText(String.format(geWaitText(), counter));
                        } else {
                            send.setText(getSendText());
                            send.setTextColor(Color.parseColor(sendEnabledColor));
                            send.setEnabled(true);
                            timer.cancel();
                            isRunningTimer = false;
                        }
                        // Decrementing after the check lets the first tick show the full count.
                        counter--;
                    }
                });
            }
        };
        // A zero delay shows the first countdown label at once.
        timer.schedule(task, 0, 1000);
        send.setEnabled(false);
        send.setTextColor(Color.parseColor(sendDisabledColor));
        isRunningTimer = true;
        // Raised after scheduling, so the following call counts 60 seconds longer.
        multiple = multiple + 1;
    }

}
