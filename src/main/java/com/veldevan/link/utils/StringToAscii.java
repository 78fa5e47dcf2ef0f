/*
 * Turns strings into hex or decimal text and back again. toAscii, parseAscii and str2HexStr encode
 * the bytes of the platform default charset, while convertStringToHex encodes char codes.
 * hexStr2Str and hexStrToCharStr decode pairs of hex digits. toHex builds hex text recursively,
 * taking each digit from hexDigitString.
 */
package com.veldevan.link.utils;

public class StringToAscii {
    /**
     * Maps 0..15 to one hex digit: 10 to 15 give A to F, and any other value gives its decimal
     * text. Case 10 falls out of the switch to the final return, which is how it gives A.
     */
    private static String hexDigitString(int paramInt) {
        switch (paramInt) {
            default:
                return "" + paramInt;
            case 15:
                return "" + "F";
            case 14:
                return "" + "E";
            case 13:
                return "" + "D";
            case 12:
                return "" + "C";
            case 11:
                return "" + "B";
            case 10:
        }
        return "" + "A";
    }

    public static String convertStringToHex(String str) {

        char[] chars = str.toCharArray();

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            // Appends each char code as Integer.toHexString gives it, in lowercase; for example,
            // "Hi" gives 4869.
            hex.append(Integer.toHexString(chars[i]));
        }

        return hex.toString();
    }

    public static String hexStr2Str(String hexStr) {
        String hexDigits = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            // Digits are looked up in the uppercase table. A trailing odd character is ignored
            // because the array holds length/2 bytes; for example, "4869" gives "Hi".
            n = hexDigits.indexOf(hexs[2 * i]) * 16;
            n += hexDigits.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    public static String hexStrToCharStr(String hexStr) {
        if (hexStr == null) {
            return null;
        }
        if (hexStr.length() == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Only the length of this array is used, to count the pairs, so an odd last digit is
        // dropped; "4869" gives "Hi".
        char[] chars = new char[hexStr.length() / 2];
        for (int i = 0; i < chars.length; i++) {

            stringBuilder.append((char) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16));
        }
        return stringBuilder.toString();
    }

    public static String parseAscii(String paramString) {
        StringBuilder localStringBuilder = new StringBuilder();
        // Bytes come from the platform default charset and can be negative; they are masked to
        // 0..255 before toHex.
        byte[] arrayOfByte = paramString.getBytes();
        for (int i = 0; i < arrayOfByte.length; i++)
            localStringBuilder.append(toHex(arrayOfByte[i] & 0xFF));
        return localStringBuilder.toString();
    }


    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;

        for (byte b : bs) {
            // The high nibble goes first, so byte 0x41 gives "41". Masking keeps each nibble of a
            // negative byte in 0..15.
            bit = (b & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = b & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    public static String toAscii(String paramString) {
        StringBuilder localStringBuilder = new StringBuilder();
        byte[] arrayOfByte = paramString.getBytes();
        for (int i = 0; i < arrayOfByte.length; i++)
            localStringBuilder.append(toHex(arrayOfByte[i] & 0xFF));
        return localStringBuilder.toString();
    }

    public static String toAscii2(String paramString) {
        StringBuilder localStringBuilder = new StringBuilder();
        byte[] arrayOfByte = paramString.getBytes();
        for (int i = 0; i < arrayOfByte.length; i++)
            localStringBuilder.append(arrayOfByte[i]);
        return localStringBuilder.toString();
    }

    public static String toHex(int paramInt) {
        StringBuilder localStringBuilder = new StringBuilder();
        // Recurses on the quotient and then appends the digit for the remainder. For example, 255
        // gives toHex(15), which is "F", plus "F", making "FF"; values below 16 give a single
        // digit.
        int i = paramInt / 16;
        if (i == 0)
            return hexDigitString(paramInt);
        return localStringBuilder.append(toHex(i)).append(hexDigitString(paramInt % 16)).toString();
    }
}
