/*
 * Maps an SD card status number to display text. The code set comes from the factory for the given
 * model, so the same number can mean different states on different models.
 */
package com.melvenex.cameralib.utils;

import android.content.res.Resources;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.sdcard.wapper.ISDCardCode;
import com.melvenex.cameralib.ui.sdcard.wapper.SDCardCodeFactory;

/**
 * Text helpers of the camera settings.
 */
public class Util {

    /**
     * The words for an SD card status, read with the status codes of the model's platform.
     */
    public static String getSdCardStatus(Resources resources, int status, String model) {
        ISDCardCode code = SDCardCodeFactory.create(model);
        // The codes are compared in order. A status that matches none of them, for example an
        // unknown value, shows the error text.
        int resId;
        if (status == code.stateYes()) {
            resId = R.string.sdcard_status_normal;
        } else if (status == code.stateNo()) {
            resId = R.string.sdcard_status_no;
        } else if (status == code.stateNeedFormat()) {
            resId = R.string.sdcard_status_need_format;
        } else if (status == code.stateForming()) {
            resId = R.string.sdcard_status_formatting;
        } else if (status == code.stateOut()) {
            resId = R.string.sdcard_status_out;
        } else {
            resId = R.string.sdcard_status_error;
        }
        return resources.getString(resId);
    }
}
