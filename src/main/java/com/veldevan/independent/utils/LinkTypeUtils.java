/*
 * Converts the BLE and AP pair-bind link types to their IMI_ names, matching case-insensitively;
 * any other value, null included, is returned unchanged.
 */
package com.veldevan.independent.utils;

import com.veldevan.common.iot.model.enums.ILLinkType;

public class LinkTypeUtils {
    public static String parseLinkType(String linkType) {
        if (ILLinkType.BLE_1.info().equalsIgnoreCase(linkType)) {
            return "IMI_BLE_PAIR_BIND";
        } else if (ILLinkType.AP_PAIR_BIND.info().equalsIgnoreCase(linkType)) {
            return "IMI_AP_PAIR_BIND";
        }
        return linkType;
    }
}
