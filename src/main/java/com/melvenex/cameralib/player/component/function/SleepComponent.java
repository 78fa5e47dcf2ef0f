/*
 * A CHANGE_SLEEP event carries the requested sleep flag in "arg1". doClickSleep writes the
 * matching power value to the cloud and emits the icon state once the callback returns. Start and
 * resume instead emit the state derived from the stored power property.
 */
package com.melvenex.cameralib.player.component.function;

import android.os.Bundle;
import android.view.ViewGroup;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * Toggles the camera's power property in the cloud and reports the sleep icon state through event
 * IReceiverEventListener.SLEEP.
 */
public class SleepComponent extends CameraViewComponent {

    /**
     * Only set by the one-argument constructor; with the no-argument constructor a start, resume
     * or sleep click would dereference null.
     */
    protected BaseDeviceProperties deviceProperties;

    /**
     * Sleeping maps to the off value and waking to the on value. Both onSuccess and onFailed
     * report the requested isSleep, so the icon follows the request whatever the cloud replies.
     */
    private void doClickSleep(boolean isSleep) {
        deviceProperties
                .setPropertyCloud(
                        CameraPropertiesMethod.ATTR_KEY_POWER,
                        (isSleep ? deviceProperties.offValue() : deviceProperties.onValue()),
                        new IPropertiesCallback<String>() {
                            @Override
                            public void onFailed(int i, String s) {
                                updateSleepICon(isSleep);
                            }

                            @Override
                            public void onSuccess(String s) {
                                updateSleepICon(isSleep);
                            }
                        });
    }

    /**
     * Every icon update, whether it comes from a click, a start or a resume, goes out as SLEEP
     * with the flag in "arg1".
     */
    private void updateSleepICon(boolean isSleep) {
        Bundle bd = BundlePool.obtain();
        bd.putBoolean("arg1", isSleep);
        doReceiverEvent(IReceiverEventListener.SLEEP, bd);
    }

    @Override
    public String getName() {
        return "wakeup_cover";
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
        if (eventCode == CoverValue.CHANGE_SLEEP) {
            doClickSleep(bundle.getBoolean("arg1"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The start and resume refresh show sleep while the stored power property is off.
        updateSleepICon(!deviceProperties.getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true));
    }

    public SleepComponent() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the onStart refresh, so each resume re-reads the stored power property.
        updateSleepICon(!deviceProperties.getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true));
    }

    public SleepComponent(BaseDeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }
}
