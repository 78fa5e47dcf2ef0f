/*
 * Builds one overlay step for the guideview library. It inflates the camera guide dialog layout
 * and returns fixed values: 5 for both the anchor and the fit position, and an offset of 200 on
 * each axis.
 */
package com.veldevan.camera.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.veldevan.camera.R;
import com.fentaria.view.guideview.Component;

public class GuideCameraComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {

        // With a null root, no parent applies layout parameters to the layout's root element.
        return inflater.inflate(R.layout.view_camera_guide_dialog, null);
    }

    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getFitPosition() {
        return 5;
    }

    @Override
    public int getXOffset() {
        return 200;
    }

    @Override
    public int getYOffset() {
        return 200;
    }
}
