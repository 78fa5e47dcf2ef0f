/*
 * Single-method callback that hands a captured Bitmap to its caller, who must null-check it before
 * use.
 */
package com.veldevan.media.player.listener;

import android.graphics.Bitmap;

public interface ISnapCallback {
     /**
      * @param bitmap  bitmap == null 截图失败
      */
     void onSnap(Bitmap bitmap);
}
