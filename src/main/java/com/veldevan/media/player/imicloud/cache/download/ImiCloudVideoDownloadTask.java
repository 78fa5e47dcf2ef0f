/*
 * Caches a cloud video whose segments are listed in an IMICloudVideo, and serves it to a player
 * through a local proxy playlist. The constructor restores the segment index, total length and
 * percent from VideoCacheInfo. Each seekToDownload overload maps a time or percent to a segment
 * index and ends in seekToDownload(int, listener). That method rebuilds the thread pool, writes
 * proxy.m3u8 if needed and hands the listener the proxy URL once. downloadFile blocks on a latch
 * while the cloud API callback saves the segment and converts it with FFmpeg. Progress is summed
 * from segment sizes, and completion is decided by which segment files exist in cacheDir.
 */
package com.veldevan.media.player.imicloud.cache.download;

import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.StorageManager;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIMeta;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.media.player.imicloud.cache.imicloud.imicloudutils.IMICloudVideoUtils;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadTaskListener;
import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;

import com.veldevan.media.player.imicloud.cache.utils.LocalProxyThreadUtils;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.fentaria.loglib.Ilog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;


import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * 基于 {@link VideoDownloadTask} 的云视频下载任务
 */
public class ImiCloudVideoDownloadTask extends VideoDownloadTask {


    /**
     * One tag is shared by the android Log and the Ilog calls.
     */
    final String TAG = ImiCloudVideoDownloadTask.class.getSimpleName();

    /**
     * writeIMICloudVideo 耗时写入文件，保存类在局部缓存列表
     */
    private IMICloudVideo cloudVideo;

    /**
     * 下载ts 解密mp4 ts 最大中途重定向请求种数
     */
    private static final int MAX_REDIRECTS = 3;

    /**
     * mIMICloudVideo 内ts集合缓存
     */
    private final List<IMIMeta> tsMetas;

    /**
     * ts 总数
     */
    private final int tsCount;

    /**
     * 当前下载到的ts索引
     */
    private volatile int curTs = 0;

    /**
     * Guards the existence check and the delete-then-rename of proxy.m3u8, so a check never runs
     * while the file is being replaced.
     */
    private final Object lock = new Object();
    /**
     * Segment files in seekToDownload are named "seg_<index>.mp4", for example seg_4.mp4; the
     * converted name "seg_converter<idx>.mp4" is built separately in downloadFile.
     */
    private static final String SEGMENT_PREFIX = "seg_";
    private static final String VIDEO_SUFFIX = ".video";

    /**
     * 视频总时长
     */
    private long duration;

    /**
     * Resumes where the saved cache left off: curTs, totalLength and percent come from info, while
     * the segment list and duration come from imiCloudVideo.
     */
    public ImiCloudVideoDownloadTask(LocalProxyConfig config, VideoCacheInfo info, IMICloudVideo imiCloudVideo, HashMap<String, String> headers) {
        super(config, info, headers);
        this.cloudVideo = imiCloudVideo;
        this.tsMetas = imiCloudVideo.getTsList();
        this.tsCount = tsMetas.size();
        this.curTs = info.getCachedTs();
        this.totalLength = info.getTotalLength();
        this.percent = info.getPercent();
        duration = imiCloudVideo.getDuration();
        // A duration of 0 is stored as 1 so the field is never zero; a 50 percent seek then gives
        // position (long)(0.5 * 1) = 0.
        if (duration == 0) {
            duration = 1;
        }
        Log.w(TAG, "int   port=" + config.getPort());
        // Writes the segment count and restored index back into info so both agree before any
        // download runs.
        info.setTotalTs(tsCount);
        info.setCachedTs(curTs);
    }

    /* package */ final void setMetaDownloadState(IMIMeta ts, String state) {
        // Persists the change at once by rewriting the whole cloud video into cacheDir; the plain
        // setDownloadState calls elsewhere change only the in-memory meta.
        ts.setDownloadState(state);
        IMICloudVideoUtils.writeIMICloudVideo(cloudVideo, cacheDir);
    }

