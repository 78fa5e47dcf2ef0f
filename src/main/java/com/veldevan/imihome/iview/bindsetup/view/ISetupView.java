/*
 * Contract for a row that displays one setup step: layout first, then state updates.
 */
package com.veldevan.imihome.iview.bindsetup.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ISetupView {
    View layout(Context context, ViewGroup.LayoutParams params);

    void inProgress();

    void onFail(int errorCode, String errorMessage);

    void onSuccess();
}
