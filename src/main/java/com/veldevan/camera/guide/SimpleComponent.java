/*
 * Supplies the guideview library with the panorama guide layer. The layout is inflated without a
 * parent, and the anchor, fit position and offsets are fixed constants.
 */
package com.veldevan.camera.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.veldevan.camera.R;
import com.fentaria.view.guideview.Component;

public class SimpleComponent implements Component {


    @Override
    public View getView(LayoutInflater inflater) {

        return inflater.inflate(R.layout.layer_guide_panorama, null);
    }


    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        // Only the vertical offset is nonzero for this component.
        return -14;
    }


}
