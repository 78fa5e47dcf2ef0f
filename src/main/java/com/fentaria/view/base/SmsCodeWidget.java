/*
 * Numeric code input with a send button placed inside the inner box's row. Tapping send reports
 * the click to the single registered listener, passing the widget itself as the view. The caller
 * then starts the countdown, which disables the button and shows the seconds left. When it
 * finishes or is cancelled, the original label and enabled state come back.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;

import com.xiaomi.common.R;

import java.util.Locale;

/**
 * An input for a code sent by SMS with a send button that counts down the seconds until a new
 * code may be asked for.
 */
public class SmsCodeWidget extends AbsInputBoxWrapper {
    private final Button mSend;
    /**
     * Label read once from resources and restored after every countdown.
     */
    private final CharSequence mSendText;
    private OnClickListener mSendClickListener;
    private CountDownTimer mTimer;

    public SmsCodeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mSend = new Button(context);
        mSendText = context.getText(R.string.imi_send_code);
        mSend.setText(mSendText);
        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (mSendClickListener != null) {
                    // Passes the widget, not the button, as the clicked view.
                    mSendClickListener.onClick(SmsCodeWidget.this);
                }
            }
        });
        inputBoxWithClear.addView(mSend);
    }

    @Override
    public int getLayoutId(Context context) {
        return 0;
    }

    public void addSendClickListener(OnClickListener listener) {
        // Replaces any earlier listener, since only one is kept.
        mSendClickListener = listener;
    }

    /** Disables the send button for the seconds, showing how many are left. */
    public void startTimer(int seconds) {
        // Cancels any running countdown first, so two timers never write the label at once.
        cancelTimer();
        mSend.setEnabled(false);
        // The long literal keeps the millisecond product from overflowing int.
        mTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 4500 ms left shows as 5s rather than 4s.
                mSend.setText(String.format(Locale.getDefault(), "%ds", (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                mSend.setText(mSendText);
                mSend.setEnabled(true);
            }
        };
        mTimer.start();
    }

    /**
     * Also restores the label and re-enables the button, even when no timer was running.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mSend.setText(mSendText);
        mSend.setEnabled(true);
    }
}
