/*
 * Holds app identity strings and a list of capability flag sets, each with a readable toString.
 */
package com.veldevan.common.utils;

import java.io.Serializable;
import java.util.ArrayList;

class CommonInfo {

    public String appPackageId;
    public String appId;
    public ArrayList<Capability> capability;

    @Override
    public String toString() {
        return "CommonInfo{" +
                "appPackageId='" + appPackageId + '\'' +
                ", appId='" + appId + '\'' +
                ", capability=" + capability +
                '}';
    }

    /**
     * Capability is a non-static inner class, so creating one directly requires an enclosing
     * CommonInfo instance.
     */
    class Capability implements Serializable {
        /**
         * Every flag starts enabled, with pageSize 0 and isOverseas false, until a value is
         * assigned.
         */
        boolean cloudBuy = true;
        boolean room = true;
        boolean thirdLogin = true;
        boolean partnerAuthorization = true;
        boolean message = true;
        int pageSize = 0;
        boolean isOverseas = false;

        @Override
        public String toString() {
            return "Capability{" +
                    "cloudBuy=" + cloudBuy +
                    ", room=" + room +
                    ", thirdLogin=" + thirdLogin +
                    ", partnerAuthorization=" + partnerAuthorization +
                    ", message=" + message +
                    ", pageSize=" + pageSize +
                    ", isOverseas=" + isOverseas +
                    '}';
        }
    }
}
