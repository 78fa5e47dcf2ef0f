/*
 * A camera-view cover registered under the name al_live_error_cover whose error callback takes no
 * action; its one helper restarts the camera player according to its state.
 */
package com.melvenex.cameralib.alibaba.component;

import android.os.Bundle;

import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.CameraViewComponent;

public class ALiveRetryErrorComponent extends CameraViewComponent {

    private String TAG="ALiveRetryErrorComponent";
    public static final String AL_LIVE_ERROR_COVER = "al_live_error_cover";

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    /**
     * Calls start() on a player that is stopped or idle, and resume() in any other state.
     */
    private void startPlayer() {
        if (cameraPlayer.getState() == IPlayer.STATE_STOPPED
                || cameraPlayer.getState() == IPlayer.STATE_IDLE) {
            cameraPlayer.start();

        } else {
            cameraPlayer.resume();
        }
    }

    @Override
    public String getName() {
        return AL_LIVE_ERROR_COVER;
    }
}
