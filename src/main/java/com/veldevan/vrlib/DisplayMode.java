/*
 * Maps each display mode to the filter class that draws it. Every constant overrides create and
 * returns a new filter built from the given Context and ImageType. GlRender calls create both in
 * its constructor and when seRenderType switches mode. A new mode therefore only needs a new
 * constant with its own create body.
 */
package com.veldevan.vrlib;

import android.content.Context;

import com.veldevan.vrlib.filters.CrownFrontViewFilter;
import com.veldevan.vrlib.filters.CrownViewTopDown;
import com.veldevan.vrlib.filters.CylinderSplitViewFilter;
import com.veldevan.vrlib.filters.CylinderViewFilter;
import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.filters.PlaneSideViewFilter;
import com.veldevan.vrlib.filters.PlaneViewFilter;
import com.veldevan.vrlib.filters.PlaneViewOSDFilter;

public enum DisplayMode {
    Plane {
        @Override
        public GlFilter create(final Context context, final ImageType type) {
            return new PlaneViewFilter(context, type);
        }
    },
    Plane_OSD {
        @Override
        public GlFilter create(final Context context, final ImageType type) {
            return new PlaneViewOSDFilter(context, type);
        }
    },
    PlaneSide {
        @Override
        public GlFilter create(final Context context, final ImageType type) {
            return new PlaneSideViewFilter(context, type);
        }
    },
    Cylinder {
        @Override
        public GlFilter create(final Context context, final ImageType type) {
            return new CylinderViewFilter(context, type);
        }
    },
    CylinderSplit {
        @Override
        public GlFilter create(final Context context, final ImageType type) {
            return new CylinderSplitViewFilter(context, type);
        }
    },
    CrownTopDown {
        @Override
        public GlFilter create(final Context context, final ImageType type) {
            return new CrownViewTopDown(context, type);
        }
    },
    CrownFront {
        @Override
        public GlFilter create(final Context context, final ImageType type) {
            return new CrownFrontViewFilter(context, type);
        }
    };


    /**
     * Returns a new filter on each call. Callers here give it a GlProgram, call init before
     * drawing, and destroy the previous filter themselves.
     */
    public abstract GlFilter create(final Context context, final ImageType type);
}
