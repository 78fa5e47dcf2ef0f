/*
 * Read-only holder of three cloud strings: a public key, a secret text and a signature. Nothing in
 * this class assigns them, since it has no setters and no constructor, and each getter maps null
 * to an empty string.
 */
package com.veldevan.link.telvelia.model;

public class LMTKResult {

    private String cloudPublicKey;
    private String cloudSecretText;
    private String cloudSignature;

    public String getCloudPublicKey() {
        return cloudPublicKey == null ? "" : cloudPublicKey;
    }

    public String getCloudSecretText() {
        return cloudSecretText == null ? "" : cloudSecretText;
    }

    public String getCloudSignature() {
        return cloudSignature == null ? "" : cloudSignature;
    }

    @Override
    public String toString() {
        // Prints the raw values, with null shown as null.
        return "LMTKResult{" +
                "cloudPublicKey='" + cloudPublicKey + '\'' +
                ", cloudSecretText='" + cloudSecretText + '\'' +
                ", cloudSignature='" + cloudSignature + '\'' +
                '}';
    }
}
