/*
 * Holds static helpers: array copying, absolute value, byte-order swaps, buffer filling and quiet
 * sleeping, plus lookups of a local IP address and a storage volume path. The lookups catch their
 * exceptions, print them and return null.
 */
package jni;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class JniUtils {

    /**
     * Takes the destination first, unlike System.arraycopy, and returns dst so calls can be
     * chained.
     */
    static public byte[] copyBytes(byte[] dst, int dstPos, byte[] src, int srcPos, int len){
        System.arraycopy(src, srcPos, dst, dstPos, len);
        return dst;
    }

    public static class Marker { }

    /**
     * Integer.MIN_VALUE negates to itself, so that input comes back negative.
     */
    public static int abs(int s){
        if(s>=0)
            return s;
        else
            return -s;
    }

    /**
     * 得到本地IP
     */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback address of the first interface that has one, which may be
        // IPv6. It returns null when none is found.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();// 得到每一个网络接口绑定的所有ip
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();// 遍历所有ip
                    if (!inetAddress.isLoopbackAddress()) {
                        // 如果ip不为127.0.0.1,则返回此ip
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStoragePath(Context mContext, boolean is_removale) {
        //使用StorageManager类中的方法
        StorageManager mStorageManager = (StorageManager) mContext
                .getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;
        try {
            // StorageVolume and getVolumeList are reached by reflection. Any failure falls through
            // to the catch and yields null.
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod(
                    "getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageManager);

            final int length2 = Array.getLength(result);
            for (int i = 0; i < length2; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removale = (Boolean) isRemovable
                        .invoke(storageVolumeElement);
                // Returns the path of the first volume whose removable flag equals is_removale.
                if (is_removale == removale) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static public short swapShort(short s){
        // Swaps the two low bytes, e.g. 0x1234 becomes 0x3412.
        return (short)(((s&0xff)<<8) + ((s&0xff00)>>8));
    }

    static public int swapInt(int s){
        // Reverses all four bytes, e.g. 0x11223344 becomes 0x44332211. The unsigned shift keeps
        // the top byte from sign-extending.
        return ((s&0xff0000)>>8) + ((s&0xff00)<<8) + ((s&0xff)<<24) + ((s&0xff000000)>>>24);
    }

    static public void sleepQuietly(long mm){
        try{
            // Any exception, including an interrupt, is swallowed and the method returns early.
            Thread.sleep(mm);
        }catch (Exception e) {
        }
    }

    static public void fill(byte[] data, int init, int value, int count){
        // count acts as an exclusive end index, not a length, e.g. init 2 and count 5 set indices
        // 2, 3 and 4.
        for(; init<count; init++){
            data[init] = (byte)value;
        }
    }

}
