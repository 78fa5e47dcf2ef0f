/*
 * Contract for push-to-talk: a view setup hook plus start and stop.
 */
package com.melvenex.cameralib.ui.helper;

import android.view.View;

public interface ICameraSpeakHelper extends IBaseHelper {
    void initView(View root);

    void startSpeak();

    void stopSpeak();
}
