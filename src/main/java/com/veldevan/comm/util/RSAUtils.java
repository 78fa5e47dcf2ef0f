/*
 * Passes str2RSA with the same public key and content to ILRSAUtils and returns its result
 * unchanged.
 */
package com.veldevan.comm.util;

import com.veldevan.common.utils.ILRSAUtils;

/**
 * RSA of the app side; the work is {@link ILRSAUtils}'s.
 */
public class RSAUtils {

    public static String str2RSA(String publicKey, String content) {
        return ILRSAUtils.str2RSA(publicKey, content);
    }
}
