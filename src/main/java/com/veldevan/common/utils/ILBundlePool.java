/*
 * Hands out Bundles from a synchronized pool holding at most three, creating a new one when the
 * pool is empty; recycle puts a fresh empty Bundle into the pool rather than taking one back.
 */
package com.veldevan.common.utils;

import android.os.Bundle;

import androidx.core.util.Pools;

/**
 * bundle 池. 获取一个可重复使用的bundle实例， 不用的话就回收，不要占用
 */
public class ILBundlePool {

    private static final int POOL_SIZE = 3;

    private static final Object sPoolSync = new Object();

    private static final Pools.SynchronizedPool<Bundle> sPool = new Pools.SynchronizedPool<>(POOL_SIZE);

    public static final String arg1 = "arg1";

    public static final String arg2 = "arg2";

    public static final String arg3 = "arg3";

    public static Bundle obtain() {
        // acquire returns null when the pool is empty, hence the fallback.
        Bundle bundle = sPool.acquire();
        return (bundle != null) ? bundle : new Bundle();
    }

    /**
     * 回收可重复使用的Bundle实例
     */
    public void recycle() {
        sPool.release(new Bundle());
    }
}
