/*
 * Turns bitmaps into circular ones for the gesture lock views. The source is cropped to its
 * centred square, and a circle mask then makes everything outside the circle transparent.
 */
package com.veldevan.imihome.widget.gesturelock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.Nullable;

public class BitmapUtil {


    /**
     * 取原图中心正方形区域创建圆形bitmap
     *
     * @param src 原图
     * @return 圆形bitmap
     */
    public static @Nullable
    Bitmap createCircleImage(Bitmap src) {
        if (src == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The output side is the shorter source edge; for example, a 200x100 source gives a
        // 100x100 result.
        int length = Math.min(src.getWidth(), src.getHeight());
        Bitmap circularImage = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circularImage);
        canvas.drawCircle(length / 2, length / 2, length / 2, paint);
        // SRC_IN keeps source pixels only where the circle was already drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the source on the square; for a 200x100 source, the horizontal
        // offset is -50 and the vertical offset is 0.
        float left = -(src.getWidth() - length) / 2f;
        float right = -(src.getHeight() - length) / 2f;
        canvas.drawBitmap(src, left, right, paint);
        return circularImage;
    }

    @Nullable
    public static Bitmap createScaledCircleBitmap(Context context, int radius, int imageId) {
        Bitmap temp = BitmapFactory.decodeResource(context.getResources(), imageId);
        if (temp == null) {
            return null;
        }
        // Scales to the diameter before masking so the circle matches the requested radius. A
        // non-square image is stretched at this step rather than cropped.
        Bitmap bitmap = Bitmap.createScaledBitmap(temp, radius * 2, radius * 2, false);
        return createCircleImage(bitmap);
    }
}
