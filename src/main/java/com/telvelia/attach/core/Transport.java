/*
 * Declares one callback, order, which receives a Context and a root View.
 */
package com.telvelia.attach.core;

import android.content.Context;
import android.view.View;

public interface Transport {

    void order(Context context, View rootView);
}
