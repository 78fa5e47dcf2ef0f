/*
 * Maps between positions in the video quality list and stream quality values, and picks display
 * strings for quality, NAS cycle, NAS sync interval and loading progress. The two-argument quality
 * methods split on isAL. For isAL models, position and value map almost one to one. For other
 * models they defer to the one-argument tables, which follow the order of getVideoQualityArray.
 * The did argument is both tested with isAL and compared with model strings.
 */
package com.melvenex.cameralib.factory;

import android.content.res.Resources;
import android.text.TextUtils;

import com.veldevan.independent.utils.IotPlatformUtils;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.utils.AppCode;

public class CameraViewFactory {
    public static int posToQuality(int pos, String did) {
        if (IotPlatformUtils.isAL(did)) {
            // For isAL models the position itself is the quality, so position 1 becomes quality 1.
            return pos;
        }
        return posToQuality(pos);
    }

    public static int qualityToPos(int defStream, String did) {
        if (IotPlatformUtils.isAL(did)) {
            if (TextUtils.equals(did, "a1Ikkj5vsiK")) {
                // For this model the list starts at quality 1, so qualities 1, 2 and 3 become
                // positions 0, 1 and 2.
                return defStream - 1;
            } else if (defStream == 2) {
                // For other isAL models, quality 2 is position 1, and any other value, including
                // 1, falls to position 0.
                return 1;
            } else {
                return 0;
            }
        }
        return qualityToPos(defStream);
    }

    public static String changeQualityText(int defStream, Resources resources, String did) {
        if (IotPlatformUtils.isAL(did)) {
            String[] mArrayQuality = getVideoQualityArray(resources, did);
            // Qualities 1 to 3 pick entries 0 to 2 of the model's list; any other value shows
            // entry 0.
            switch (defStream) {
                case 1:
                    return mArrayQuality[0];
                case 2:
                    return mArrayQuality[1];
                case 3:
                    return mArrayQuality[2];
                default:
                    return mArrayQuality[0];
            }

        } else {                                                   //小白
            // For non-isAL values, 0 is auto, 1 is low and 3 is full HD, with separate strings for
            // the v3 model. A value of 2, or any unknown value, gives an empty string.
            switch (defStream) {
                case 0:
                    return resources.getString(R.string.quality_auto);
                case 1:
                    if (TextUtils.equals(did, "veldevan.camera.v3")) {
                        return resources.getString(R.string.quality_low_004);

                    }
                    return resources.getString(R.string.quality_low);
                case 3:
                    if (TextUtils.equals(did, "veldevan.camera.v3")) {
                        return resources.getString(R.string.quality_fhd_004);
                    }
                    return resources.getString(R.string.quality_fhd);
                default:
                    return "";
            }
        }

    }

    public static String[] getVideoQualityArray(Resources resources, String mModel) {                     //获取变清晰
        String[] qualityArray = new String[]{};
        if (TextUtils.equals(mModel, "veldevan.camera.v3")) {
            return qualityArray;
        } else if (TextUtils.equals(mModel, "a1Ikkj5vsiK")) {
            return new String[]{
                    resources.getString(R.string.quality_720P),
                    resources.getString(R.string.quality_1080P),
                    resources.getString(R.string.quality_25K)
            };
        } else if (IotPlatformUtils.isAL(mModel)) {
            return new String[]{
                    resources.getString(R.string.quality_sd),
                    resources.getString(R.string.quality_fhd)
            };
        } else
            return new String[]{
                    resources.getString(R.string.quality_low),
                    resources.getString(R.string.quality_fhd),
                    resources.getString(R.string.quality_auto),
            };
    }

    /**
     * Positions 0, 1 and 2 map to qualities 1, 3 and 0, the order of the default list (low, full
     * HD, auto). Any other position gives 1.
     */
    public static int posToQuality(int pos) {
        int defStream;
        switch (pos) {
            case 0:
                defStream = 1;
                break;
            case 1:
                defStream = 3;
                break;
            case 2:
                defStream = 0;
                break;
            default:
                defStream = 1;
                break;
        }
        return defStream;
    }

    /**
     * Inverse of posToQuality: 0 maps to 2, 1 maps to 0, and any other value, 3 included, maps to
     * 1. So quality 2 also shows as position 1.
     */
    public static int qualityToPos(int quality) {
        int pos;
        switch (quality) {
            case 0:
                pos = 2;
                break;
            case 1:
                pos = 0;
                break;
            default:
                pos = 1;
                break;
        }
        return pos;
    }


    public static String getNasCycle(Resources resources, int time) {
        // Starts empty, so an unmatched time returns an empty string rather than null.
        String cycle = "";
        switch (time) {
            case AppCode.NAS_TIME_ONEDAY:
                cycle = resources.getString(R.string.smb_time_oneday_string);
                break;
            case AppCode.NAS_TIME_ONEWEEK:
                cycle = resources.getString(R.string.smb_time_oneweek_string);
                break;
            case AppCode.NAS_TIME_ONEMONTH:
                cycle = resources.getString(R.string.smb_time_onemonth_string);
                break;
            case AppCode.NAS_TIME_3_MONTHS:
                cycle = resources.getString(R.string.nas_recycle_3_months);
                break;
        }
        return cycle;
    }

    public static String getNasSyncInterval(Resources resources, int interval){
        // Starts null, so an unmatched interval returns null, unlike the empty string from
        // getNasCycle.
        String cycle = null;
        switch (interval) {
            case AppCode.NAS_SYNC_INTERVAL_REAL_TIME:
                cycle = resources.getString(R.string.real_play);
                break;
            case AppCode.NAS_SYNC_INTERVAL_1_HOUR:
                cycle = resources.getString(R.string.nas_sync_interval_1_hour);
                break;
            case AppCode.NAS_SYNC_INTERVAL_1_DAY:
                cycle = resources.getString(R.string.smb_time_oneday_string);
                break;
        }
        return cycle;
    }

    public static String getProgress(Resources resources, int progress) {
        // Anything below 100, negatives included, shows the loading text; 100 and above show the
        // initial buffer text.
        if (progress < 100) {
            return resources.getString(R.string.loading);
        }
        return resources.getString(R.string.camera_play_initial_buffer);
    }
}
