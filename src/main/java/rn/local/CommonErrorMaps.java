package rn.local;

import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.WritableMap;

public final class CommonErrorMaps {

    /**
     * A single shared map is built once when the class loads. Every user receives the same
     * instance, with code -200.
     */
    public static final WritableMap commonErrorMap = RnCallbackMapUtil.getCommonErrorMap(-200, "createDir  fail ");

}
