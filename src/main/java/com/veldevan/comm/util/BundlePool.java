/*
 * Forwards obtain to ILBundlePool.obtain and adds no state or logic of its own.
 */
package com.veldevan.comm.util;

import android.os.Bundle;

import com.veldevan.common.utils.ILBundlePool;

/**
 * The bundle pool of the app side: the same pool as {@link ILBundlePool}.
 */
public class BundlePool {

    public static Bundle obtain() {
        return ILBundlePool.obtain();
    }
}
