/*
 * Lifecycle contract for an SDK module: initialise with a Context, then release.
 */
package com.veldevan.comm;

import android.content.Context;

public interface IBaseSdk {

    void onInit(Context context);

    void onDestroy();
}
