/*
 * A value object compared by all four codes. Its fields are private with no getters, so outside
 * code can only compare instances.
 */
package com.veldevan.independent.iot.api.req.bean;

import android.text.TextUtils;

/**
 * The operator and country codes of the network and of the SIM. Two SimInfo are equal when all
 * four values are.
 */
public class SimInfo {

    private String networkOperator;
    private String networkCountryIso;
    private String simOperator;
    private String simCountryIso;

    public SimInfo(String networkOperator, String networkCountryIso, String simOperator, String simCountryIso) {
        this.networkOperator = networkOperator;
        this.networkCountryIso = networkCountryIso;
        this.simOperator = simOperator;
        this.simCountryIso = simCountryIso;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimInfo)) {
            return false;
        }
        SimInfo other = (SimInfo) o;
        // TextUtils.equals treats two nulls as equal, so two infos built from missing values
        // match.
        return TextUtils.equals(networkOperator, other.networkOperator)
                && TextUtils.equals(networkCountryIso, other.networkCountryIso)
                && TextUtils.equals(simOperator, other.simOperator)
                && TextUtils.equals(simCountryIso, other.simCountryIso);
    }

    @Override
    public int hashCode() {
        // Only the two operators feed the hash, which stays consistent with equals, and
        // String.valueOf turns a null into "null" instead of throwing. Two infos that differ only
        // in a country ISO are unequal but share a hash.
        return String.valueOf(networkOperator).hashCode() * 31 + String.valueOf(simOperator).hashCode();
    }
}
