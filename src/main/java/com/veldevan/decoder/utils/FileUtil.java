/*
 * Two file helpers. One appends raw bytes to a file in the external storage root; the other copies
 * an asset to a path unless a file of the same length is already there. The append helper names
 * its file once per process, from the time of its first call, so every later call in that process
 * adds to the same file. Errors in both helpers are printed rather than thrown, except errors
 * while closing streams in the copy helper.
 */
package com.veldevan.decoder.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class FileUtil {
    /**
     * Set on the first call to getFileFromBytes and reused by every later call in the process.
     */
    public static String time;
    public static boolean isFirst = true;

    /**
     * 把字节数组保存为一个文件
     *
     * @param encodedData
     */
    public static void getFileFromBytes(byte[] encodedData) {
        // The timestamp is taken only once, so chunks passed in later calls land in the same
        // audio_ file.
        if (isFirst) {
            time = getTodayDateTime();
            isFirst = false;
        }
        InputStream inputStream = new ByteArrayInputStream(encodedData);
        OutputStream outputStream = null;
        try {
            // Append mode; if opening fails, the error is printed and nothing is written.
            outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio_" + time, true);//绝对路径，保存到外部存储根目录
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The input array itself serves as the read buffer. Its length equals the data, so one
        // read copies all of it and the next read returns -1. An empty array gives -1 at once, so
        // the file is opened but nothing is written.
        byte[] buffer = encodedData;
        int bytesRead = 0;
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getTodayDateTime() {
        Date currentDate = new Date();
        // Formatted in the default time zone; the result contains a space and colons and becomes
        // part of the file name in getFileFromBytes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(currentDate);
    }

    /**
     * 从Asset中复制文件到指定路径
     *
     * @return 目标文件已是最新或复制完成时为true
     * @throws IOException
     */
    public static boolean copyFileFromAssets(Context context,
                                             String fileName, String path) throws IOException {
        boolean copyIsFinish = false;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // openFd works only for assets stored uncompressed; for others it throws, and the
            // catch below turns that into a false result.
            assetFileDescriptor = context.getAssets().openFd(
                    fileName);
            boolean needCopy = false;
            File file = new File(path);
            int length;
            // An existing file whose length equals the asset's is taken as up to date and left
            // alone, and any other length deletes it for a fresh copy. A missing file gets its
            // parent directories created first.
            if (file.exists()) {
                if (assetFileDescriptor != null && assetFileDescriptor.getLength() == file.length()) {
                    needCopy = false;
                } else {
                    needCopy = true;
                    file.delete();
                }
            } else {
                needCopy = true;
                file.getParentFile().mkdirs();
            }
            if (!needCopy) {
                return true;
            }
            bufferedInputStream = new BufferedInputStream(
                    assetFileDescriptor.createInputStream(), 1024 * 10);

            // createNewFile returns false when a file already exists at the path; then nothing is
            // copied and the result is false.
            if (!file.createNewFile()) {
                return false;
            }

            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(file), 1024 * 10);
            byte[] bf = new byte[1024 * 10];
            // Copies in chunks of at most 10240 bytes; a 25000-byte asset needs at least three
            // reads, for example 10240, 10240 and 4520.
            while ((length = bufferedInputStream.read(bf)) > 0) {
                bufferedOutputStream.write(bf, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors while closing are not caught here and propagate as the declared IOException.
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (assetFileDescriptor != null) {
                assetFileDescriptor.close();
            }
        }
        return copyIsFinish;
    }
}
