/*
 * A two-level string cache: an in-memory LruCache in front of an okhttp DiskLruCache kept in a
 * folder under the app's cache directory. Writes go to both levels; reads check memory first and
 * on a miss read the disk file and copy it back into memory, with the mode flags choosing which
 * levels a read may use. Every public key is first turned into the hex MD5 of its UTF-8 bytes, so
 * callers may pass any non-empty string while both levels see the same hashed key. The Object
 * helpers wrap the string methods with fastjson.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.log.ALog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.internal.Util;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Source;

public class DiskMemoryCache {
    public static final int MODE_MEMORY = 0x01;// 内存缓存
    public static final int MODE_DISK = 0x02;// 磁盘缓存
    /**
     * MODE_ALL is 0x01 | 0x02 = 3, so a mask test against either bit succeeds.
     */
    public static final int MODE_ALL = MODE_MEMORY | MODE_DISK;// 同时开启内存和磁盘缓存
    public static final int MODE_DEFAULT = MODE_ALL;// 内部默认使用的模式是内存缓存+磁盘缓存

    private static final String CACHE_NAME = "account_cache";
    /**
     * 4,096,000 bytes for disk; the two-size constructor gives memory a quarter of this,
     * 1,024,000.
     */
    private static final long MAX_DISK_SIZE = 1024 * 1000 * 4;

    private static final String TAG = "SimpleCache";

    private LruCache<String, String> memoryCache;// 内存缓存
    private DiskLruCache diskCache;// 磁盘缓存

    /**
     * 使用默认值来构建实例：<br/>
     * 内存缓存使用MAX_DISK_SIZE / 4的大小作为最大内存 <br/>
     * 磁盘缓存使用MAX_DISK_SIZE作为最大磁盘空间 <br/>
     * @param context 用于获取缓存目录
     */
    public DiskMemoryCache(Context context) {
        this(context, CACHE_NAME, MAX_DISK_SIZE);
    }

    /**
     * 存储字符串
     * @param value 要存储的字符串，允许为空，此时删除该key对应的数据
     */
    public void put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can not be empty");
        }

        if (value == null) {
            remove(key);
            return;
        }

        // A 32-character lowercase hex digest fits DiskLruCache's key rules, which reject many
        // characters an arbitrary key could hold.
        key = ByteString.encodeUtf8(key).md5().hex();

        // Memory is written before disk, so if the disk write fails the new value is still served
        // from memory while it stays there.
        memoryCache.put(key, value);

        DiskLruCache.Editor edit = null;
        BufferedSink sink = null;

        try {
            edit = diskCache.edit(key);
            sink = Okio.buffer(edit.newSink(0));
            sink.writeString(value, Charset.defaultCharset());
            sink.flush();
            // Committing publishes the file written to index 0, the only value slot per entry; on
            // an IOException the edit is aborted so the earlier disk value stays.
            edit.commit();
        } catch (IOException ex) {
            Log.e(TAG, "exception happens when call put:");
            ex.printStackTrace();
            if (edit != null) {
                try {
                    edit.abort();
                } catch (IOException e) {
                    ALog.e(TAG, "exception happens when call DiskLruCache.Editor.abort:");
                    e.printStackTrace();
                }
            }
        }
        finally {
            Util.closeQuietly(sink);
        }
    }

    /**
     * 移除
     * @param key 要移除的缓存key
     */
    public void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can not be empty");
        }

        key = ByteString.encodeUtf8(key).md5().hex();

        memoryCache.remove(key);
        try {
            diskCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public DiskMemoryCache(Context context, String directory, long diskMaxSize) {
        this(context, directory, diskMaxSize / 4, diskMaxSize);
    }

    public DiskMemoryCache(Context context, String directory, long maxMemorySize, long diskMaxSize) {
        // LruCache takes an int size, so larger limits are refused.
        if (maxMemorySize > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("invalid maxMemorySize : " + maxMemorySize);
        }
        int appVersion = 1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // DiskLruCache drops its stored entries when opened with a different app version, so
            // the disk cache resets after each app update; 1 is used when the package info can't
            // be read.
            appVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = 1;
        }

        // With LruCache's default sizeOf each entry counts as 1, so this limit is a number of
        // entries, for example 1,024,000 with the default constructor.
        memoryCache = new LruCache<String, String>((int)maxMemorySize);
        // One value per entry, matching the index 0 used by put and get.
        diskCache = DiskLruCache.create(FileSystem.SYSTEM, new File(context.getCacheDir(), directory), appVersion, 1, diskMaxSize);
    }

    /**
     * 存储任意Object对象，内部使用Fastjson进行转换为JSONString
     */
    public void put(String key, Object object) {
        put(key, object != null ? JSON.toJSONString(object) : null);
    }

    /**
     * 取缓存，使用默认模式MODE_DEFAULT
     * @return 返回缓存的字符串，未缓存返回空
     */
    public String get(String key) {
        return get(key, MODE_DEFAULT);
    }

    /**
     * @param mode 可选值：
     *             <li>{@link #MODE_MEMORY} 从内存缓存中读取，未命中返回空</li>
     *             <li>{@link #MODE_DISK} 从磁盘缓存中读取，未命中返回空</li>
     *             <li>{@link #MODE_ALL} 首先从内存缓存中读取，未命中的时候从找磁盘缓存中读取，均未命中返回空</li>
     */
    public String get(String key, int mode) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can not be empty");
        }

        key = ByteString.encodeUtf8(key).md5().hex();

        // An empty string in memory counts as a miss and falls through to disk. With MODE_ALL (3),
        // 3 & 1 = 1 checks memory, then 3 & 2 = 2 allows the disk; a mode of 0 returns null.
        if ((mode & MODE_MEMORY) > 0 && !TextUtils.isEmpty(memoryCache.get(key))) {
            return memoryCache.get(key);
        }

        if ((mode & MODE_DISK) <= 0) {
            return null;
        }

        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            if (snapshot != null) {
                Source source = snapshot.getSource(0);
                String contentString = readSource(source);
                // A disk hit refills memory even when the mode was MODE_DISK alone.
                if (contentString != null) memoryCache.put(key, contentString);
                return contentString;
            } else {
                return null;
            }
        } catch (IOException ignore) {
            // 读取磁盘缓存失败时视为未命中
        }
        finally {
            // Closing the snapshot releases the entry's open file whether the read succeeded or
            // not.
            Util.closeQuietly(snapshot);
        }
        return null;
    }

    /**
     * 取缓存，使用{@link #MODE_DEFAULT}模式
     * @see #get(String, int, Class)
     */
    public <T> T get(String key, Class<T> cls) {
        String jsonString = get(key);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        } else {
            return JSON.parseObject(jsonString, cls);
        }
    }

    /**
     * 取缓存
     * @param cls 返回对象的类型，内部使用Fastjson转换
     * @see #get(String, int)
     */
    public <T> T get(String key, int mode, Class<T> cls) {
        String jsonString = get(key, mode);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        } else {
            return JSON.parseObject(jsonString, cls);
        }
    }

    /**
     * 移除所有缓存
     */
    public void clear() {
        memoryCache.evictAll();
        try {
            diskCache.evictAll();
        } catch (IOException e) {
            ALog.e(TAG, "exception happens when call diskLruCache.evictAll()");
            e.printStackTrace();
        }
    }

    private String readSource(Source source) {
        String result = null;
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(source);
            // Uses the same default charset as put so the bytes decode back to the stored string.
            result = bufferedSource.readString(Charset.defaultCharset());
        } catch (Exception ie) {
            ie.printStackTrace();
            // Any read error returns null, and get then returns it without putting it into memoryCache.
            result = null;
        } finally {
            Util.closeQuietly(bufferedSource);
        }
        return result;
    }

}
