/*
 * Factory returning a new CommCameraVideoView, typed as BaseCameraVideoView, for the given
 * context.
 */
package com.veldevan.media.player.videoview;

import android.content.Context;

import com.veldevan.media.videoviewImpl.CommCameraVideoView;

public class CameraViewCompat {

    /**
     * 创建 Camera
     */
    public static BaseCameraVideoView create(Context context) {
        return new CommCameraVideoView(context);
    }

}
