/*
 * Describes a guide-view popup: it inflates the common popup layout with no parent and reports
 * anchor 4, fit position 32 and zero x and y offsets.
 */
package com.melvenex.cameralib.alibaba.component;

import android.view.LayoutInflater;
import android.view.View;

import com.fentaria.view.guideview.Component;
import com.melvenex.cameralib.R;

public class PanoramaComponent implements Component {
    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.common_popup_window_layout, null);
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
