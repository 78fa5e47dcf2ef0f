/*
 * Shows a bar pinned to the bottom of the player with the played time, a seek bar and the total
 * time. The bar stays hidden until a COMM_HOPE_VIEW_VISIBLE receiver event arrives. A main-looper
 * handler polls the player every 500 ms with message 1001 and moves the seek bar, whose progress
 * counts seconds. Each setProgress call fires onProgressChanged, which rewrites the played-time
 * label. A preview event sets the duration label and starts polling, and a stop event halts
 * polling and zeroes the bar and both labels.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldevan.comm.util.TimeUtils;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.VideoViewComponent;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.melvenex.cameralib.R;

/**
 * 播放进度组件
 */
public class ALProgressComponent extends VideoViewComponent {
    private static final String TAG = "ALProgressComponent";
    /**
     * Receiver event code whose bundle carries arg1 and arg2 as longs; onReceiverData sets the
     * seek bar maximum from their difference.
     */
    public static final int VIDEO_START_END_TIME = 1500;

    private View mView;
    private TextView mStartTimeTv;
    private SeekBar mSeekBar;
    private TextView mEndTimeTv;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, the played-time label
     * follows the thumb and the polling handler stops rescheduling itself.
     */
    private boolean mSeekBarTouched;

    /**
     * Kept only to compute the seek bar maximum in onReceiverData.
     */
    private long startTime;
    private long endTime;

    private void initBottomToolView() {
        mStartTimeTv = (TextView) mView.findViewById(R.id.progress_playtime);
        mSeekBar = (SeekBar) mView.findViewById(R.id.progress_bar);
        mEndTimeTv = (TextView) mView.findViewById(R.id.progress_duration);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int currentPosition;
                // While dragging, the label shows the thumb position, e.g. progress 75 becomes
                // 75000 ms and reads 01:15; otherwise it shows the player's exact position rather
                // than the rounded-down second.
                if (mSeekBarTouched) {
                    Log.d(TAG, "onProgressChanged: pro : " + progress);
                    currentPosition = (int) (progress * 1000L);
                } else {
                    currentPosition = player.getCurrentPosition();
                }
                setStartTime(currentPosition);
                Log.d(TAG, "onProgressChanged: currentPosition " + currentPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeekBarTouched = true;
                // Stops the 500 ms refresh so the timer cannot pull the thumb away mid-drag;
                // onStopTrackingTouch restarts it.
                mHandler.removeMessages(1001);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekBarTouched = false;
                int progress = mSeekBar.getProgress();
                // progress is in seconds, the label expects milliseconds
                setStartTime(progress * 1000L);
                Log.d(TAG, "onStopTrackingTouch: currentPosition " + progress);
                player.seekTo(progress * 1000);
                // Clearing any pending tick before posting a new one keeps a single refresh chain;
                // two chains would update the bar twice per 500 ms.
                mHandler.removeMessages(1001);
                mHandler.sendEmptyMessageDelayed(1001, 500L);
            }
        });
    }

    private void setEndTime(long time) {
        String mm_ss = TimeUtils.millis2String(time, "mm:ss");
        mEndTimeTv.setText(mm_ss);
    }

    private void setStartTime(long time) {
        Log.d(TAG, "setStartTime time: " + time);
        String mm_ss = TimeUtils.millis2String(time, "mm:ss");
        Log.d(TAG, "setStartTime: " + mm_ss);
        mStartTimeTv.setText(mm_ss);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1001) {
                return;
            }
            // Returning here without reposting ends the loop during a drag; onStopTrackingTouch
            // starts it again.
            if (mSeekBarTouched) {
                return;
            }

            int currentPosition = player.getCurrentPosition();
            Log.d(TAG, "TimePickSDPlayerComponent: currentPosition " + currentPosition);
            // Reposted before the bar update, so the refresh repeats every 500 ms until a drag,
            // stop or destroy removes it.
            mHandler.sendEmptyMessageDelayed(1001, 500L);
            // Progress is in seconds and the position in milliseconds; when the position value is
            // below the progress, e.g. position 0 against progress 12, the bar moves only while
            // the player is playing.
            if (mSeekBar.getProgress() > currentPosition) {
                if (player.isPlaying()) {
                    mSeekBar.setProgress(currentPosition / 1000);
                }
            } else {
                mSeekBar.setProgress(currentPosition / 1000);
            }
        }
    };

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        // Inflated without a parent, so its layout params come from getLayoutParams.
        mView = LayoutInflater.from(context).inflate(R.layout.video_seek_bar_item_checkbox_land, null);
        mView.setVisibility(View.GONE);
        initBottomToolView();
    }

    @Override
    public int getCoverType() {
        return PREVIEW_VIEW;
    }

    @Override
    public String getName() {
        return "progress_cover";
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW:
                // The duration in milliseconds feeds the total-time label; removing before posting
                // avoids a second tick chain if preview fires more than once.
                setEndTime(player.getDuration());
                mHandler.removeMessages(1001);
                mHandler.sendEmptyMessageDelayed(1001, 500);
                break;

            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                mHandler.removeMessages(1001);
                mSeekBar.setProgress(0);
                setStartTime(0);
                setEndTime(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending 1001 tick so the polling loop ends with the component.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        if (eventCode == VIDEO_START_END_TIME) {
            // The bundle must be non-null, and missing keys read as 0; for example arg1 5000 and
            // arg2 65000 give a maximum of 60000.
            startTime = bundle.getLong("arg1");
            endTime = bundle.getLong("arg2");
            mSeekBar.setMax((int) (endTime - startTime));
            return;
        }
        switch (eventCode) {
            case CoverValue.COMM_HOPE_VIEW_VISIBLE:
                mView.setVisibility(View.VISIBLE);

                break;
            case CoverValue.COMM_HOPE_VIEW_GONE:
                mView.setVisibility(View.GONE);

                break;
        }
    }
}
