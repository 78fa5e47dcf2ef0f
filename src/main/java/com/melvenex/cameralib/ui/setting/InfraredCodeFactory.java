/*
 * Returns ALInfraredCode for models where isAL is true and MJInfraredCode for every other model,
 * so callers only depend on IInfraredCode.
 */
package com.melvenex.cameralib.ui.setting;

import com.veldevan.independent.utils.IotPlatformUtils;
import com.melvenex.cameralib.alibaba.apiimpl.setting.ALInfraredCode;
import com.melvenex.cameralib.mijia.apiimpl.setting.MJInfraredCode;

public class InfraredCodeFactory {

    public static IInfraredCode create(String model) {
        if (!IotPlatformUtils.isAL(model)) {
            return new MJInfraredCode();
        } else {
            return new ALInfraredCode();
        }

    }
}
