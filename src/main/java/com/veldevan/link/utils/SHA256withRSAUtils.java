/*
 * Hashes strings as UTF-8 with SHA-256 and returns the digest as hex text. It also converts
 * between byte arrays and hex strings. The two digest methods differ only in the hex encoder they
 * use, and both return an empty string when SHA-256 is unavailable. hexToByteArray decodes each
 * two-character pair through hexToByte.
 */
package com.veldevan.link.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256withRSAUtils {
    /**
     * @param strSrc String type, the string to hash
     * @return String type, the result after SHA256 calculation, or "" on failure
     */
    public static String String2SHA256(String strSrc) {

        String str = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bt = messageDigest.digest(strSrc.getBytes(StandardCharsets.UTF_8));
            // The hex encoding here comes from the BLE library's HexUtil, not from byte2Hex below.
            str = com.clj.fastble.utils.HexUtil.encodeHexStr(bt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * String 转 sha256
     */

    public static String String2SHA256StrJava(String strSrc) {
        MessageDigest md = null;
        String strDes = "";

        try {
            byte[] bt = strSrc.getBytes("UTF-8");
            md = MessageDigest.getInstance("SHA-256");
            md.update(bt);
            // byte2Hex turns the 32-byte digest into 64 lowercase hex characters.
            strDes = byte2Hex(md.digest()); //to HexString
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            strDes = "";
        }
        return strDes;
    }


    public static String byte2Hex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        String temp;
        for (byte aByte : bytes) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes ff rather than
            // ffffffff; values below 16 get the zero pad next.
            temp = Integer.toHexString(aByte & 0xFF);
            if (temp.length() == 1) {
                //1 become 01
                stringBuilder.append("0");
            }
            stringBuilder.append(temp);
        }
        return stringBuilder.toString();
    }

    public static byte hexToByte(String inHex) {
        // Parses as an int and then narrows to a byte, so "ff" gives 255 and then -1.
        return (byte) Integer.parseInt(inHex, 16);
    }

    public static byte[] hexToByteArray(String inHex) {
        int hexlen = inHex.length();
        byte[] result;
        if (hexlen % 2 == 1) {
            //odd characters
            hexlen++;
            result = new byte[(hexlen / 2)];
            inHex = "0" + inHex;
        } else {
            //even characters
            result = new byte[(hexlen / 2)];
        }
        int j = 0;
        for (int i = 0; i < hexlen; i += 2) {
            result[j] = hexToByte(inHex.substring(i, i + 2));
            j++;
        }
        return result;
    }

}
