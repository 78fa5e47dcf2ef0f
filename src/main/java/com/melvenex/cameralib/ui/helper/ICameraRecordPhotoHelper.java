/*
 * Contract for starting and stopping video recording, returning an int status and reporting
 * outcomes to a settable IRecordStatusListener.
 */
package com.melvenex.cameralib.ui.helper;

import android.graphics.Bitmap;

import com.veldevan.media.player.listener.IRecordStatusListener;

public interface ICameraRecordPhotoHelper extends IBaseHelper {
    int doStartVideoRecord(String path);

    int doStopVideoRecord(Bitmap lastFrame);

    void setIRecordStatusListener(IRecordStatusListener iRecordStatusListener);
}