    /**
     * 从本地重新读取ts状态，转换文件不存在时下载，完成后更新进度
     */
    private void downloadTs(IMIMeta ts, File tsFile, File converterFile, String m3u8URL) {
        // Replaces the field with the copy on disk, so later writes through setMetaDownloadState
        // save this fresh copy rather than a stale one.
        cloudVideo = IMICloudVideoUtils.readIMICloudVideo(cacheDir);
        IMIMeta imiMeta = cloudVideo.getTsIMIMeta(ts.getVideoPath());//读本地最新状态

        // Only logged; whether to download depends solely on the converted file being absent.
        boolean check = DOWNLOADING.equals(imiMeta.getDownloadState());
        boolean check2 = !converterFile.exists();

        Log.i(TAG, "downloadTsTask: downloading " + check + " needDownload  " + check2);
        Ilog.i(TAG, "downloadTsTask: tsFile " + tsFile.length() + "  needDownload " + check2 + "  converterFile exists " + converterFile.exists() + " ts.getDownloadState() " + imiMeta.getDownloadState() + " mIndex " + imiMeta.getIndex());
        // An existing converted file counts as done, so segments already on disk are not fetched
        // again.
        if (check2) {
            downloadFile(imiMeta, tsFile);
        }
        // Checked again because downloadFile blocks until conversion finishes or fails; on failure
        // there is no converted file, so curTs does not advance.
        if (converterFile.exists()) {
            imiMeta.setName(converterFile.getName());
            imiMeta.setTsSize(converterFile.length());

            //downloaded
            curTs++;
            // Runs after curTs++ so the percent reflects this segment; for example 4 of 10
            // segments gives 40.
            updateProgress();
        }

    }

    // 下载状态
    private static final String FAIL = "FAIL";
    /**
     * States are stored as strings on each meta and persisted with the cloud video.
     */
    private static final String DOWNLOADING = "DOWNLOADING";
    private static final String FINISH = "FINISH";


