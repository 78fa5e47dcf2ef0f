/*
 * Holds the app-wide image loader as one eagerly created instance. init stores the config's
 * strategy and initialises it. Every display overload builds an ImageLoaderOptions and funnels
 * into display(options), which forwards it to that strategy.
 */
package com.veldevan.comm.imagerequest;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

/**
 * The app's way to show pictures: each call becomes an ImageLoaderOptions handed to the loader
 * that init set up. Before init, requests are dropped.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";
    private static final ImageUtils INSTANCE = new ImageUtils();
    /**
     * Null until init; once set, every later display goes to it.
     */
    private IImageLoaderStrategy mStrategy;

    public static ImageUtils getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfig config, Context context) {
        // A second init replaces the strategy and initialises the new one, and the old one gets no
        // further calls from here.
        mStrategy = config.getStrategy();
        mStrategy.init(context, config);
    }

    public void display(ImageLoaderOptions options) {
        // Requests made before init are logged and dropped, not queued, so they do not appear
        // after init.
        if (mStrategy == null) {
            Log.w(TAG, "display before init: " + options.getUrl());
            return;
        }
        mStrategy.showImage(options);
    }

    public void display(ImageView imageView, String url) {
        display(new ImageLoaderOptions.Builder(imageView, url).build());
    }

    public void display(ImageView imageView, String url, int placeholderRes, int errorRes) {
        display(new ImageLoaderOptions.Builder(imageView, url).placeholder(placeholderRes).error(errorRes).build());
    }

    public void displayCircleImg(ImageView imageView, String url) {
        // Radius 0 asks for the full circle rather than rounded corners.
        display(new ImageLoaderOptions.Builder(imageView, url).isCircle(0).build());
    }

    /** Rounded corners of the radius (px). */
    public void displayCircleImg(ImageView imageView, String url, int roundingRadius) {
        display(new ImageLoaderOptions.Builder(imageView, url).isCircle(roundingRadius).build());
    }

    public void displayCircleImg(ImageView imageView, String url, int placeholderRes, int errorRes) {
        display(new ImageLoaderOptions.Builder(imageView, url).isCircle(0)
                .placeholder(placeholderRes).error(errorRes).build());
    }
}
