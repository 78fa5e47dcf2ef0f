/*
 * Adds view lifecycle, release, layout sizing, aspect ratio, direct scale setting and zoom
 * listener registration to the display operations.
 */
package com.veldevan.decoder.videoview;

import android.view.View;

public interface IPhotoView extends GlDisPlayOperation {

    void onPause();

    void onResume();

    View getPhotoView();

    void release();

    void recalculateMaxOffset(int fuWidth, int fuHeight);

    void setAspectRatio(int mAspectRatio);

    void setFullHeight();

    void setScale(float scale);

    void setZoomScaleListener(OnZoomScaleListener listener);
}
