/*
 * Built once through Builder to carry the chosen loader kind and its strategy object to
 * ImageUtils.init, which hands the whole config on to the strategy.
 */
package com.veldevan.comm.imagerequest;

/**
 * Which image loader the app uses, and the most memory (bytes) its cache may take: an eighth of
 * the heap.
 */
public class ImageLoaderConfig {
    private final LoaderEnum mLoaderEnum;
    private final IImageLoaderStrategy mStrategy;
    private final long mMaxMemory;

    private ImageLoaderConfig(Builder builder) {
        mLoaderEnum = builder.loaderEnum;
        mStrategy = builder.strategy;
        // Computed when build() runs; for example, a 256 MiB heap limit gives 33554432 bytes (32
        // MiB).
        mMaxMemory = Runtime.getRuntime().maxMemory() / 8;
    }

    public LoaderEnum getLoaderEnum() {
        return mLoaderEnum;
    }

    public IImageLoaderStrategy getStrategy() {
        return mStrategy;
    }

    public long getMaxMemory() {
        return mMaxMemory;
    }

    public static class Builder {
        private final LoaderEnum loaderEnum;
        private final IImageLoaderStrategy strategy;

        /**
         * Both values are stored as given, and nothing here checks them for null.
         */
        public Builder(LoaderEnum loaderEnum, IImageLoaderStrategy strategy) {
            this.loaderEnum = loaderEnum;
            this.strategy = strategy;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
