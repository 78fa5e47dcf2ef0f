/*
 * Declares a callback interface whose single method receives a Bitmap.
 */
package com.veldevan.decoder.videoview;

import android.graphics.Bitmap;

public interface PhotoSnapCallback {
    void onSnap(Bitmap bitmap);
}
