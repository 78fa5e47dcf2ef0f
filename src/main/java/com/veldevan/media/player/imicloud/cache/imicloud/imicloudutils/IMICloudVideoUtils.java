/*
 * Builds and stores HLS-style playlist descriptions of cloud-stored recordings.
 * parseImiCloudVideoInfo takes its request parameters from a map and asks IMIVideoCloudApi for the
 * session's segments. On success it fills an IMICloudVideo with one IMIMeta per row and passes it
 * to the IVideoInfoCallback. That object can be saved to and reloaded from imicloudvideo.info by
 * Java serialization, under FILE_LOCK, or written out as the M3U8 text file remote.imisv.
 * openConnection supplies HTTP connections that follow a few redirects, and mp42ts hands an FFmpeg
 * conversion to RxFFmpegInvoke.
 */
package com.veldevan.media.player.imicloud.cache.imicloud.imicloudutils;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.VideoCacheException;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIMeta;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.VideoSessionInfo;
import com.veldevan.media.player.imicloud.cache.listener.IVideoInfoCallback;
import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.media.player.imicloud.cache.utils.HttpUtils;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class IMICloudVideoUtils {
    private static final String LOG_TAG = "IMICloudVideoUtils";
    /**
     * Each cache directory holds one serialized description under this fixed name. Every write
     * overwrites it, and a read returns null when the file is absent.
     */
    public static final String INFO_FILE = "imicloudvideo.info";
    /**
     * Shared by the read and write paths, so that within this process a read never opens a
     * half-written stream.
     */
    private static final Object FILE_LOCK = new Object();
    //m3u8 版本
    private static final int PLAYLIST_VERSION = 3;

    /**
     * Returns capture group 1 of the first match anywhere in line, or null if nothing matches; for
     * example "#EXTINF:([\\d.]+)," on "#EXTINF:4.5," gives "4.5". line must be non-null, and a
     * pattern with no group throws IndexOutOfBoundsException.
     */
    private static String extractGroup(String line, Pattern pattern) {
        if (pattern == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(line);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Stricter than extractGroup: it also returns null unless the pattern has exactly one
     * capturing group, so "(\\w+):(\\d+)" yields null even when it matches.
     */
    private static String extractSingleGroup(String line, Pattern pattern) {
        if (pattern == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(line);
        if (!matcher.find() || matcher.groupCount() != 1) {
            return null;
        }
        return matcher.group(1);
    }


    /**
     * create the remote.imisv file
     */
    public static void createRemoteIMICloudVideo(File file, IMICloudVideo m_iCloudVideo) throws IOException {
        File msiv = new File(file, "remote.imisv");
        // An existing remote.imisv is never rewritten, even if m_iCloudVideo has changed; delete
        // the file to regenerate it.
        if (msiv.exists()) {
            return;
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(msiv, false));
        writer.write("#EXTM3U\n");
        writer.write("#EXT-X-VERSION:" + m_iCloudVideo.getVersion() + "\n");
        writer.write("#EXT-X-MEDIA-SEQUENCE:" + m_iCloudVideo.getSequence() + "\n");
        writer.write("#EXT-X-TARGETDURATION:" + m_iCloudVideo.getTargetDuration() + "\n");
        // Each segment takes two lines, its #EXTINF duration and then its video path, in
        // getTsList() order.
        for (IMIMeta iMeta : m_iCloudVideo.getTsList()) {
            writer.write("#EXTINF:" + iMeta.getDuration() + ",\n");
            writer.write(iMeta.getVideoPath());
            writer.newLine();
        }
        // The end tag marks the playlist as complete, so players treat it as a finished recording
        // rather than a live stream.
        writer.write("#EXT-X-ENDLIST");
        writer.flush();//清除缓存
        writer.close();
    }

    /**
     * 云中心mp4文件转ts
     */
    public static synchronized void mp42ts(final File inputMp4, final File outMp4, final RxFFmpegInvoke.IFFmpegListener iFFmpegListener) {
        Log.i(LOG_TAG, "mp42ts runCommand enter  inputMp4 " + inputMp4.toString() + " outMp4 " + outMp4.toString());
        // As a static synchronized method, this holds the class monitor that writeIMICloudVideo
        // also takes. A write therefore waits until runCommand returns.
        String[] cmd = RxFFmpegCommandSupport.mp42Fmp4(inputMp4.getAbsolutePath(), outMp4.getAbsolutePath(), true);
        RxFFmpegInvoke.getInstance().runCommand(cmd, iFFmpegListener);
        Log.i(LOG_TAG, "mp42ts runCommand end  inputMp4 " + inputMp4.toString() + " outMp4 " + outMp4.toString());
    }


    public static HttpURLConnection openConnection(String url, LocalProxyConfig config) throws Exception {
        HttpURLConnection connection;
        int redirectCount = 0;
        boolean redirect;
        // Each pass opens a fresh connection to the current url and applies the certificate
        // setting and timeouts again, because they belong to a single HttpURLConnection.
        do {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (config.shouldIgnoreAllCertErrors()) {
                if (connection instanceof HttpsURLConnection) {
                    HttpUtils.trustAllCert((HttpsURLConnection) connection);
                }
            }
            connection.setConnectTimeout(config.getConnTimeOut());
            connection.setReadTimeout(config.getReadTimeOut());
            // getResponseCode sends the request and waits for the status. Only 301, 302 and 303
            // are treated as redirects; any other code, 307 included, is returned to the caller as
            // it is.
            int code = connection.getResponseCode();
            redirect = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_SEE_OTHER;
            if (redirect) {
                redirectCount++;
                url = new URL(new URL(url), connection.getHeaderField("Location")).toString();
                connection.disconnect();
            }
            // Up to three redirects are followed. A fourth raises redirectCount to 4 and throws,
            // after that connection has already been disconnected.
            if (redirectCount > 3) {
                throw new Exception("Too many redirects: " + redirectCount);
            }

        } while (redirect);
        return connection;
    }


    public static void parseImiCloudVideoInfo(final LocalProxyConfig config, final VideoCacheInfo
            proxyCacheInfo, Map<String, Object> videoMaps, final IVideoInfoCallback callback) throws VideoCacheException {
        // Only productKey is checked. The other entries are cast directly, so limit must be stored
        // as an Integer and both times as a Long. Otherwise unboxing throws NullPointerException
        // when an entry is absent, or ClassCastException when, for example, startTime was put in
        // as an Integer.
        if (videoMaps == null || TextUtils.isEmpty((String) videoMaps.get("productKey"))) {
            throw new VideoCacheException("imisv File content error");
        }
        String productKey = (String) videoMaps.get("productKey");
        String deviceId = (String) videoMaps.get("deviceId");
        int limit = (int) videoMaps.get("limit");
        long startTime = (long) videoMaps.get("startTime");
        long endTime = (long) videoMaps.get("endTime");
        String token = (String) videoMaps.get("token");
        String sessionId = (String) videoMaps.get("sessionId");
        ArrayList intelligentTypeList = (ArrayList) videoMaps.get("intelligentTypeList");
        final IMICloudVideo iMICloudVideo = new IMICloudVideo(sessionId);
        //  3、请求获取radosInfo
        IMIVideoCloudApi.getInstance().eventStorageSessionInfo(productKey, deviceId, startTime, endTime, token, limit, sessionId, intelligentTypeList,
                new ILCallback<VideoSessionInfo>() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(LOG_TAG, " onFailed: " + e.toString());
                        // The callback receives only the message text of the ILException.
                        callback.onIMICloudVideoInfoFailed(new VideoCacheException(e.getMessage()));
                    }

                    @Override
                    public void onSuccess(VideoSessionInfo radosInfo) {
                        // A reply with no rows goes to the failure callback, so a success callback
                        // always gets at least one segment.
                        if (radosInfo == null || radosInfo.getRows() == null || radosInfo.getRows().size() == 0) {
                            Ilog.e(LOG_TAG, " onSuccess   " + radosInfo);
                            callback.onIMICloudVideoInfoFailed(new VideoCacheException("DATA is null"));
                            return;
                        }
                        List<IMIMeta> iMetaList = iMICloudVideo.getTsList();
                        int size = radosInfo.getRows().size();
                        // Keeps the longest segment for the target duration: rows of 4000, 6500
                        // and 5000 ms leave maxTs at 6.5.
                        float maxTs = 0;
                        Ilog.i(LOG_TAG, "切片数量 countSectioned size ---> " + size);
                        for (int i = 0; i < size; i++) {
                            // 4、组拼 m3u8 文件信息
                            VideoSessionInfo.RowsBean rowsBean = radosInfo.getRows().get(i);
                            double v = rowsBean.getDuration() / 1000.0;
                            float duration = (float) v;
                            Ilog.i(LOG_TAG, "  countSectioned  duration ---> " + duration + " rowsBean.getDuration() " + rowsBean.getDuration());
                            if (maxTs < duration) {
                                maxTs = duration;
                            }
                            IMIMeta imiMeta = new IMIMeta();
                            // The loop index i becomes the segment number, so segments keep the
                            // reply's row order. Every segment carries the same productKey.
                            imiMeta.initTsAttributes(rowsBean.getVideoPath(), rowsBean.getVideoKey(), i, duration, rowsBean.getBucket(), productKey);
                            iMetaList.add(imiMeta);
                        }
                        iMICloudVideo.setTargetDuration(maxTs);
                        iMICloudVideo.setVersion(PLAYLIST_VERSION);
                        // The version and the media sequence are fixed for every session and are
                        // emitted as the playlist header values.
                        iMICloudVideo.setSequence(0);
                        Log.i(LOG_TAG, "onSuccess: imiCloudVideo " + iMICloudVideo.toString());
                        callback.onIMICloudVideoInfoSuccess(proxyCacheInfo, iMICloudVideo);
                    }
                });
    }

    /**
     * 获取本地 码流文件
     */

    public static IMICloudVideo parseImiCloudVideoInfoForLocal(File folder) {
        // Reads only the serialized file in folder and returns null when it is missing or cannot
        // be read.
        return readIMICloudVideo(folder);
    }


    /**
     * 读取本地代理信息
     *
     * @param cacheDir 文件存储路径
     * @return 本地缓存信息
     */
    public static IMICloudVideo readIMICloudVideo(File cacheDir) {
        File sourceFile = new File(cacheDir, INFO_FILE);
        if (!sourceFile.exists()) {
            Ilog.i(LOG_TAG, "readProxyCacheInfo failed, file not exist." + sourceFile.toString());
            return null;
        }
        IMICloudVideo iMICloudVideo = null;
        ObjectInputStream input = null;
        try {
            synchronized (FILE_LOCK) {
                input = new ObjectInputStream(new FileInputStream(sourceFile));
                iMICloudVideo = (IMICloudVideo) input.readObject();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "readProxyCacheInfo failed, exception=" + e.getMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "readProxyCacheInfo failed, close fis failed.");
                }
            }
        }
        return iMICloudVideo;
    }

    /**
     * 写入本地码流信息
     *
     * @param iMICloudVideo 码流信息
     * @param cacheDir      文件存储路径
     */
    public static synchronized void writeIMICloudVideo(IMICloudVideo iMICloudVideo, File cacheDir) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File sourceFile = new File(cacheDir, INFO_FILE);
        ObjectOutputStream oos = null;
        try {
            synchronized (FILE_LOCK) {
                // The file is replaced on every call. Holding FILE_LOCK keeps readIMICloudVideo
                // from opening it mid-write. Errors are only logged, so this method never throws.
                oos = new ObjectOutputStream(new FileOutputStream(sourceFile));
                oos.writeObject(iMICloudVideo);
                oos.flush();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "writeProxyCacheInfo failed, exception=" + e.getMessage());
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "writeProxyCacheInfo failed, close fos failed.");
                }
            }
        }
    }

    /**
     * Copies inputStream into targetFile in bufferSize chunks until read returns -1, replacing any
     * existing file. bufferSize must be positive.
     */
    private static void saveStreamToFile(InputStream inputStream, File targetFile, int bufferSize) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[bufferSize];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Ilog.w(LOG_TAG, targetFile.getAbsolutePath() + " saveFile failed, exception=" + e);
            // A partly written file is deleted, so no truncated copy is left; the error is logged,
            // not thrown.
            if (targetFile.exists()) {
                targetFile.delete();
            }
        } finally {
            // Both streams are closed whatever happens, so this call consumes and closes the
            // caller's inputStream.
            LocalProxyUtils.close(inputStream);
            LocalProxyUtils.close(outputStream);
        }
    }

}
