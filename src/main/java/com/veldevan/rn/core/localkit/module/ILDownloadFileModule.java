/*
 * Gives React Native two download routes that report to JS through a DownloadCallbackListener
 * bound to the given event name. downloadToPath fetches a URL into a folder under the app disk
 * cache dir with ILCommDownloadManager. downloadImiCloudVideo starts a segmented cloud-video task
 * on the VideoDownloadSessionManager singleton, and ImiCloudDownloadListener then joins the
 * segments with FFmpeg into concat.mp4. In both routes an existing target file is reported as done
 * without downloading unless isRepeat is true. The fields manager and mTaskItem keep only the
 * latest download of each kind, so that onCatalystInstanceDestroy can cancel it.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.sdk.download.DownloadConfiguration;
import com.veldevan.link.sdk.download.ILCommDownloadManager;
import com.veldevan.link.sdk.download.down.RxFileDownloadManager;
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.veldevan.rn.R;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import rn.local.download.DownloadCallbackListener;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * @Description 下载文件 内部会根据名称缓存和根据 isRepeat 重新下载
 */
public class ILDownloadFileModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIDownloadFileModule";
    public static final String MAP_KEY_ISREPEAT = "isRepeat";
    public static final String MAP_KEY_SHOW_NOTIFICATION = "showNotification";
    public String eventName;

    public ILDownloadFileModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Latest cloud-video task. Each call overwrites it, and onCatalystInstanceDestroy stops it.
     */
    public VideoTaskItem mTaskItem;
    public static final String PROP_DEVICE_ID = "deviceId";
    public static final String PROP_PRODUCT_KEY = "productKey";
    public static final String PROP_START_TIME_KEY = "startTime";
    public static final String PROP_END_TIME_KEY = "endTime";
    public static final String PROP_THUMBKEY_KEY = "thumbKey";
    public static final String PROP_THUMBPATH_KEY = "thumbPath";
    public static final String PROP_TOKEN_KEY = "token";
    public static final String PROP_SESSION_ID_KEY = "sessionId";
    public static final String PROP_INTELLIGENTTYPELIST_KEY = "intelligentTypeList";
    public static final String PROP_LIMIT_KEY = "limit";

    /**
     * Latest URL download. Each downloadToPath call replaces it without cancelling the earlier
     * one, so only the newest can be cancelled on destroy.
     */
    public ILCommDownloadManager manager;

    /**
     * @param params         token,productKey,deviceId,startTime,endTime,sessionId,limit,intelligentTypeList
     * @param manager         isRepeat,showNotification
     */
    @ReactMethod
    public void downloadImiCloudVideo(String eventName, ReadableMap params, String path, String fileName, ReadableMap manager) {

        // Without a context or an activity the call returns without notifying the listener, so JS
        // receives no event. The activity is needed to find the cache dir.
        if (getReactApplicationContext() == null) {
            return;
        }
        if (getCurrentActivity() == null) {
            return;
        }
        // Both options default to false when their keys are absent from the options map.
        boolean isRepeat = false;
        if (manager.hasKey(MAP_KEY_ISREPEAT)) {
            isRepeat = manager.getBoolean(MAP_KEY_ISREPEAT);
        }
        boolean showNotification = false;
        if (manager.hasKey(MAP_KEY_SHOW_NOTIFICATION)) {
            showNotification = manager.getBoolean(MAP_KEY_SHOW_NOTIFICATION);
        }
        String hostPath = ILFileUtils.getDiskCacheDir(getCurrentActivity());
        DownloadCallbackListener onDownloadListener = new DownloadCallbackListener(eventName, getReactApplicationContext());
        // hostPath and path are joined by plain string concatenation with no separator added, so
        // path has to bring its own leading separator.
        boolean exist = ILFileUtils.fileExists(hostPath + path, fileName);

        Ilog.d(getName(), "downloadToPath  isRepeat " + isRepeat + "  showNotification " + showNotification + " hostPath " + hostPath + " path " + path + "fileName" + fileName + "  exist：" + exist);
        // A cached file skips the server request entirely and is reported as done at once.
        if (!isRepeat && exist) {
            onDownloadListener.done(new File(hostPath + path, fileName));
            return;
        }
        String deviceId = params.getString(PROP_DEVICE_ID);
        String productKey = params.getString(PROP_PRODUCT_KEY);
        String startTime = params.getString(PROP_START_TIME_KEY);
        String endTime = params.getString(PROP_END_TIME_KEY);
        String token = params.getString(PROP_TOKEN_KEY);
        String sessionId = params.getString(PROP_SESSION_ID_KEY);
        ArrayList<Object> intelligentTypeListTemp = null;
        // When getArray yields null, the map entry below stays null. An empty list is replaced by
        // a new empty ArrayList.
        if (params.getArray(PROP_INTELLIGENTTYPELIST_KEY) != null) {
            intelligentTypeListTemp = params.getArray(PROP_INTELLIGENTTYPELIST_KEY).toArrayList();
            if (intelligentTypeListTemp.isEmpty()) {
                intelligentTypeListTemp = new ArrayList<>();
            }
        }
        ArrayList<Object> finalIntelligentTypeList = intelligentTypeListTemp;

        // Missing identifiers end the call with only a log warning, and no callback reaches JS.
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(deviceId)) {
            Log.w(getName(), " productKey || sessionId || deviceId null");
            return;
        }
        if (startTime != null && endTime != null) {
            // An absent limit and a limit of 0 both become 20. For example, limit 5 stays 5.
            int limit = params.hasKey(PROP_LIMIT_KEY) ? params.getInt(PROP_LIMIT_KEY) : 0;
            if (limit == 0) {
                limit = 20;
            }
            int finalLimit = limit;
            HashMap<String, Object> map = new HashMap<>();
            map.put(PROP_PRODUCT_KEY, productKey);
            map.put(PROP_DEVICE_ID, deviceId);
            // The times arrive as strings and are parsed to long here. A non-numeric value throws
            // NumberFormatException.
            map.put(PROP_START_TIME_KEY, Long.parseLong(startTime));
            map.put(PROP_END_TIME_KEY, Long.parseLong(endTime));
            map.put(PROP_TOKEN_KEY, token);
            map.put(PROP_LIMIT_KEY, finalLimit);
            map.put(PROP_SESSION_ID_KEY, sessionId);
            map.put(PROP_INTELLIGENTTYPELIST_KEY, finalIntelligentTypeList);
            // The URL built from deviceId and sessionId is the task's identity.
            // ImiCloudDownloadListener filters events by it, and its MD5 names the segment folder
            // read in concatSegments.
            String url = MessageFormat.format("https://local/video/{0}/{1}.imisv", deviceId, sessionId);
            mTaskItem = new VideoTaskItem(url, map, 1);
            mTaskItem.setInputData(map);
            // mkdir creates only the last directory level, and its result is not checked.
            File cacheDir = StorageUtils.getVideoCacheDir(getReactApplicationContext().getApplicationContext());
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            ImiCloudDownloadListener imiCloudDownloadListener = new ImiCloudDownloadListener(onDownloadListener, url);
            // The session manager holds one global listener, so setting it here cuts off events to
            // the listener of any earlier cloud download.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(imiCloudDownloadListener);
            VideoDownloadSessionManager.getInstance().startDownload(mTaskItem, null);

            return;
        }
        // Reached only when startTime or endTime is null. As with the other early exits, no
        // callback fires.
        Log.w(getName(), " startTime || endTime  null");
    }

    /**
     * @param path           :沙盒路径，下载的会是 path + name
     * @param fileDownLoader isRepeat,showNotification
     */
    @ReactMethod
    public void downloadToPath(String eventName, String url, String path, String name, ReadableMap fileDownLoader) {
        if (getReactApplicationContext() == null) {
            return;
        }
        if (getCurrentActivity() == null) {
            return;
        }
        this.eventName = eventName;

        boolean isRepeat = false;
        if (fileDownLoader.hasKey(MAP_KEY_ISREPEAT)) {
            isRepeat = fileDownLoader.getBoolean(MAP_KEY_ISREPEAT);
        }

        boolean showNotification = false;
        if (fileDownLoader.hasKey(MAP_KEY_SHOW_NOTIFICATION)) {
            showNotification = fileDownLoader.getBoolean(MAP_KEY_SHOW_NOTIFICATION);
        }

        String hostPath = ILFileUtils.getDiskCacheDir(getCurrentActivity());
        String folder = hostPath + path;
        // A path that already contains hostPath is used as the folder itself, e.g. hostPath
        // "/d/cache" with path "/d/cache/audio". Otherwise path is appended, so "/audio" gives
        // "/d/cache/audio". The containment check below still bounds both forms.
        if (path.contains(hostPath)) {
            //path: -> xx/files/xx.pcm
            folder = path;
        }


        DownloadCallbackListener onDownloadListener = new DownloadCallbackListener(eventName, getReactApplicationContext());
        // The target is resolved canonically before any file access. A name like "../../x" that
        // escapes hostPath ends the call with an error event and no download.
        if (!isWithinDir(hostPath, new File(folder, name))) {
            Ilog.e(getName(), "downloadToPath target outside of " + hostPath + " path " + path + " fileName " + name);
            onDownloadListener.error(new Exception("invalid download path"));
            return;
        }
        boolean exist = ILFileUtils.fileExists(folder, name);
        Ilog.d(getName(), "downloadToPath  isRepeat " + isRepeat + "  showNotification " + showNotification + " hostPath " + hostPath + " path " + path + "fileName" + name + "  exist：" + exist);
        // The same cache rule as the cloud route applies: an existing file is reported as done
        // unless isRepeat is set.
        if (!isRepeat && exist) {
            onDownloadListener.done(new File(folder, name));
            return;
        }

        //HttpManager 实现
        RxFileDownloadManager httpManager = new RxFileDownloadManager(folder);
        DownloadConfiguration configuration = new DownloadConfiguration()
                //设置下载日志可见
                .setEnableLog(true)
                //设置httpManager实现类
                .setHttpManager(httpManager)
                //设置是否显示通知
                .setShowNotification(showNotification)
                //设置下载监听器
                .setOnDownloadListener(onDownloadListener);

        // The builder chain must end with download(), which starts the transfer using the
        // configuration above, including its listener.
        this.manager = new ILCommDownloadManager();
        manager
                // 设置文件名
                .setFileName(name)
                // 设置下载配置
                .setConfiguration(configuration)
                // 设置包名
                .setAuthorities(getCurrentActivity().getPackageName())
                // 设置根目录
                .setDownloadPath(hostPath)
                // 设置下载地址
                .setDownloadUrl(url)
                // 设置图标
                .setSmallIcon(R.drawable.pic_logo)
                .download();

    }

    /**
     * Returns true only when the canonical target is hostPath itself or lies beneath it. The base
     * gets a trailing separator before the prefix test, so "/a/cache" does not accept
     * "/a/cache2/f". Canonical resolution removes ".." and symlinks, and an IOException returns
     * false, so a path that cannot be resolved is refused.
     */
    private static boolean isWithinDir(String baseDir, File target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String resolved = target.getCanonicalPath();
            return resolved.equals(base) || resolved.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Tears down only the most recent download of each kind.
        super.onCatalystInstanceDestroy();
        Log.d(getName(), "IMIRnRuntimeManager onCatalystInstanceDestroy: ");
        if (this.manager != null) {
            this.manager.cancel();
        }
        if (mTaskItem != null) {
            // The global listener is cleared before the task stops, so events raised by stopping
            // never reach the JS callback of a bridge being torn down.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            VideoDownloadSessionManager.getInstance().stopDownloadTask(mTaskItem);
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


    /**
     * Adapts the session manager's events to one DownloadCallbackListener. Error and success calls
     * apply only to this instance's url, and both detach the global listener so later tasks do not
     * report into this callback.
     */
    public static class ImiCloudDownloadListener implements IDownloadListener {
        public final DownloadCallbackListener callback;
        /** The global listener hears every task; only this download's events reach callback. */
        public final String url;
        /**
         * Ensures at most one success per start. onDownloadStart for this url resets it, and
         * onDownloadSuccess sets it before concatenation begins.
         */
        public boolean successNotified = false;

        public ImiCloudDownloadListener(DownloadCallbackListener callback, String url) {
            this.callback = callback;
            this.url = url;
        }

        @Override
        public void onDownloadDefault(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "onDownloadDefault: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadError(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "  onDownloadError: " + taskItem.getUrl());
            // The event is logged before the url filter, so errors of other tasks still appear in
            // the log.
            if (!url.equals(taskItem.getUrl())) {
                return;
            }
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            callback.error(new Exception("onDownloadError"));
        }

        @Override
        public void onDownloadPause(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "  onDownloadPause: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadPending(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "onDownloadPending: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadPrepare(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "onDownloadPrepare: " + taskItem.getUrl());

        }

        @Override
        public void onDownloadProgress(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "onDownloadProgress: " + taskItem.toString());
            if (!url.equals(taskItem.getUrl())) {
                return;
            }
            // The total is fixed at 100 and the percent is cast to int, which drops the fraction:
            // 42.7 is reported as 42.
            callback.downloading(100, (int) taskItem.getPercent());
        }


        @Override
        public void onDownloadProxyForbidden(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "  onDownloadForbidden: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadProxyReady(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "onDownloadProxyReady: " + taskItem.getProxyUrl());
        }

        @Override
        public void onDownloadSpeed(VideoTaskItem taskItem) {

        }

        @Override
        public void onDownloadStart(VideoTaskItem taskItem) {
            Ilog.d(getLogTag(), "onDownloadStart: " + taskItem.getUrl());
            if (!url.equals(taskItem.getUrl())) {
                return;
            }
            successNotified = false;
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem taskItem) {
            if (!url.equals(taskItem.getUrl())) {
                return;
            }
            // A repeated success event for the same url is logged and dropped, so concatenation
            // and done() run once per start.
            if (successNotified) {
                Ilog.e(getLogTag(), " 已经回调了下载完成");
                return;
            }
            successNotified = true;

            Ilog.d(getLogTag(), "  onDownloadSuccess: " + taskItem.getUrl());
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            // Joining the segments can take long, so it runs on the pool and not on the session
            // manager's event thread.
            ILThreadPool.DefaultThreadPool.getInstance().submit(() -> concatSegments(taskItem));

        }

        private void concatSegments(VideoTaskItem taskItem) {
            // The segment folder is named by the MD5 of the task URL under the manager's cache
            // path, the same URL built in downloadImiCloudVideo.
            String name = LocalProxyUtils.computeMD5(taskItem.getUrl());
            String cacheFilePath = VideoDownloadSessionManager.getInstance().getCacheFilePath();
            File file = new File(cacheFilePath, name);
            // listFiles returns null when the folder is missing or is not a directory, and
            // requireNonNull then throws on the pool thread instead of calling callback.error.
            List<File> videoFileList = Arrays.asList(Objects.requireNonNull(file.listFiles(this::isSegmentFile)));
            // Names are compared as plain strings. This order is the order in which FFmpeg joins
            // the segments.
            Collections.sort(videoFileList, (t0, t1) -> t0.getName().compareTo(t1.getName()));
            Ilog.i(getLogTag(), "onDownloadSuccess videoFileList size " + videoFileList.size());
            // With no matching segments there is nothing to join, so an error is reported and
            // FFmpeg never runs.
            if (videoFileList.size() == 0) {
                Ilog.e(getLogTag(), "未找到合成视频文件");
                callback.error(new Exception("未找到合成视频文件"));
                return;
            }
            File concatOutFile = new File(file, "concat.mp4");
            // Any concat.mp4 left from an earlier run is removed first, so FFmpeg writes a new
            // output. The delete result is only logged.
            boolean delete = concatOutFile.delete();
            Ilog.i(getLogTag(), "onDownloadSuccess concatOutFile.exists()   " + concatOutFile.exists() + " cacheFilePath.length() > 0 " + (cacheFilePath.length() > 0) + "  concatOutFile.delete(); " + delete);

            String[] commands = RxFFmpegCommandSupport.concatMP4(videoFileList, file, concatOutFile, true);

            // Each FFmpeg outcome maps to one callback: finish gives done with concat.mp4, cancel
            // gives cancel, and error passes FFmpeg's message on as an Exception. Progress is only
            // logged.
            RxFFmpegInvoke.getInstance().runCommand(commands, new RxFFmpegInvoke.IFFmpegListener() {
                @Override
                public void onFinish() {
                    Ilog.d(getLogTag(), " concatMP4 onFinish  ");
                    callback.done(concatOutFile);
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    Ilog.i(getLogTag(), " concatMP4  onProgress  progress  " + progress + " progressTime " + progressTime);
                }

                @Override
                public void onCancel() {
                    Ilog.i(getLogTag(), " concatMP4  onCancel  ");
                    callback.cancel();
                }

                @Override
                public void onError(String message) {
                    Ilog.i(getLogTag(), " concatMP4  onError  " + message);
                    callback.error(new Exception(message));
                }

            });
        }

        private boolean isSegmentFile(File pathname) {
            Ilog.i(getLogTag(), "onDownloadSuccess listFiles" + pathname);
            // A name counts as a segment when it contains "seg_converter" anywhere, not only as a
            // prefix.
            return pathname.getName().contains("seg_converter");
        }

        private String getLogTag() {
            return "VideoDownloadListener";
        }
    }
}
