/*
 * Supplies the current pixels as a Bitmap; VideoFrameDecoder leaves this to its subclasses.
 */
package com.veldevan.decoder;

import android.graphics.Bitmap;

public interface VideoFrameCallback {

    Bitmap getCurrentPixels();


}
