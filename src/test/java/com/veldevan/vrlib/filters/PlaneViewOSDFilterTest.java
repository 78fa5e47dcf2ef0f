/*
 * Checks that PlaneViewOSDFilter forwards an OSD update to its texture builder when only the scale
 * changes, but not when an update repeats the last one.
 */
package com.veldevan.vrlib.filters;

import static org.junit.Assert.assertEquals;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.texture.GlTexPlane2PanoOSD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lens-corrected plane: each new OSD position or scale reaches the texture builder that warps
 * the overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaneViewOSDFilterTest {

    @Test
    public void aScaleChangeAtTheSamePositionReachesTheTexture() {
        PlaneViewOSDFilter filter = new PlaneViewOSDFilter(RuntimeEnvironment.getApplication(), ImageType.Normal);
        List<Float> radii = new ArrayList<>();
        // A 4 by 4 texture builder subclass that records each maxRadius it receives before doing
        // its normal work.
        filter.textureBuilder = new GlTexPlane2PanoOSD(4, 4) {
            @Override
            public void updateOSDXY(float x, float y, float maxRadius) {
                radii.add(maxRadius);
                super.updateOSDXY(x, y, maxRadius);
            }
        };

        filter.updateOSDXY(0f, 0f, 1.5f);
        filter.updateOSDXY(0f, 0f, 2f);
        // Repeats the last values exactly; the expected list of 1.5 and 2 shows this call is not
        // forwarded.
        filter.updateOSDXY(0f, 0f, 2f);

        assertEquals(Arrays.asList(1.5f, 2f), radii);
    }
}
