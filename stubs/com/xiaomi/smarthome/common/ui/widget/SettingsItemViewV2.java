/*
 * Stand-in for the smart-home UI library's SettingsItemViewV2 (not served): the settings row
 * with a title colour, a left icon and access to its select box.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class SettingsItemViewV2 extends SettingsItemView {

    public SettingsItemViewV2(Context context) {
        super(context);
    }

    public SettingsItemViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleColor(int color) {
        getTitleTextView().setTextColor(color);
    }

    public void setICon(int resId) {
        getIconView().setImageResource(resId);
        getIconView().setVisibility(View.VISIBLE);
    }

    public CheckBox getSelectCheckBox() {
        return selectBox();
    }
}
