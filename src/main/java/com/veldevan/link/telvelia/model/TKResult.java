/*
 * Wraps one cloud signature string.
 */
package com.veldevan.link.telvelia.model;

public class TKResult  {
    private String cloudSignature;

    public String getCloudSignature() {
        // Gives an empty string instead of null, while toString prints the raw field and shows
        // null when it is unset.
        return cloudSignature==null?"":cloudSignature;
    }

    public void setCloudSignature(String cloudSignature) {
        this.cloudSignature = cloudSignature;
    }

    @Override
    public String toString() {
        return "TKResult{" +
                "cloudSignature='" + cloudSignature + '\'' +
                '}';
    }
}
