/*
 * A controller cover that reapplies the orientation rule for the lite and top bars after the
 * parent's initComponent and after each FULL_SCREEN_CHANGE. In portrait the lite bar shows and the
 * top bar is GONE; in landscape it is the reverse. Running after the super call means this rule
 * has the final say over those two bars' visibility.
 */
package com.veldevan.imihomemodulebase.cover;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.CoverValue;

public class LiteListControllerCover extends ListControllerCover {
    public LiteListControllerCover(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    /**
     * Unlike the parent handler, this leaves the bottom bar's visibility untouched.
     */
    private void changeFullScreen() {
        int orientation = this.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            liteToolBar.setVisibility(View.VISIBLE);
            topToolBar.setVisibility(View.GONE);
        } else {
            liteToolBar.setVisibility(View.GONE);
            topToolBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        changeFullScreen();
    }

    @Override
    public void onReceiverData(int dataCode, Bundle bundle) {
        super.onReceiverData(dataCode, bundle);
        if (dataCode == CoverValue.FULL_SCREEN_CHANGE) {
            changeFullScreen();
        }
    }

}
