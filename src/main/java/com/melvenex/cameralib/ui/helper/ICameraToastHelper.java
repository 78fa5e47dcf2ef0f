/*
 * Contract for showing and hiding toast views by ToastType; initView supplies the container view
 * for each type before toasts are created.
 */
package com.melvenex.cameralib.ui.helper;

import android.view.View;

import java.util.Map;

public interface ICameraToastHelper<V extends View> extends IBaseHelper {
    void initView(Map<ToastType, View> mViewMap);

    V createToast(ToastType type, View.OnClickListener clickListener);

    void dismissToast(ToastType toastType);

    void dismissToastAll();

    enum ToastType {
        RECORD_FINISH,
        SNAP_FINISH,
        RECORD_TIME,
        SPEAK,
        SPEAK_HINT,
        DEFAULT
    }
}