    /**
     * Synchronized, so only one segment per task downloads at a time. The calling thread waits on
     * the latch, which the failure, non-200, exception, missing-file and conversion finish, cancel
     * and error paths each count down.
     */
    public synchronized void downloadFile(final IMIMeta ts, final File oldFile) {
        setMetaDownloadState(ts, DOWNLOADING);
        // 使用CountDownLatch来同步异步回调
        final CountDownLatch latch = new CountDownLatch(1);
        final int idx = ts.getIndex();
        // Sits beside the raw file; index 3 gives seg_converter3.mp4.
        final File newFile = new File(oldFile.getParent(), "seg_converter" + idx + ".mp4");

        // Asks the cloud API for a download URL for this segment's path and bucket; the result
        // comes back through the callback.
        IMIVideoCloudApi.getInstance().downloadCloudFile(ts.getProductKey(), IMIVideoCloudApi.TYPE_META, ts.getVideoPath(), ts.getBucket(), new ILCallback<DownloadUrlBean>() {
            @Override
            public void onFailed(ILException error) {
                // 下载失败时更新状态并释放latch
                ts.setDownloadState(FAIL);
                // Counted down before handleError so the waiting thread is released whatever
                // handleError goes on to do.
                latch.countDown();
                handleError(new Exception(error.getMessage()));
            }

            @Override
            public void onSuccess(DownloadUrlBean bean) {
                Ilog.i(TAG, " downloadFile onSuccess: " + bean.toString());
                String downloadUrl = bean.getDownloadUrl();
                InputStream input = null;
                HttpURLConnection conn = null;
                try {
                    // Follows at most MAX_REDIRECTS redirects; the returned connection is closed
                    // in the finally block.
                    conn = openRedirectingConnection(downloadUrl);
                    // Only a 200 reply is handled here. Any other final status marks the segment
                    // as failed and counts down the latch.
                    if (conn.getResponseCode() == 200) {
                        input = conn.getInputStream();
                        // The stream and the segment's video key go to saveFileAES, which writes
                        // oldFile that the conversion reads.
                        LocalProxyUtils.saveFileAES(input, ts.getVideoKey(), oldFile);

                        // 验证文件是否存在
                        if (oldFile.exists()) {
                            // 转换格式
                            IMICloudVideoUtils.mp42ts(oldFile, newFile, new RxFFmpegInvoke.IFFmpegListener() {
                                @Override
                                public void onFinish() {
                                    // Only the converted file is kept, and that file's existence
                                    // is what downloadTs checks.
                                    if (oldFile.exists()) {
                                        //delete old
                                        boolean delete = oldFile.delete();
                                        Ilog.i(TAG, "mp42ts  onFinish delete ret " + delete);
                                    }
                                    //更新成功状态
                                    setMetaDownloadState(ts, FINISH);
                                    // Released after FINISH is persisted, so a later read from
                                    // disk sees the new state.
                                    latch.countDown();
                                }

                                @Override
                                public void onProgress(int progress, long progressTime) {
                                    Ilog.i(TAG, "mp42ts onProgress: progressTime " + progressTime + " progress " + progress);
                                }

                                @Override
                                public void onCancel() {
                                    // Marks FAIL in memory and releases the waiter; no converted
                                    // file exists, so downloadTs does not count this segment.
                                    ts.setDownloadState(FAIL);
                                    latch.countDown();
                                    Ilog.i(TAG, "mp42ts onCancel: ");
                                }

                                @Override
                                public void onError(String message) {
                                    ts.setDownloadState(FAIL);
                                    latch.countDown();
                                    Ilog.i(TAG, "mp42ts onError: message " + message);
                                }
                            });
                        } else {
                            // The save produced no file, so the waiter is released and the error
                            // is reported.
                            latch.countDown();
                            handleError(new Exception("mp42ts -> inputMp4 not found "));
                        }
                    } else {
                        // Any final status other than 200 marks the segment failed without calling
                        // handleError.
                        ts.setDownloadState(FAIL);
                        latch.countDown();
                    }
                } catch (Exception e) {
                    // Marks the segment failed and routes the exception through handleError before
                    // releasing the waiter.
                    ts.setDownloadState(FAIL);
                    handleError(e);
                    latch.countDown();
                } finally {
                    // Runs on every path out of onSuccess and frees the connection and stream.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    LocalProxyUtils.close(input);
                }
            }
        });

        try {
            // 阻塞等待异步回调完成
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, for example after shutdownNow, and returns without
            // waiting further.
            Thread.currentThread().interrupt();
            Ilog.e(TAG, "InterruptedException downloadFile: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Each pass opens a new connection, and getResponseCode sends the request. Only 301, 302 and
     * 303 are followed; any other status is returned as final. Location is resolved against the
     * current URL, so a relative path works. The check comes after resolving: redirects 1 to 3 are
     * followed and a fourth throws.
     */
    private HttpURLConnection openRedirectingConnection(String downloadUrl) throws Exception {
        HttpURLConnection connection = null;
        int redirects = 0;
        boolean redirect;

        // 循环处理重定向
        do {
            // 创建新的连接对象
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();

            // 设置超时和请求头
            connection.setConnectTimeout(mConfig.getConnTimeOut());
            connection.setReadTimeout(mConfig.getReadTimeOut());

            // Headers are set again on every hop because each pass builds a new connection.
            if (requestHeaders != null) {
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // 检查重定向状态
            int status = connection.getResponseCode();
            redirect = status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_SEE_OTHER;

            // 处理重定向
            if (redirect) {
                redirects++;
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                downloadUrl = new URL(new URL(downloadUrl), location).toString();

                if (redirects > MAX_REDIRECTS) {
                    throw new Exception("Too many redirects: " + redirects);
                }
            }

        } while (redirect); // 当发生重定向时继续循环

        // 返回最终成功的连接
        return connection;
    }


    /**
     * 暂停所有下载任务，缓存完整时写入缓存信息
     */
    @Override
    public void pauseDownload() {
        // shutdownNow interrupts running tasks; onExecutorStopped is called only when a live pool
        // was actually shut down.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            onExecutorStopped();
        }

        // Completion is recomputed even when no pool was running.
        syncCompletedState();
    }

    /**
     * A segment counts as present when the file named by getIndexName exists in cacheDir. The loop
     * stops at the first missing one, and an empty list reports complete.
     */
    private boolean isAllTsCompleted() {
        boolean isCompleted = true;
        for (IMIMeta ts : tsMetas) {
            File tsFile = new File(cacheDir, ts.getIndexName());
            if (!tsFile.exists()) {
                isCompleted = false;
                Log.d(TAG, "  isCompleted  tsFile  false " + tsFile.toString() + " tsFile.length() " + tsFile.length());
                break;
            }
        }
        return isCompleted;
    }

    @Override
    public void resumeDownload() {
        // Restarts from the current segment index.
        Log.i(TAG, " resumeDownload, curTs=" + curTs);
        seekToDownload(curTs, listener);
    }

    @Override
    public void seekToDownload(float percent) {
        seekToDownload(percent, listener);
    }

    @Override
    public void seekToDownload(long curPosition, long totalDuration) {
        // Stops the running pool before the target segment is worked out.
        pauseDownload();
        Ilog.i(TAG, "seekToDownload curPosition=" + curPosition + ", totalDuration=" + totalDuration + ", " + duration);
        // A nonzero total from the caller replaces the stored duration; 0 is ignored.
        if (duration != totalDuration && totalDuration != 0) {
            duration = totalDuration;
        }
        // The position is divided by 1000 before the lookup; 65000 becomes 65.
        int index = cloudVideo.getTsIndex(curPosition / 1000);
        seekToDownload(index, listener);
    }

    /**
     * Empty: this overload does nothing.
     */
    @Override
    public void seekToDownload(long curPosition, IDownloadTaskListener listener) {
    }

    @Override
    public void seekToDownload(float percent, IDownloadTaskListener listener) {
        pauseDownload();
        // Negative percents clamp to 0; values above 100 are not clamped.
        if (percent < 0 ) {
            percent = 0;
        }
        // Scales the percent by the stored duration; 25 percent of 200 gives position 50.
        long curPosition =(long) (percent * 1f / 100 * duration);
        Ilog.i(TAG, "seekToDownload curPosition=" + curPosition);

        int index = cloudVideo.getTsIndex(curPosition);
        seekToDownload(index, listener);
    }

    @Override
    public void seekToDownload(int curTs, IDownloadTaskListener listener) {
        // 1. 检查是否已完成下载
        if (info.getIsCompleted()) {
            Log.i(TAG, "seekToDownload local file.");
            playLocalCache();
            return;
        }

        // 2. 等待执行器完全停止
        awaitExecutorStopped();

        // The field is set after the previous pool has stopped, so a late task from it cannot
        // overwrite the new start.
        this.curTs = curTs;
        Log.i(TAG, "seekToDownload curDownloadTs = " + curTs);

        // 3. 创建线程池
        executor = new ThreadPoolExecutor(5, 5, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        // The loop advances the parameter, which shadows the field, so the field keeps the seek
        // start. The queue is unbounded, so tasks are only rejected after shutdown, and
        // DiscardOldestPolicy then drops them silently. The loop ends early if a pause shuts the
        // pool down.
        for (; curTs < tsCount && !executor.isShutdown(); ++curTs) {

            IMIMeta ts = tsMetas.get(curTs);
            String name = SEGMENT_PREFIX + curTs + ".mp4";
            final File segmentFile = new File(cacheDir, name);
            final File tempSegment = new File(cacheDir, ts.getIndexName());

            // Each task writes the proxy playlist if it is missing or was built for another port,
            // then notifies the listener; proxyNotified limits that to once.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "seekToDownload: mConfig.getPort() != " + mConfig.getPort() +
                            "  mInfo.getPort()  " + info.getPort());
                    try {
                        // The playlist embeds host and port in every segment URL, so a port change
                        // requires rewriting it.
                        if (isProxyM3u8Exists()) {
                            // URL中的端口与下载端口不等时从新写proxy m3u8文件
                            if (mConfig.getPort() != info.getPort()) {
                                createProxyM3u8();
                            }
                            notifyProxyReady();
                        } else {
                            createProxyM3u8();
                            notifyProxyReady();
                        }
                    } catch (Exception e) {
                        Ilog.w(TAG, " download failed, exception=" + e);
                        e.printStackTrace();
                    }
                }
            });

        }

        Log.i(TAG, "seekToDownload: notifyCacheFinished");
        // Runs after queuing, not after the tasks finish; notifyCacheFinished checks the files
        // again and reports only when all are present.
        notifyCacheFinished(cachedLength);

    }

