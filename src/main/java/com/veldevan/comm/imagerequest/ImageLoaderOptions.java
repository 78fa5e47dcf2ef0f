/*
 * Describes one image request as an immutable value. Builder fixes the target view and url in its
 * constructor, the chained setters fill in the rest, and build() copies every field into final
 * fields. ImageUtils builds these, and the strategy's showImage reads them through the getters.
 * Fields never set keep Java defaults: 0 for resource ids, null for drawables and the key, and
 * false for flags.
 */
package com.veldevan.comm.imagerequest;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One image request: the view to show it in, the url or path, and how to show it (placeholder
 * and error pictures as resources or drawables, circle or rounded crop, caching, cache key).
 */
public class ImageLoaderOptions {
    private final View viewContainer;
    private final String url;
    /**
     * Resource id of the placeholder; 0 when none was given.
     */
    private final int holderDrawable;
    private final int errorDrawable;
    /**
     * Drawable form of the placeholder, set separately from the resource id; both can be set at
     * once, and nothing here picks one over the other.
     */
    private final Drawable holderDrawableI;
    private final Drawable errorDrawableI;
    private final boolean isCircle;
    /**
     * Meaningful only together with isCircle, since the builder sets both in one call.
     */
    private final int circleRoundingRadius;
    private final boolean skipMemoryCache;
    private final boolean isCrossFade;
    private final Object signatureObjectKey;

    private ImageLoaderOptions(Builder builder) {
        viewContainer = builder.viewContainer;
        url = builder.url;
        holderDrawable = builder.holderDrawable;
        errorDrawable = builder.errorDrawable;
        holderDrawableI = builder.holderDrawableI;
        errorDrawableI = builder.errorDrawableI;
        isCircle = builder.isCircle;
        circleRoundingRadius = builder.circleRoundingRadius;
        skipMemoryCache = builder.skipMemoryCache;
        isCrossFade = builder.isCrossFade;
        signatureObjectKey = builder.signatureObjectKey;
    }

    public View getViewContainer() {
        return viewContainer;
    }

    public String getUrl() {
        return url;
    }

    public int getHolderDrawable() {
        return holderDrawable;
    }

    public int getErrorDrawable() {
        return errorDrawable;
    }

    public Drawable getHolderDrawableI() {
        return holderDrawableI;
    }

    public Drawable getErrorDrawableI() {
        return errorDrawableI;
    }

    public boolean isCircle() {
        return isCircle;
    }

    /** Corner radius (px) of a circle request; 0 or less gives a full circle. */
    public int getCircleRoundingRadius() {
        return circleRoundingRadius;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isCrossFade() {
        return isCrossFade;
    }

    /** The cache key that tells versions of one url apart, or null. */
    public Object signatureObjectKey() {
        return signatureObjectKey;
    }

    public static class Builder {
        /**
         * Final and set only by the constructor, so each builder targets one view and one url.
         */
        private final View viewContainer;
        private final String url;
        private int holderDrawable;
        private int errorDrawable;
        private Drawable holderDrawableI;
        private Drawable errorDrawableI;
        private boolean isCircle;
        private int circleRoundingRadius;
        private boolean skipMemoryCache;
        private boolean isCrossFade;
        private Object signatureObjectKey;

        public Builder(View viewContainer, String url) {
            this.viewContainer = viewContainer;
            this.url = url;
        }

        public Builder placeholder(int resId) {
            // Setters return the builder so calls chain, and calling one twice keeps the last
            // value.
            holderDrawable = resId;
            return this;
        }

        public Builder placeholder(Drawable drawable) {
            holderDrawableI = drawable;
            return this;
        }

        public Builder error(int resId) {
            errorDrawable = resId;
            return this;
        }

        /** Crops to a circle, or to rounded corners of the radius (px) when it is above 0. */
        public Builder isCircle(int roundingRadius) {
            // Turns circle cropping on for good, because no builder method sets isCircle back to
            // false.
            isCircle = true;
            circleRoundingRadius = roundingRadius;
            return this;
        }

        public Builder isCrossFade(boolean crossFade) {
            isCrossFade = crossFade;
            return this;
        }

        public Builder signatureObjectKey(Object key) {
            signatureObjectKey = key;
            return this;
        }

        public ImageLoaderOptions build() {
            // The options take a snapshot of the builder here, so later setter calls on the same
            // builder affect only options built after them.
            return new ImageLoaderOptions(this);
        }
    }
}
