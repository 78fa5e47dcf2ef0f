/*
 * Extends the camera video view so it can carry a React context, which it returns through
 * ReactContextHolder.
 */
package rn.camera.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veldevan.media.videoviewImpl.CommCameraVideoView;
import com.facebook.react.bridge.ReactContext;

public class ReactCommCameraVideoView extends CommCameraVideoView implements ReactContextHolder {

    /**
     * The constructor never sets this, so it stays null until something assigns it.
     */
    public ReactContext reactContext;

    public ReactCommCameraVideoView(@NonNull Context context) {
        super(context);
    }

    @Override
    public ReactContext getReactContext() {
        return reactContext;
    }

}