    /**
     * Checked under lock so the file is never seen between delete and rename.
     */
    private boolean isProxyM3u8Exists() {
        synchronized (lock) {
            return new File(cacheDir, "proxy.m3u8").exists();
        }
    }

    /**
     * 停止下载并检查缓存大小
     */
    @Override
    public void stopDownload() {
        // Same as pause, then trims the cache directory to the configured size.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            onExecutorStopped();
        }
        syncCompletedState();
        StorageManager.getInstance().checkCacheFile(cacheDir, mConfig.getCacheSize());
    }

    /**
     * Writes the playlist to temp.m3u8 and then renames it over proxy.m3u8, all under lock. Every
     * segment gets a DISCONTINUITY tag, its EXTINF duration and a proxy URL built from host, port
     * and proxyPath.
     */
    private void createProxyM3u8() throws IOException {
        synchronized (lock) {
            if (!cacheDir.exists()) {
                boolean mkdir = cacheDir.mkdirs();
                Log.d(TAG, "createIMIVideoCloudFile: mkdir " + mkdir);
            }
            File proxyM3u8File = new File(cacheDir, "temp.m3u8");
            if (proxyM3u8File.exists()) {
                boolean delete = proxyM3u8File.delete();
                Log.d(TAG, "createIMIVideoCloudFile: delete " + delete);
            }

            // false truncates any existing content.
            BufferedWriter writer = new BufferedWriter(new FileWriter(proxyM3u8File, false));
            writer.write("#EXTM3U\n");
            writer.write("#EXT-X-VERSION:" + cloudVideo.getVersion() + "\n");
            writer.write("#EXT-X-MEDIA-SEQUENCE:" + cloudVideo.getSequence() + "\n");
            writer.write("#EXT-X-TARGETDURATION:" + cloudVideo.getTargetDuration() + "\n");
            for (IMIMeta ts : tsMetas) {
                writer.write("#EXT-X-DISCONTINUITY\n");
                writer.write("#EXTINF:" + ts.getDuration() + ",\n");
                String downloadUrl = ts.getProxyUrl(mConfig.getHost(), mConfig.getPort(), proxyPath);
                writer.write(downloadUrl);
                writer.newLine();
            }
            writer.write("#EXT-X-ENDLIST");
            writer.flush();
            writer.close();

            // The old playlist is removed before the rename so temp.m3u8 can take its name.
            File oldProxy = new File(cacheDir, "proxy.m3u8");
            if (oldProxy.exists()) {
                oldProxy.delete();
            }
            proxyM3u8File.renameTo(oldProxy);
        }
    }

    /**
     * Records the port the playlist was served on, which the later port comparisons check against.
     */
    private void saveProxyCacheInfo() {
        info.setPort(mConfig.getPort());
        Ilog.i(TAG, "writeProxyCacheInfo : " + info);
        LocalProxyUtils.writeProxyCacheInfo(info, cacheDir);
    }

    /**
     * Skips when already written. The background write repeats until the cache is complete while
     * the type is DEFAULT, and only then is it marked WRITED.
     */
    private void scheduleProxyWrite() {
        if (operateType == OPERATE_TYPE.WRITED) {
            return;
        }
        LocalProxyThreadUtils.submitRunnableTask(new Runnable() {
            public void run() {
                saveProxyCacheInfo();
            }
        });
        //缓存完整时标记为已写入
        if (operateType == OPERATE_TYPE.DEFAULT && info.getIsCompleted()) {
            operateType = OPERATE_TYPE.WRITED;
        }
    }

    private void notifyProxyReady() {
        if (listener != null && !proxyNotified) {
            Ilog.i(TAG, "VideoDownloadTask notifyVideoReady");
            String url = String.format(Locale.US, "http://%s:%d/%s/%s", mConfig.getHost(), mConfig.getPort(), proxyPath, "proxy.m3u8");
            listener.onLocalProxyReady(url);
            proxyNotified = true;
        }
    }

    /**
     * Updates info from the files on disk and, when every segment is present, schedules the
     * cache-info write.
     */
    private void syncCompletedState() {
        boolean cacheCompleted = isAllTsCompleted();
        info.setIsCompleted(cacheCompleted);
        if (cacheCompleted) {
            scheduleProxyWrite();
        }
    }

    /**
     * Runs refreshProxy off the calling thread.
     */
    private void playLocalCache() {
        LocalProxyThreadUtils.submitRunnableTask(new Runnable() {
            public void run() {
                refreshProxy();
            }
        });
    }

    /**
     * Rewrites the playlist only when the port changed, then reports proxy ready, progress and
     * finish with the stored totalLength.
     */
    private void refreshProxy() {
        try {
            // URL中的端口与下载端口不等时从新写proxy m3u8文件
            if (mConfig.getPort() != info.getPort()) {
                createProxyM3u8();
            }
            notifyProxyReady();
            updateProgress();
            notifyCacheFinished(totalLength);
        } catch (Exception e) {
            Ilog.w(TAG, "IMITsDownloadThread createM3U8File failed, exception=" + e);
        }
    }

    /**
     * Starts from info and is replaced by the cached length once the cache completes.
     */
    private long totalLength;


    /**
     * The cache size is enforced first. SocketTimeoutException is a subclass of
     * InterruptedIOException, so it is tested inside that branch and resumes the download. Other
     * interruptions pause and schedule the info write. Malformed URLs are only logged. Anything
     * else goes to onTaskFailed.
     */
    private void handleError(Exception e) {
        StorageManager.getInstance().checkCacheFile(cacheDir, mConfig.getCacheSize());
        if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
            if (e instanceof SocketTimeoutException) {
                Ilog.w(TAG, "VideoDownloadTask notifyFailed: " + e);
                resumeDownload();
            } else {
                pauseDownload();
                scheduleProxyWrite();
            }
        } else if (e instanceof MalformedURLException) {
            // From "java.net.MalformedURLException: no protocol: abc" this logs "abc not
            // existed.".
            if (e.toString().contains("no protocol: ")) {
                String m3u8Url = e.toString().substring(e.toString().indexOf("no protocol: ") + "no protocol: ".length());
                Ilog.w(TAG, m3u8Url + " not existed.");
            }
            return;
        } else {
            if (listener != null) {
                listener.onTaskFailed(e);
            }
        }
    }


    /**
     * Sums each segment's recorded size; when that total is 0, the whole cacheDir size is used
     * instead.
     */
    private void updateProgress() {
        if (listener == null) {
            return;
        }
        cachedLength = 0;
        for (IMIMeta ts : tsMetas) {
            cachedLength += ts.getTsSize();
        }

        if (cachedLength == 0){
            cachedLength = StorageUtils.countTotalSize(cacheDir);
        }

        // On a complete cache, 100 is reported only if the percent was not already 100, and finish
        // is always reported.
        if (info.getIsCompleted()) {
            curTs = tsCount;
            StorageManager.getInstance().checkCacheFile(cacheDir, mConfig.getCacheSize());
            if (!LocalProxyUtils.isFloatEqual(100, percent)) {
                listener.onTaskProgress(100, cachedLength, cloudVideo);
            }
            percent = 100;

            totalLength = cachedLength;
            Log.i(TAG, "notifyCacheProgress: mTotalSize" + totalLength);
            listener.onTaskFinished(this.totalLength);
        } else {
            // The last index or beyond counts as all; with 10 segments, curTs 9 becomes 10, giving
            // 100 percent.
            if (curTs >= tsCount - 1) {
                curTs = tsCount;
            }
            info.setCachedTs(curTs);
            cloudVideo.setCurTsIndex(curTs);

            // With 3 of 12 segments the result is 25.0.
            float currentPercent = curTs * 1.0f * 100 / tsCount;
            // Listener and info are updated only when the percent changes, which avoids repeated
            // callbacks.
            if (!LocalProxyUtils.isFloatEqual(currentPercent, percent)) {
                listener.onTaskProgress(currentPercent, cachedLength, cloudVideo);
                percent = currentPercent;
                info.setPercent(percent);
                info.setCachedLength(cachedLength);
            }
            // All segment files being present ends the download here, records the length and
            // schedules the info write.
            boolean cacheCompleted =   isAllTsCompleted();
            info.setIsCompleted(cacheCompleted);
            if (cacheCompleted) {
                info.setTotalLength(cachedLength);
                totalLength = cachedLength;
                listener.onTaskFinished(this.totalLength);
                scheduleProxyWrite();
            }
        }
    }

    /**
     * Does nothing without a listener. Otherwise it recomputes completion from the files and, if
     * complete, reports the given length and trims the cache.
     */
    private void notifyCacheFinished(long totalLength) {
        if (listener != null) {
            syncCompletedState();
            if (info.getIsCompleted()) {
                Log.i(TAG, "CacheFinished notifyCacheFinished: size " + totalLength);
                listener.onTaskFinished(totalLength);
                StorageManager.getInstance().checkCacheFile(cacheDir, mConfig.getCacheSize());
            }
        }
    }
}
