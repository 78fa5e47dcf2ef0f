package rn.local;

import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.WritableMap;

public final class CommonErrorMaps {

    /**
     * A new map for each use, with code -200.
     */
    public static WritableMap commonErrorMap() {
        return RnCallbackMapUtil.getCommonErrorMap(-200, "createDir  fail ");
    }

}
