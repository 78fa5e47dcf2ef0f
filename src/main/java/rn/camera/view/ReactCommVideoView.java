/*
 * Extends the plain video view so it can carry a React context, which it returns through
 * ReactContextHolder.
 */
package rn.camera.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veldevan.media.videoviewImpl.CommVideoView;
import com.facebook.react.bridge.ReactContext;

public class ReactCommVideoView extends CommVideoView implements ReactContextHolder {

    /**
     * The constructor never sets this, so it stays null until something assigns it.
     */
    public ReactContext reactContext;

    public ReactCommVideoView(@NonNull Context context) {
        super(context);
    }

    @Override
    public ReactContext getReactContext() {
        return reactContext;
    }

}
