/*
 * Turns bind failure codes into text for the user. Each numeric code is mapped to a string
 * resource, and the resolved text gets a suffix such as "(3-13)" built from the bind type and the
 * code. The two public Context overloads call the matching int mapper, then getBindErrorCode. They
 * return the caller's message instead only when the mapper yields 0. The ack and common tables
 * share -8, 13, 14 and 17. Only the ack table has 15 and 16, and only the common table has 2, 305
 * and the listed negative codes.
 */
package com.veldevan.imihome.iview.bindfail;

import android.content.Context;

import com.veldevan.imihome.R;
import com.fentaria.loglib.Ilog;

import java.util.Locale;

public class BindFailUIHelper {

    private static final String TAG = "BindFailUIHelper";

    public BindFailUIHelper() {
    }

    /**
     * Resolves an ack failure through the int overload. For bindType 3 and code 14 it returns the
     * power-check text followed by "(3-14)".
     */
    public static String bleDevAckFail(Context context, int bindType, int code, String erroeMsg) {
        int res = bleDevAckFail(code);
        if (res != 0) {
            // The "%1$s" format only inserts the already formatted "(type-code)" string, so locale
            // has no effect on the suffix.
            return context.getResources().getString(res)
                    + String.format(Locale.getDefault(), "%1$s", getBindErrorCode(bindType, code));
        }
        return erroeMsg;
    }

    public static String bleDevCommonFail(Context context, int bindType, int code, String errorMsg) {
        int res = bleDevCommonFail(code);
        if (res != 0) {
            return context.getResources().getString(res)
                    + String.format(Locale.getDefault(), "%1$s", getBindErrorCode(bindType, code));
        }
        return errorMsg;
    }

    /**
     * Negative codes already carry their own minus sign, so no dash is added. Type 3 with -8 and
     * type 3 with 8 therefore both print "(3-8)".
     */
    public static String getBindErrorCode(int bindType, int errorCode) {
        String code;
        if (errorCode < 0) {
            code = bindType + String.valueOf(errorCode);
        } else {
            code = bindType + "-" + String.valueOf(errorCode);
        }
        return String.format(Locale.getDefault(), "(%1$s)", code);
    }

    public static int bleDevAckFail(int errorCode) {
        Ilog.e(BindFailUIHelper.TAG, " bleDevAckFail " + "code " + errorCode);
        // Any code not listed below, 0 included, keeps this generic device-error text.
        int error = R.string.imi_connect_fail_device_error;
        switch (errorCode) {
            case -8:
                error = R.string.the_device_has_been_bound;
                break;
            case 13:
                error = R.string.imi_device_ack_need_reset_device;
                break;
            case 14:
                error = R.string.imi_check_device_power;
                break;
            case 15:
                error = R.string.imi_check_wifi_and_internet;
                break;
            case 16:
                error = R.string.wifi_password_input_error;
                break;
            case 17:
                error = R.string.door_check_power_error;
                break;
            default:
                break;
        }
        return error;
    }

    /**
     * Maps connection-level codes. Several codes share one text, for example -106, -100 and 305
     * all give the "far away, retry" message. Unlisted codes fall to the generic connect-fail
     * text.
     */
    private static int bleDevCommonFail(int code) {
        Ilog.e(BindFailUIHelper.TAG, " bleDevCommonFail " + "code " + code);
        switch (code) {
            case -106:
            case -100:
                return R.string.imi_device_far_away_repty;
            case -105:
                return R.string.imi_check_ble_is_open;
            case -104:
                return R.string.imi_not_found_device_far_away_repty;
            case -103:
            case -102:
                return R.string.imi_app_unkonw_error;
            case -101:
                return R.string.imi_disconnect_device_far_away_repty;
            case -8:
                return R.string.the_device_has_been_bound;
            case -204:
            case -203:
                return R.string.imi_app_unkonw_error;
            case 2:
                return R.string.imi_operation_timout_repty;
            case 13:
                return R.string.imi_device_ack_need_reset_device;
            case 14:
                return R.string.imi_check_device_power;
            case 17:
                return R.string.door_check_power_error;
            case 305:
                return R.string.imi_device_far_away_repty;
            default:
                return R.string.imi_connect_fail_device_error;
        }
    }
}
