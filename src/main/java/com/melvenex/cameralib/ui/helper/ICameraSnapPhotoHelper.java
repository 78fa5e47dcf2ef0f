/*
 * Contract for taking a snapshot from a Bitmap, with a view setup hook.
 */
package com.melvenex.cameralib.ui.helper;

import android.graphics.Bitmap;
import android.view.View;

public interface ICameraSnapPhotoHelper extends IBaseHelper {
    void init(View view);

    int doSnapPhoto(Bitmap bitmap);
}
