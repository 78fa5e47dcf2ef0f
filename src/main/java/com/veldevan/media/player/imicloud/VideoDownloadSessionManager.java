/*
 * Requests are keyed by the task item's URL. pendingInfo holds a per-call token while the segment
 * list is fetched, and tasks holds the running download, so one URL has at most one entry in
 * either map. Both maps are checked and changed under the tasks lock. A callback acts only if its
 * own token is still pending, which lets stopDownloadTask cancel a fetch already in flight.
 * initConfig must come before startDownload. Each state is written to the item at once and
 * delivered to the listener later on the main thread.
 */
package com.veldevan.media.player.imicloud;

import android.os.Handler;
import android.os.Looper;

import com.fentaria.loglib.Ilog;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.VideoCacheException;
import com.veldevan.media.player.imicloud.cache.download.ImiCloudVideoDownloadTaskV2;
import com.veldevan.media.player.imicloud.cache.download.VideoDownloadTask;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.imicloud.imicloudutils.IMICloudVideoUtils;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener;
import com.veldevan.media.player.imicloud.cache.listener.impl.IDiyVideoInfoCallback;
import com.veldevan.media.player.imicloud.cache.listener.impl.ImiCloudVideoDownloadTaskListener;
import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskState;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads cloud storage sessions: the session's segment list is asked of the cloud (or read
 * back from an earlier run), then an {@link ImiCloudVideoDownloadTaskV2} fetches and converts the
 * segments into the session's cache folder. Task events reach the global listener on the main
 * thread, with the task item carrying the state.
 */
public class VideoDownloadSessionManager {
    private static final String TAG = "VideoDownloadSessionManager";
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile VideoDownloadSessionManager instance;

    private LocalProxyConfig config;
    private volatile IDownloadListener globalListener;
    /**
     * Running downloads by URL. An entry is added when the task starts and removed on finish,
     * failure or stop.
     */
    private final Map<String, VideoDownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Maps a URL to the token of the startDownload call still waiting for segment info. Tokens are
     * compared by identity only.
     */
    private final Map<String, Object> pendingInfo = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VideoDownloadSessionManager() {
    }

