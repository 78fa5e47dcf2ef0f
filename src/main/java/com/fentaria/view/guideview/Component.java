/*
 * Describes one hint view in a guide. Guide inflates it through getView, and MaskView places it
 * from the anchor, the fit position and the dp offsets.
 */
package com.fentaria.view.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A hint shown next to the highlighted view of a guide: its view, on which side of the target
 * it goes (anchor), how it lines up along that side (fit position) and its offsets (dp).
 */
public interface Component {
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    /**
     * Any anchor other than the four sides, this one included, fits the hint over the target on
     * both axes.
     */
    int ANCHOR_OVER = 5;

    int FIT_START = 32;
    int FIT_END = 64;
    /**
     * Any fit value other than start and end, this one included, centers the hint along the side.
     */
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
