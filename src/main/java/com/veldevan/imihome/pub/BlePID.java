/*
 * Reads a product id from BLE bytes. The last four bytes are taken as a big-endian int, and
 * shorter arrays are zero-filled at the front.
 */
package com.veldevan.imihome.pub;

public class BlePID {

    /**
     * Example: {0x01, 0x02} gives 0x00000102 = 258. For {0x09, 0x00, 0x00, 0x00, 0x05} the leading
     * 0x09 is dropped, giving 5. An empty array gives 0.
     */
    public static int bytes2int(byte[] bytes) {
        byte[] byteNum = new byte[4];
        for (int j = 3, i = bytes.length - 1; j >= 0; i--, j--) { //从byte的尾部(即int值的最后一位)开始copy
            if (i >= 0) {
                byteNum[j] = bytes[i];      //copy
            } else {
                byteNum[j] = 0;             //如果bytes的长度不足4,则byteNum[j]使用0补齐
            }
        }
        int v0 = (byteNum[0] & 0xff) << 24;  //&0xff将byte值无差异转成int,避免java自动类型提升后,会保留高位的符号位
        int v1 = (byteNum[1] & 0xff) << 16;
        int v2 = (byteNum[2] & 0xff) << 8;
        int v3 = (byteNum[3] & 0xff);

        // The four shifted parts never overlap, so adding them equals OR-ing them. A first byte of
        // 0x80 or more gives a negative int.
        return v0 + v1 + v2 + v3;
    }

    public static int getPid(byte[] bytes) {
        return bytes2int(bytes);
    }

}
