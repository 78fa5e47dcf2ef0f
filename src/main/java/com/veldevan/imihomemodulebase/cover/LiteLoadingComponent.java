/*
 * A loading component that hides progressText right after the parent's initComponent returns, so
 * the loading text never shows while the rest of the inherited loading UI stays as it is.
 */
package com.veldevan.imihomemodulebase.cover;

import android.content.Context;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.player.component.function.LoadingComponent;

/**
 * 精简版，隐藏加载文字
 *
 */

public class LiteLoadingComponent extends LoadingComponent {
    public LiteLoadingComponent(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        progressText.setVisibility(View.GONE);
    }
}
