/*
 * Stand-in for com.xiaomi.fastvideo (native GL video renderer library): the lens distortion
 * filter; it keeps the OSD offset (share of the picture's width and height) that it is given.
 */
package com.xiaomi.fastvideo;

import android.content.Context;

public class CorrectinglensDistortionFilter extends Filter {
    private float osdX;
    private float osdY;

    public CorrectinglensDistortionFilter(Context context) {
        super(context);
    }

    public void setOsd(float x, float y) {
        this.osdX = x;
        this.osdY = y;
    }

    public float getOsdX() {
        return osdX;
    }

    public float getOsdY() {
        return osdY;
    }
}
