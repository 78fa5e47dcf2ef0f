/*
 * Shows or hides the account-region hint under a login field and swaps the parent's divider
 * drawable to match, so the divider style always follows the hint; it does nothing if either view
 * is null.
 */
package com.veldevan.iot.aep.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldevan.iot.login.R;

public class UIUtils {

    public static void showAccountRegionHint(boolean isShow, LinearLayout parent, TextView tvAccountRegion) {
        if (parent == null || tvAccountRegion == null) return;
        tvAccountRegion.setVisibility(isShow ? View.VISIBLE : View.GONE);
        parent.setDividerDrawable(ContextCompat.getDrawable(parent.getContext(),
                isShow ? R.drawable.login_devide_line_hint : R.drawable.login_devide_line));
    }
}
