/*
 * Base for function-page covers: subclasses inherit the FUNCTION_VIEW cover type and, unless they
 * override it, a null view.
 */
package com.melvenex.cameralib.player.component;

import android.view.View;

import com.veldevan.media.player.component.BaseComponent;

/**
 * 功能配置页面封面类
 */
public abstract class FunctionComponent extends BaseComponent {

    @Override
    public int getCoverType() {
        return FUNCTION_VIEW;
    }

    @Override
    public View getView() {
        return null;
    }
}
