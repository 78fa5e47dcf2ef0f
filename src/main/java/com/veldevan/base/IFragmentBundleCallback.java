/*
 * Single-method callback that hands its implementer a Bundle to process.
 */
package com.veldevan.base;

import android.os.Bundle;

public interface IFragmentBundleCallback {

    void handleArguments(Bundle savedInstanceState);
}