    public static VideoDownloadSessionManager getInstance() {
        if (instance == null) {
            synchronized (VideoDownloadSessionManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The config gives the cache root and is handed to every task this manager starts.
     */
    public void initConfig(LocalProxyConfig config) {
        this.config = config;
    }

    /**
     * The listener is read on the main thread at each delivery; while it is null, events are
     * dropped.
     */
    public void setGlobalDownloadListener(IDownloadListener listener) {
        this.globalListener = listener;
    }

    /**
     * Root folder of the cache; each session's files are in the folder named by the MD5 of its
     * address.
     */
    public String getCacheFilePath() {
        return config == null ? "" : config.getCacheRoot().getAbsolutePath();
    }

    public void startDownload(VideoTaskItem taskItem, HashMap<String, String> headers) {
        if (taskItem == null) {
            return;
        }
        if (config == null) {
            taskItem.setError(new IllegalStateException("initConfig must be called first"));
            notifyState(taskItem, VideoTaskState.ERROR);
            return;
        }
        final Object token = new Object();
        synchronized (tasks) {
            // When two calls for one URL come close together, the first puts its token and the
            // second finds it and returns without any notification. A URL still in tasks is
            // refused the same way until it finishes, fails or is stopped.
            if (tasks.containsKey(taskItem.getUrl()) || pendingInfo.putIfAbsent(taskItem.getUrl(), token) != null) {
                Ilog.i(TAG, "startDownload: already running " + taskItem.getUrl());
                return;
            }
        }
        // PREPARE is sent before any disk or network work, so the listener hears it even when the
        // request fails later.
        notifyState(taskItem, VideoTaskState.PREPARE);
        File cacheDir = new File(config.getCacheRoot(), LocalProxyUtils.computeMD5(taskItem.getUrl()));
        VideoCacheInfo cacheInfo = LocalProxyUtils.readProxyCacheInfo(cacheDir);
        if (cacheInfo == null) {
            // When nothing was saved for the URL, a fresh VideoCacheInfo is used.
            cacheInfo = new VideoCacheInfo(taskItem.getUrl());
        }
        // A session downloaded before keeps its segment list and states in its folder.
        IMICloudVideo cached = IMICloudVideoUtils.readIMICloudVideo(cacheDir);
        // An empty saved list counts as no list, and the cloud is asked again.
        if (cached != null && !cached.getTsList().isEmpty()) {
            synchronized (tasks) {
                // remove with the token fails if stopDownloadTask or a newer call has replaced the
                // entry meanwhile; no task starts then. Example: start with token A, stop, start
                // again with token B. A's callback finds B and does nothing, while B's callback
                // starts the task.
                if (pendingInfo.remove(taskItem.getUrl(), token)) {
                    startTask(taskItem, cacheInfo, cached, headers);
                }
            }
            return;
        }
        try {
            IMICloudVideoUtils.parseImiCloudVideoInfo(config, cacheInfo, taskItem.getInputData(), new IDiyVideoInfoCallback() {
                @Override
                public void onIMICloudVideoInfoSuccess(VideoCacheInfo videoCacheInfo, IMICloudVideo imiCloudVideo) {
                    // The list is saved before the task starts, so a later startDownload for this
                    // URL can skip the cloud request.
                    IMICloudVideoUtils.writeIMICloudVideo(imiCloudVideo, cacheDir);
                    synchronized (tasks) {
                        if (pendingInfo.remove(taskItem.getUrl(), token)) {
                            startTask(taskItem, videoCacheInfo, imiCloudVideo, headers);
                        }
                    }
                }

                @Override
                public void onIMICloudVideoInfoFailed(Throwable e) {
                    // A request stopped meanwhile no longer holds its token, so its failure is not
                    // reported on top of the STOP.
                    if (pendingInfo.remove(taskItem.getUrl(), token)) {
                        taskItem.setError(e);
                        notifyState(taskItem, VideoTaskState.ERROR);
                    }
                }
            });
        } catch (VideoCacheException e) {
            // A failure thrown by the parse call frees the URL so the download can be tried again.
            pendingInfo.remove(taskItem.getUrl(), token);
            taskItem.setError(e);
            notifyState(taskItem, VideoTaskState.ERROR);
        }
    }

    public void stopDownloadTask(VideoTaskItem taskItem) {
        if (taskItem == null) {
            return;
        }
        VideoDownloadTask task;
        synchronized (tasks) {
            // The pending fetch and the running task are both dropped under the lock, so a fetch
            // finishing later sees its token gone and starts nothing.
            pendingInfo.remove(taskItem.getUrl());
            task = tasks.remove(taskItem.getUrl());
        }
        if (task != null) {
            task.stopDownload();
        }
        // STOP is reported even when nothing was pending or running; the listener receives it as
        // onDownloadPause.
        notifyState(taskItem, VideoTaskState.STOP);
    }

    /**
     * Callers hold the tasks lock, so removing the pending token and the put below look like one
     * step to other callers.
     */
    private void startTask(VideoTaskItem taskItem, VideoCacheInfo cacheInfo, IMICloudVideo cloudVideo, HashMap<String, String> headers) {
        VideoDownloadTask task = new ImiCloudVideoDownloadTaskV2(config, cacheInfo, cloudVideo, headers);
        // The task is stored before startDownload, so a stop that arrives while the task is
        // starting can still reach it.
        tasks.put(taskItem.getUrl(), task);
        task.startDownload(new ImiCloudVideoDownloadTaskListener() {
            @Override
            public void onTaskStart(String taskUUID) {
                notifyState(taskItem, VideoTaskState.START);
            }

            @Override
            public void onLocalProxyReady(String localProxyUrl) {
                taskItem.setProxyUrl(localProxyUrl);
                notifyState(taskItem, VideoTaskState.PROXYREADY);
            }

            @Override
            public void onTaskProgress(float progress, long downloadSizeBytes, IMICloudVideo m3u8) {
                taskItem.setPercent(progress);
                taskItem.setDownloadSize(downloadSizeBytes);
                notifyState(taskItem, VideoTaskState.DOWNLOADING);
            }

            @Override
            public void onTaskSpeedChanged(float speed) {
                // The current state is kept and the call is flagged as a speed update, which goes
                // only to onDownloadSpeed. The speed value itself is not put on the item here.
                notifyState(taskItem, taskItem.getTaskState(), true);
            }

            @Override
            public void onTaskPaused() {
                notifyState(taskItem, VideoTaskState.PAUSE);
            }

            @Override
            public void onTaskFinished(long fileSize) {
                // Removing the entry lets the same URL be downloaded again; onTaskFailed does the
                // same.
                tasks.remove(taskItem.getUrl());
                // percent is forced to 100 whatever the last progress value was.
                taskItem.setPercent(100);
                taskItem.setDownloadSize(fileSize);
                notifyState(taskItem, VideoTaskState.SUCCESS);
            }

            @Override
            public void onTaskFailed(Throwable e) {
                tasks.remove(taskItem.getUrl());
                taskItem.setError(e);
                notifyState(taskItem, VideoTaskState.ERROR);
            }
        });
    }

    private void notifyState(VideoTaskItem taskItem, int state) {
        notifyState(taskItem, state, false);
    }

    private void notifyState(VideoTaskItem taskItem, int state, boolean speed) {
        // The state is set on the calling thread at once, while the listener runs later. By then
        // the shared item may already hold a newer state, but each post switches on the state it
        // was given.
        taskItem.setTaskState(state);
        mainHandler.post(() -> {
            // The listener is read at delivery, so one set or cleared after the post still decides
            // who is called.
            IDownloadListener listener = globalListener;
            if (listener == null) {
                return;
            }
            if (speed) {
                listener.onDownloadSpeed(taskItem);
                return;
            }
            switch (state) {
                case VideoTaskState.PENDING:
                    listener.onDownloadPending(taskItem);
                    break;
                case VideoTaskState.PREPARE:
                    listener.onDownloadPrepare(taskItem);
                    break;
                case VideoTaskState.START:
                    listener.onDownloadStart(taskItem);
                    break;
                case VideoTaskState.PROXYREADY:
                    listener.onDownloadProxyReady(taskItem);
                    break;
                case VideoTaskState.DOWNLOADING:
                    listener.onDownloadProgress(taskItem);
                    break;
                // PAUSE and STOP share onDownloadPause, and ERROR and ENOSPC share
                // onDownloadError.
                case VideoTaskState.PAUSE:
                case VideoTaskState.STOP:
                    listener.onDownloadPause(taskItem);
                    break;
                case VideoTaskState.ERROR:
                case VideoTaskState.ENOSPC:
                    listener.onDownloadError(taskItem);
                    break;
                case VideoTaskState.SUCCESS:
                    listener.onDownloadSuccess(taskItem);
                    break;
                // Any state not listed above goes to onDownloadDefault.
                default:
                    listener.onDownloadDefault(taskItem);
                    break;
            }
        });
    }
}
