/*
 * Fetches a cloud video's segments into a local cache and publishes them to the player as a proxy
 * HLS playlist. seekToDownload(int, listener) is the entry point for every start, resume and seek.
 * It builds a five-thread pool and queues one job per segment from the chosen index. Each job
 * makes sure proxy.m3u8 exists, announces the proxy URL once, then downloads, decrypts and
 * converts its segment. Because downloadFile is synchronized and blocks until its callbacks
 * finish, the pool's jobs pass through it one at a time. Progress lives in currentTs, percent and
 * the shared info record, and completion is judged by whether every segment file exists in
 * cacheDir.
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

import io.microshow.rxffmpeg.RxFFmpegInvoke;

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

/**
 * Downloads cloud video segments, converts them to TS files and
 * serves them to the player through a local proxy playlist.
 */
public class ImiCloudVideoDownloadTaskV2 extends VideoDownloadTask {
    private final String TAG = ImiCloudVideoDownloadTaskV2.class.getSimpleName();

    /**
     * Supplies the segment list, playlist header values, duration and the position-to-segment
     * lookup used by the seek methods.
     */
    private IMICloudVideo cloudVideo;

    private final List<IMIMeta> tsList;
    /**
     * Count of segments handled so far; it is read and written by pool threads and caller threads,
     * hence volatile.
     */
    private volatile int currentTs = 0;
    private final int totalTs;
    private long duration;
    private long totalLength;

    private final static String SEG_PREFIX = "seg_";

    private final static String VIDEO_SUFFIX = ".video";

    /**
     * Guards the playlist files, so hasProxyPlaylist cannot run between the delete of proxy.m3u8
     * and the rename of temp.m3u8 in writeM3u8File.
     */
    private final Object lock = new Object();

    /**
     * Number of 301/302/303 hops that openConnectionFollowRedirects will follow before giving up.
     */
    private final static int MAX_REDIRECTS = 3;

    /**
     * Resumes from the cached record: currentTs, totalLength and percent start from info, so a
     * restarted task continues at the last cached segment.
     */
    public ImiCloudVideoDownloadTaskV2(LocalProxyConfig config, VideoCacheInfo info, IMICloudVideo cloudVideo, HashMap<String, String> headers) {
        super(config, info, headers);
        this.cloudVideo = cloudVideo;
        this.tsList = this.cloudVideo.getTsList();
        this.totalTs = this.tsList.size();
        this.currentTs = info.getCachedTs();
        this.totalLength = info.getTotalLength();
        this.percent = info.getPercent();
        this.duration = this.cloudVideo.getDuration();
        // After this, duration is never 0, because seekToDownload(long, long) only replaces it
        // with a nonzero value.
        if (this.duration == 0) {
            this.duration = 1;
        }
        Log.w(TAG, "int   port=" + config.getPort());
        info.setTotalTs(this.totalTs);
        info.setCachedTs(this.currentTs);
    }

    /**
     * Returns true only if the file named by getIndexName exists in cacheDir for every segment,
     * stopping at the first missing one; an empty list gives true.
     */
    private boolean checkAllTsExist() {
        boolean isCompleted = true;
        for (IMIMeta ts : tsList) {
            File tsFile = new File(cacheDir, ts.getIndexName());
            if (!tsFile.exists()) {
                Log.d(TAG, "  isCompleted  tsFile  false "+  tsFile.toString() + " tsFile.length() "+  tsFile.length());
                isCompleted = false;
                break;
            }
        }
        return isCompleted;
    }

    private boolean hasProxyPlaylist() {
        boolean exists;
        synchronized (lock) {
            exists = new File(cacheDir, "proxy.m3u8").exists();
        }
        return exists;
    }

    /**
     * Used when the cache is already complete: the playlist is rewritten only if the proxy port
     * differs from the one saved in info, since each entry embeds host and port. Any failure is
     * logged and swallowed.
     */
    private void prepareLocalProxy() {
        try {
            if (config.getPort() != info.getPort()) {
                writeM3u8File();
            }
            notifyProxyReady();
            updateProgress();
            notifyCacheFinished(totalLength);
        } catch (Exception e) {
            Ilog.w(TAG, "IMITsDownloadThread createM3U8File failed, exception=" + e);

        }
    }

