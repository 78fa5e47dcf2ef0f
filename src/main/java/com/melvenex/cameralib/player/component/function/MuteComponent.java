/*
 * Relays mute changes between the camera player and the cover event bus. A CHANGE_VOICE event
 * passes its int "arg1" straight to the player's setVolume, and the icon state is then read back
 * from the player rather than assumed. Start and resume refresh the icon from the shared camera
 * data, and every update goes out as a VOLUME_STATE event with the boolean in "arg1".
 */
package com.melvenex.cameralib.player.component.function;

import android.os.Bundle;
import android.view.ViewGroup;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.component.handle.IReceiverEventListener;

public class MuteComponent extends CameraViewComponent {

    /**
     * Reporting isMute() after setVolume means the icon shows the state the player ended in, not
     * the value that was requested.
     */
    private void doClickMute(int mute) {
        cameraPlayer.setVolume(mute);
        updateMuteICon(cameraPlayer.isMute());
    }

    private void updateMuteICon(boolean isMute) {
        Bundle bd = BundlePool.obtain();
        bd.putBoolean("arg1", isMute);
        doReceiverEvent(IReceiverEventListener.VOLUME_STATE, bd);
    }

    @Override
    public String getName() {
        return "voice_cover";
    }

    @Override
    public int getCoverType() {
        return FUNCTION_VIEW;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        if (eventCode == CoverValue.CHANGE_VOICE) {
            doClickMute(bundle.getInt("arg1"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateMuteICon(shareCameraData.getShareData_2().isMute());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMuteICon(shareCameraData.getShareData_2().isMute());
    }
}
