/*
 * Shows the elapsed call time in a supplied TextView while the camera player is speaking. onStart
 * registers a mode listener. On each mode change it shows the text and starts a DiyTimer if the
 * player is speaking, or hides the text and cancels the timer otherwise. The timer's callback
 * writes each time string into the TextView, onResume resumes the timer, and onDestroy cancels it.
 */
package com.melvenex.cameralib.player.component.function;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.DiyTimer;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.listener.IPlayerModeListener;

import java.util.Set;

public class CallPhotoComponent extends CameraViewComponent {

    private DiyTimer mDiyTimer;
    private TextView mCallTime;

    public CallPhotoComponent(TextView callText) {
        this.mCallTime = callText;
    }

    @Override
    public void onReceiverData(int code, Bundle bundle) {

    }

    @Override
    public String getName() {
        return "call_cover";
    }

    private void resumeRecordTimer() {
        if (mDiyTimer != null) {
            mDiyTimer.onResume();
        }
    }

    private void startRecordTimer() {
        // The null check keeps repeated mode changes during one call from restarting a timer that
        // is already running.
        if (mDiyTimer == null) {
            mDiyTimer = new DiyTimer(BaseApplication.getGlobalHandler());
            mDiyTimer.running(new DiyTimer.ITimerListener() {
                @Override
                public void onResult(String time) {
                    mCallTime.setText(time);
                }
            }, 1001);
        }
    }

    private void stopRecordTimer() {
        if (mDiyTimer != null) {
            mDiyTimer.cancel();
            // Cleared so that the next speaking period builds a fresh timer in startRecordTimer.
            mDiyTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecordTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRecordTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        cameraPlayer.setModeListener(new IPlayerModeListener() {
            @Override
            public void onModeChange(Set<Integer> set) {
                // The set passed in is not read. The speaking state is queried from the player on
                // every change.
                if (cameraPlayer.isSpeaking()) {
                    mCallTime.setVisibility(View.VISIBLE);
                    startRecordTimer();
                } else {
                    mCallTime.setVisibility(View.GONE);
                    stopRecordTimer();
                }
            }
        });
    }
}
