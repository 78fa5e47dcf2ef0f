/*
 * Contract for a view that supplies its Context and can show a toast.
 */
package com.veldevan.comm;

import android.content.Context;

public interface IBaseView {
    Context getViewContext();

    void showToast(String msg);
}
