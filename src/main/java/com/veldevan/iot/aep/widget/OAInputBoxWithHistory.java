/*
 * An input box wrapper that only forwards its XML constructor; getLayoutId returns 0 instead of a
 * layout resource.
 */
package com.veldevan.iot.aep.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fentaria.view.base.AbsInputBoxWrapper;

/**
 * 有登录历史的输入框
 *
 */

public class OAInputBoxWithHistory extends AbsInputBoxWrapper {

    public OAInputBoxWithHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public int getLayoutId(Context context) {
        return 0;
    }
}
