/*
 * Copies data between plain files and content-resolver Uris, using Okio for file-to-Uri copies and
 * a byte loop for Uri-to-file copies, and checks whether a Uri can be opened for reading. The copy
 * methods report failure by returning false after printing the stack trace rather than throwing.
 * close swallows errors so that cleanup does not change that result.
 */
package com.veldevan.imifeedbackmodule.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * android q 文件系统变更
 *
 */
public class AndroidQTransformUtils {


    //复制文件到目标Uri
    public static boolean copyPathToDCIM(Context context, File source, Uri targetUri) {
        // bufferCopy closes the stream it is given, so the output stream opened here is closed
        // there whether the copy succeeds or fails.
        boolean result;
        try {
            OutputStream outStream = context.getContentResolver().openOutputStream(targetUri);
            result = bufferCopy(source, outStream);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    //将Uri 对应的媒体文件复制到指定路径
    public static boolean copyPublicMedia(Context context, Uri sourceUri, String targetPath) {
        InputStream inStream = null;
        OutputStream outStream = null;
        // Stays true when openInputStream returns null, in which case the target is left as an
        // empty file.
        boolean result = true;
        try {
            File target = new File(targetPath);
            // The parent directory is created first because createNewFile fails when it is
            // missing; an existing target is overwritten from its start by FileOutputStream.
            if (!target.exists()) {
                File parent = new File(target.getParent());
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                target.createNewFile();
            }
            outStream = new FileOutputStream(target);
            inStream = context.getContentResolver().openInputStream(sourceUri);

            if (inStream != null) {
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream; writing only len bytes keeps a short final
                // read from copying stale bytes left in the buffer.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            close(inStream);
            close(outStream);
        }
        return result;
    }

    // 复制缓存文件
    public static boolean bufferCopy(File source, OutputStream targetStream) {
        BufferedSource inBuff = null;
        BufferedSink bufferSink = null;
        boolean result = true;
        try {
            inBuff = Okio.buffer(Okio.source(source));
            bufferSink = Okio.buffer(Okio.sink(targetStream));
            // writeAll drains the whole source into the buffered sink, and flush pushes the
            // remaining buffered bytes to targetStream before the streams are closed.
            bufferSink.writeAll(inBuff);
            bufferSink.flush();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            close(inBuff);
            // targetStream is closed here, so callers must not write to it after this method
            // returns.
            close(targetStream);
            close(bufferSink);
        }
        return result;
    }

    /**
     * Null input and any exception from close are ignored, which lets finally blocks close several
     * resources in a row.
     */
    public static void close(@Nullable Closeable closeable) {
        if (closeable != null && closeable instanceof Closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                // 关闭失败不需要处理
            }
        }
    }


    //判断uri 对应的文件是否真实存在
    public static boolean isAndroidQFileExists(Context context, String path) {
        AssetFileDescriptor afd = null;
        ContentResolver cr = context.getContentResolver();
        try {
            Uri uri = Uri.parse(path);
            // Opening a read descriptor shows that the Uri resolves to readable content; only
            // FileNotFoundException becomes false, and other exceptions reach the caller.
            afd = cr.openAssetFileDescriptor(uri, "r");
            if (afd == null) {
                return false;
            } else {
                close(afd);
            }
        } catch (FileNotFoundException e) {
            return false;
        }
        return true;
    }
}
