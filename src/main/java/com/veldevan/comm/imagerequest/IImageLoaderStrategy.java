/*
 * Contract for an image-loading backend: ImageUtils calls init once with the config, then
 * showImage for each request, while pause, resume and cleanMemory are lifecycle and memory hooks.
 */
package com.veldevan.comm.imagerequest;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * An image loader that ImageUtils hands its requests to.
 */
public interface IImageLoaderStrategy {

    void init(Context context, ImageLoaderConfig config);

    void showImage(@NonNull ImageLoaderOptions options);

    void hideImage(@NonNull View containerView, int voiceDrawableRes);

    void pause(Context context);

    void resume(Context context);

    void cleanMemory(Context context);
}