    /**
     * Does nothing without a listener, so info's progress fields only change while someone is
     * listening.
     */
    private void updateProgress() {
        if (listener ==null){
            return;
        }
        totalSize = 0;
        for (IMIMeta ts : tsList) {
            totalSize += ts.getTsSize();
        }
        // Falls back to measuring the directory when no segment has recorded a size yet.
        if (totalSize == 0) {
            totalSize = StorageUtils.countTotalSize(cacheDir);
        }
        if (info.getIsCompleted()) {
            //文件已下载完成
            currentTs = totalTs;
            StorageManager.getInstance().checkCacheFile(cacheDir, config.getCacheSize());
            // Fires the 100% callback only once; a second pass with percent already at 100 goes
            // straight to onTaskFinished.
            if (!LocalProxyUtils.isFloatEqual(100, percent)) {
                listener.onTaskProgress(100, totalSize, this.cloudVideo);
            }
            percent = 100;
            totalLength = totalSize;
            Log.i(TAG, "notifyCacheProgress: mTotalSize" + totalLength);
            listener.onTaskFinished(totalLength);
            return;
        }
        // Treats the last segment as done. For example, with totalTs 10 and currentTs 9, currentTs
        // becomes 10 and progress reads 100.
        if (currentTs >= totalTs - 1) {
            currentTs = totalTs;
        }
        info.setCachedTs(currentTs);
        cloudVideo.setCurTsIndex(currentTs);

        //计算下载进度
        float cur = ((float) currentTs * 1f * 100f / (float) totalTs);
        // Only reports when the value actually changes. For example, 3 of 10 segments gives 30.0,
        // and a repeat call at 30.0 is silent.
        if (!LocalProxyUtils.isFloatEqual(cur, percent)) {
            listener.onTaskProgress(cur, totalSize, this.cloudVideo);
            this.percent = cur;
            info.setPercent(cur);
            info.setCachedLength(totalSize);
        }
        boolean isCompleted = checkAllTsExist();
        info.setIsCompleted(isCompleted);
        if (isCompleted){
            info.setTotalLength(totalSize);
            totalLength = totalSize;
            listener.onTaskFinished(totalLength);
            writeCacheInfo();
        }
    }

    private void runPrepareAsync() {
        LocalProxyThreadUtils.submitRunnableTask(() -> prepareLocalProxy());
    }

    private void notifyProxyReady() {
        if (listener ==null || proxyReady){
            return;
        }
        Ilog.i(TAG, "VideoDownloadTask notifyVideoReady");
        String url = String.format(Locale.US, "http://%s:%d/%s/%s", config.getHost(), config.getPort(), cacheKey, "proxy.m3u8");
        listener.onLocalProxyReady(url);
        proxyReady = true;
    }

    /**
     * Rechecks the files on disk rather than trusting currentTs, and persists info when everything
     * is present.
     */
    private void updateCompletedState() {
        boolean isCompleted = checkAllTsExist();
        info.setIsCompleted(isCompleted);
        if (isCompleted){
            writeCacheInfo();
        }
    }

    /**
     * The write is queued on a worker with the current port stamped into info. That stored port is
     * what later triggers a playlist rewrite if the proxy restarts on another port.
     */
    private void writeCacheInfo() {
        if (operateType == VideoDownloadTask.OPERATE_TYPE.WRITED) {
            return;
        }
        LocalProxyThreadUtils.submitRunnableTask(new Runnable() {
            @Override
            public void run() {
                info.setPort(config.getPort());
                Ilog.i(TAG, "writeProxyCacheInfo : " + info);
                LocalProxyUtils.writeProxyCacheInfo(info, cacheDir);
            }
        });

        // Later writes are suppressed only after a complete record has been queued from the
        // DEFAULT state.
        if (operateType == VideoDownloadTask.OPERATE_TYPE.DEFAULT && info.getIsCompleted()) {
            operateType = VideoDownloadTask.OPERATE_TYPE.WRITED;
        }
    }

