/*
 * Operations a GL display exposes to pan and scale its content and to report its current, middle
 * and full-height scale ratios.
 */
package com.veldevan.decoder.videoview;

public interface GlDisPlayOperation {

    void onGlRealScroll(float distanceX, float distanceY);

    float getGlRatio();

    float getMidRatio();

    float getFullHeightRatio();

    void onGlRealScale(float scale);

    void onGlRealScaleEnd();

    void setIDisPlayCallback(IDisPlayCallback IDisPlayCallback);

    interface IDisPlayCallback {

        void onScale(float scale);
    }

}