    /**
     * Blocks the calling thread until one of the callbacks counts the latch down. Success means
     * the AES-decoded file was written, converted by mp42ts into seg_converter<index>.mp4 beside
     * it, and then deleted. Any failure path marks the segment FAIL.
     */
    synchronized public void downloadFile(IMIMeta meta, File outputFile) {
       final CountDownLatch latch = new CountDownLatch(1);
       int curTsIndex = meta.getIndex();
       File converterFile = new File(outputFile.getParent(), "seg_converter"+ curTsIndex + ".mp4");
       IMIVideoCloudApi.getInstance().downloadCloudFile(meta.getProductKey(), IMIVideoCloudApi.TYPE_META, meta.getVideoPath(), meta.getBucket(), new ILCallback<DownloadUrlBean>() {
            @Override
            public void onSuccess(DownloadUrlBean downloadUrlBean) {
                Ilog.i(TAG, " downloadFile onSuccess: " + downloadUrlBean.toString());
                String url = downloadUrlBean.getDownloadUrl();
                InputStream fis   = null;
                HttpURLConnection conn = null;
                try {
                    // Follows up to three redirects. The final response must be exactly 200, and
                    // any other code, including other 2xx values, counts as a failure.
                    conn = openConnectionFollowRedirects(url);
                    int res = conn.getResponseCode();
                    if(res == 200){
                        fis = conn.getInputStream();
                        LocalProxyUtils.saveFileAES(fis, meta.getVideoKey(), outputFile);
                        if (outputFile.exists()) {
                            // The latch is released from the FFmpeg listener, so the wait below
                            // spans the conversion and not just the download.
                            IMICloudVideoUtils.mp42ts(outputFile, converterFile, new RxFFmpegInvoke.IFFmpegListener() {
                                @Override
                                public void onFinish() {
                                    if (outputFile.exists()) {
                                        boolean delete = outputFile.delete();
                                        Ilog.i(TAG, "mp42ts  onFinish delete ret " + delete);
                                    }
                                    meta.setDownloadState("FINISH");
                                    latch.countDown();
                                }

                                @Override
                                public void onProgress(int progress, long progressTime) {
                                    Ilog.i(TAG, "mp42ts onProgress: progressTime " + progressTime + " progress " + progress);
                                }

                                @Override
                                public void onCancel() {
                                    meta.setDownloadState("FAIL");
                                    latch.countDown();
                                    Ilog.i(TAG, "mp42ts onCancel: ");
                                }

                                @Override
                                public void onError(String message) {
                                    meta.setDownloadState("FAIL");
                                    latch.countDown();
                                    Ilog.i(TAG, "mp42ts onError: message " + message);
                                }
                            });
                        } else {
                            latch.countDown();
                            handleError(new Exception("mp42ts -> inputMp4 not found "));
                        }
                    } else {
                        // release the waiting caller on an unexpected response
                        meta.setDownloadState("FAIL");
                        latch.countDown();
                    }
                } catch (Exception e) {
                    meta.setDownloadState("FAIL");
                    handleError(e);
                    latch.countDown();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    LocalProxyUtils.close(fis);
                }
            }

            @Override
            public void onFailed(ILException e) {
                meta.setDownloadState("FAIL");
                latch.countDown();
                handleError(new Exception(e.getMessage()));
            }
        });
        // shutdownNow from pauseDownload interrupts pool threads waiting here. The interrupt flag
        // is restored so the job can see it.
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Ilog.e(TAG, "InterruptedException downloadFile: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * currentTs is an int, so this resolves to the seekToDownload(int, listener) overload and
     * restarts from the cached segment.
     */
    @Override
    public void startDownload(IDownloadTaskListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onTaskStart(info.getUrl());
        }
        proxyReady = false;
        Log.i(TAG, "startDownload mCurTs=" + currentTs);
        seekToDownload(currentTs,this.listener);
    }

    /**
     * Divides curPosition by 1000 before the segment lookup, for example 45000 becomes 45. It
     * adopts totalDuration only when it is nonzero and differs.
     */
    @Override
    public void seekToDownload(long curPosition, long totalDuration) {
        pauseDownload();
        Ilog.i(TAG, "seekToDownload curPosition=" + curPosition + ", totalDuration=" + totalDuration + ", " + this.duration);
        if (this.duration != totalDuration && totalDuration != 0) {
            this.duration = totalDuration;
        }
        seekToDownload(this.cloudVideo.getTsIndex(curPosition/1000),listener);
    }
    @Override
    public void seekToDownload(long curPosition, IDownloadTaskListener listener) {
    }
    @Override
    public void seekToDownload(float percent) {
        seekToDownload(percent,listener);
    }

    /**
     * Negative percents clamp to 0. For example, 25% of a duration of 200 gives position 50, which
     * is then mapped to a segment index.
     */
    @Override
    public void seekToDownload(float percent, IDownloadTaskListener listener) {
        pauseDownload();
        if (percent < 0) {
            percent = 0;
        }
        long curPosition = (long) ((percent * 1f / 100f) * duration);
        Ilog.i(TAG, "seekToDownload curPosition=" + curPosition);
        seekToDownload(this.cloudVideo.getTsIndex(curPosition),listener);
    }

    /**
     * Stops queued and running segment jobs, then records completion if all segment files already
     * exist.
     */
    @Override
    public void pauseDownload() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            notifyTaskPaused();
        }
        updateCompletedState();
    }

    @Override
    public void resumeDownload() {
        Log.i(TAG, " resumeDownload, curTs=" + currentTs);
        seekToDownload(currentTs,listener);
    }

    /**
     * Same as pauseDownload, followed by a cache size check against the configured limit.
     */
    @Override
    public void stopDownload() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            notifyTaskPaused();
        }
        updateCompletedState();
        StorageManager.getInstance().checkCacheFile(cacheDir, config.getCacheSize());
    }

    /**
     * The playlist is written to temp.m3u8 and then renamed over proxy.m3u8, all under lock. Each
     * segment line is preceded by a discontinuity tag and points at the local proxy URL.
     */
    private void writeM3u8File() throws IOException {
        synchronized (lock) {
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            File tempFile = new File(cacheDir, "temp.m3u8");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            BufferedWriter proxyWriter = new BufferedWriter(new FileWriter(tempFile, false));
            proxyWriter.write("#EXTM3U\n");
            proxyWriter.write("#EXT-X-VERSION:" + cloudVideo.getVersion() + "\n");
            proxyWriter.write("#EXT-X-MEDIA-SEQUENCE:" + cloudVideo.getSequence() + "\n");
            proxyWriter.write("#EXT-X-TARGETDURATION:" + cloudVideo.getTargetDuration() + "\n");
            for (IMIMeta ts : tsList) {
                proxyWriter.write("#EXT-X-DISCONTINUITY\n");
                proxyWriter.write("#EXTINF:" + ts.getDuration() + ",\n");
                proxyWriter.write(ts.getProxyUrl(config.getHost(), config.getPort(), cacheKey));
                proxyWriter.newLine();
            }
            proxyWriter.write("#EXT-X-ENDLIST");
            proxyWriter.flush();
            proxyWriter.close();

            File absoluteFile = new File(cacheDir, "proxy.m3u8");
            if (absoluteFile.exists()) {
                absoluteFile.delete();
            }
            tempFile.renameTo(absoluteFile);
        }
    }

    /**
     * The presence of the getIndexName file in cacheDir decides whether to download. A segment
     * already on disk costs no network but is still counted and reported.
     */
    private void downloadTsSegment(IMIMeta ts, File segFile, File converterFile, String segName) {
        boolean needDownload =  !converterFile.exists();

        Ilog.i(TAG, "downloadTsTask: "
                + "tsFile " + segFile.length()
                +"  needDownload " + needDownload
                + "  converterFile exists "+ converterFile.exists()
                + " ts.getDownloadState() " + ts.getDownloadState() +" mIndex " + ts.getIndex());
        if (needDownload) {
            downloadFile(ts, segFile);
        }
        if (converterFile.exists()) {
          ts.setName(converterFile.getName());
          ts.setTsSize(converterFile.length());
          // Counts the segment and recomputes progress only when its file exists after the
          // attempt, so failed segments do not advance currentTs.
          currentTs++;
          updateProgress();
        }
    }

    /**
     * A completed cache skips downloading and only prepares the proxy on a worker. Otherwise
     * earlier jobs are cancelled, currentTs jumps to ts, and a fresh pool is built for segments ts
     * through totalTs - 1.
     */
    @Override
    public void seekToDownload(int ts, IDownloadTaskListener listener) {
        if (info.getIsCompleted()) {
            Log.i(TAG, "seekToDownload local file.");
            runPrepareAsync();
            return;
        }
        cancelDownloadTasks();

        currentTs = ts;
        Log.i(TAG, "seekToDownload curDownloadTs = " + ts);

        // Five fixed threads share an unbounded queue. Segment jobs can run in parallel but
        // serialize inside the synchronized downloadFile.
        executor = new ThreadPoolExecutor(5, 5, 0,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());

        // Queueing stops as soon as the pool is shut down, for example by a concurrent
        // pauseDownload.
        for (int i = ts; i < totalTs && !executor.isShutdown(); i++) {
            final IMIMeta tsMeta = tsList.get(i);
            final String segName = SEG_PREFIX + i + ".mp4";
            final File segFile = new File(cacheDir, segName);
            final File proxyFile = new File(cacheDir, tsMeta.getIndexName());
            final File downloadFile = new File(cacheDir + "/Download", tsMeta.getIndexName());

            Log.i(TAG, "seekToDownload: download "+downloadFile.getAbsolutePath());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    //  check m3u8 file
                    Log.i(TAG, "seekToDownload: mConfig.getPort() != " + config.getPort() + "  mInfo.getPort()  " + info.getPort());
                    try {
                        // Each job rechecks the playlist, so whichever job runs first creates it
                        // or refreshes it after a port change before any segment is fetched.
                        if (!hasProxyPlaylist()){
                            writeM3u8File();
                            notifyProxyReady();
                        }else {
                            if (config.getPort() != info.getPort()) {
                                writeM3u8File();
                            }
                            notifyProxyReady();
                        }
                        downloadTsSegment(tsMeta, segFile, proxyFile, segName);
                    } catch (Exception e) {
                        Ilog.w(TAG, " download failed, exception=" + e);
                        e.printStackTrace();
                    }

                }
            });
        }
        Log.i(TAG, "seekToDownload: notifyCacheFinished");
        // Called right after queueing, so this only reports finished if every segment was already
        // on disk.
        notifyCacheFinished(totalSize);
    }
    /**
     * Requires a listener, and rechecks the files before reporting, then trims the cache to the
     * configured size.
     */
    private void notifyCacheFinished(long length) {
        if (listener != null) {
           updateCompletedState();
           if (info.getIsCompleted()) {
               Log.i(TAG, "CacheFinished notifyCacheFinished: size " + length);
               listener.onTaskFinished(length);
               StorageManager.getInstance().checkCacheFile(cacheDir, config.getCacheSize());
            }
        }
    }

    /**
     * Records the segment's state and persists the whole cloud video description to cacheDir.
     */
    private void updateDownloadState(IMIMeta meta, String status) {
        meta.setDownloadState(status);
        IMICloudVideoUtils.writeIMICloudVideo(cloudVideo, cacheDir);
    }

    private HttpURLConnection openConnectionFollowRedirects(String url) throws Exception {
        int redirectCount = 0;
        boolean shouldRedirect;
        HttpURLConnection conn;

        do {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(config.getConnTimeOut());
            conn.setReadTimeout(config.getReadTimeOut());

            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // Reading the response code sends the request. For a redirect, the Location header is
            // resolved against the current URL, so relative targets work.
            final int responseCode = conn.getResponseCode();
            shouldRedirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER;

            if (shouldRedirect) {
                redirectCount++;
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                url = new URL(new URL(url), location).toString();
            }

            // The count is raised before this check, so the fourth redirect response throws
            // instead of being followed.
            if (redirectCount > MAX_REDIRECTS) {
                throw new Exception("Too many redirects: " + redirectCount);
            }
        } while (shouldRedirect);

        return conn;
    }


    /**
     * The cache is trimmed first on every error. SocketTimeoutException is a subclass of
     * InterruptedIOException, so timeouts resume from currentTs, while other interruptions pause
     * the task and save info.
     */
    private void handleError(Exception e) {
        StorageManager.getInstance().checkCacheFile(cacheDir, config.getCacheSize() );
        if ((e instanceof InterruptedException) || e instanceof InterruptedIOException) {
            if (e instanceof SocketTimeoutException) {
                Ilog.w(TAG, "VideoDownloadTask notifyFailed: " + e);
                resumeDownload();
            } else {
                pauseDownload();
                writeCacheInfo();
            }
        } else if (e instanceof MalformedURLException) {
            // A malformed URL is only logged, using the text after "no protocol: ", and the
            // listener is not told.
            if (e.toString().contains("no protocol: ")) {
                String msg = e.toString().substring(e.toString().indexOf("no protocol: ") + "no protocol: ".length());
                Ilog.w(TAG, msg + " not existed.");
            }
        } else {
            // Any other exception is passed to the listener as a task failure.
            if (listener != null) {
                listener.onTaskFailed(e);
            }
        }
    }


}
