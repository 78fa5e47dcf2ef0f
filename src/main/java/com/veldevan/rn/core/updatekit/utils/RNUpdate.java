/*
 * Keeps one React Native bundle per bundleTag up to date under BundlePaths.ROOT_DIR. startPlugin
 * first checks that project.json, an ACache entry for the tag and an unpacked
 * Android/index.android.bundle all exist. It then asks the server for version info and compares
 * the returned rnCode with the one stored in project.json. When an update is needed it downloads
 * the zip on a thread pool, unpacks it, writes project.json and records the zip path in ACache.
 * Outcomes reach the caller on the main thread through mHandler and onHandleListener, while
 * progress goes straight to onRNDownloadListener. mRunning, set by start and cleared by release,
 * gates every asynchronous step.
 */
package com.veldevan.rn.core.updatekit.utils;

import app.rn.bundle.BundlePaths;
import app.rn.download.BundleDownloader;
import app.rn.download.DownloadListener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.veldevan.link.utils.ApkUtil;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.bean.RNUpdateBean;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.fentaria.loglib.Ilog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.Objects;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-run state (listeners, bundle, server bean, downloader), so one instance serves one
 * startPlugin run at a time until release.
 */
public class RNUpdate {
    public static final String TAG = "RNUpdate";

    public static RNUpdate instance;
    public onHandleListener handleListener;
    public onRNDownloadListener downloadListener;

    /**
     * Set by start and used only to log elapsed milliseconds at each stage.
     */
    public long startTime;

    /**
     * Overwritten with the server error code when the version query fails and no usable local
     * bundle exists.
     */
    public int LOCAL_PLUGIN_NEED_UPDATA = 5021;

    /**
     * Volatile because network callbacks and pool threads read it after release may have cleared
     * it on another thread.
     */
    public volatile boolean mRunning;
    /**
     * Set by startPlugin; requestVersion2 and unzipBundle dereference it, so startPlugin must run
     * before either.
     */
    public RNBundle mRNBundle;

    /**
     * Assigned on a pool thread in startDownload and cancelled by release, hence volatile.
     */
    public volatile BundleDownloader mRNBundleDownloading;
    /**
     * Last progress snapshot reported by the downloader.
     */
    public RxDownloadInfo downloadInfo;
    /**
     * A single shared instance is posted with every HANDLE_COMPLETE_ERROR message and its fields
     * are read only when the message is handled, so a later error overwrites the fields seen by an
     * earlier pending message.
     */
    public RNUPDataException errorInfo = new RNUPDataException();


    public static final String JSON_PATH = "JsonPath";
    public static final String FUTURE_FILE_PATH = "FutureFilePath";
    public static final String ROOT_PATH = "RootPath";

    /**
     * Maps a path type to a location under ROOT_DIR, e.g. tag "cam" gives
     * ROOT_DIR/cam/project.json, ROOT_DIR/cam/ (trailing separator), ROOT_DIR/cam/default/cam.zip
     * or ROOT_DIR/cam/future/cam.zip; any other type returns null.
     */
    public static String getPath(String type, String bundleTag) {
        switch (type) {
            case JSON_PATH:
                return BundlePaths.ROOT_DIR + File.separator + bundleTag + File.separator + "project.json";
            case ROOT_PATH:
                return BundlePaths.ROOT_DIR + File.separator + bundleTag + File.separator;
            case DEFAULT_ZIP_PATH:
                return BundlePaths.ROOT_DIR + File.separator + bundleTag + File.separator + "default" + File.separator + bundleTag + ".zip";
            case FUTURE_FILE_PATH:
                return BundlePaths.ROOT_DIR + File.separator + bundleTag + File.separator + "future" + File.separator + bundleTag + ".zip";

            default:
                return null;
        }
    }

    /**
     * Returns false (no update needed) only when project.json exists, ACache holds a non-empty
     * path containing the tag, and index.android.bundle exists beside that zip location; any
     * missing piece returns true.
     */
    public boolean checkLocalFileNeedUpdate(Context context, String bundleTag) {
        String jsonPath = getPath(JSON_PATH, bundleTag);

        File json = new File(jsonPath);
        boolean localJsonFileExit = json.exists();
        String cacheFilePath = ACache.get(context).getAsString(bundleTag);
        // Without a usable cache entry the bundle is expected in the default slot, e.g.
        // ROOT_DIR/cam/default/Android/index.android.bundle; a cached ROOT_DIR/cam/future/cam.zip
        // redirects the check to the future directory.
        String bundleFilepath = new File(getPath(DEFAULT_ZIP_PATH, bundleTag)).getParent() + File.separator + "Android/index.android.bundle";
        if (!TextUtils.isEmpty(cacheFilePath) && !TextUtils.isEmpty(new File(cacheFilePath).getParent())) {
            bundleFilepath = new File(cacheFilePath).getParent() + File.separator + "Android/index.android.bundle";
        }
        File f = new File(bundleFilepath);
        boolean existBundle = f.exists();
        Log.d("RNUpdate", "checkLocalFileNeedUpdate: bundleFilepath " + bundleFilepath + " exists " + existBundle);
        // A substring test, so any cached path that contains the tag text counts as a match.
        boolean localUriPathMatchJsonPath = !TextUtils.isEmpty(cacheFilePath) && cacheFilePath.contains(bundleTag);

        return !(existBundle && localUriPathMatchJsonPath && localJsonFileExit);

    }

    /**
     * Resolves the bundle file the same way checkLocalFileNeedUpdate does but never checks that it
     * exists; it returns null only for a null bundle.
     */
    public static String getJSBundleFile(RNBundle pRNBundle) {
        if (pRNBundle == null) {
            return null;
        }
        final String bundleTag = pRNBundle.getBundleTagName();
        String cacheFilePath = ACache.get(BaseApp.getContext()).getAsString(bundleTag);
        String bundleFilePath = new File(getPath(DEFAULT_ZIP_PATH,bundleTag)).getParent() + File.separator + "Android/index.android.bundle";
        Log.d("RNUpdate", "getJSBundleFile: default  " + bundleFilePath + " cacheFilePath :" + cacheFilePath);

        if (!TextUtils.isEmpty(cacheFilePath) && !TextUtils.isEmpty(new File(cacheFilePath).getParent())) {
            bundleFilePath = new File(cacheFilePath).getParent() + File.separator + "Android/index.android.bundle";
        }
        Log.d("RNUpdate", "getJSBundleFile()#: return defaultFile : " + bundleFilePath);
        return bundleFilePath;
    }

    /**
     * Always invoked from mHandler, so both methods run on the main thread.
     */
    public interface onHandleListener {

        void onHandleComplete();

        void onHandleError(RNBundleStartException e);
    }

    /**
     * Called directly from download callbacks and downloadBundle rather than through mHandler, so
     * it runs on whichever thread raised the event.
     */
    public interface onRNDownloadListener {

        void onDownloading(long pTotal, long pProgress);

        void onError(String pMsg);

        void onDownloadComplete(String pZipPathPath);
    }

    /**
     * Moves unpacking onto the shared pool so the download callback thread is not blocked by
     * decompression.
     */
    public void handleZIP(final File fileZip,Context context) {
        Ilog.i(TAG, " handleZIP " + fileZip.getAbsolutePath());
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> unzipBundle(fileZip,context));
    }

    /**
     * Clears mRunning first so callbacks still in flight return early, then drops listeners and
     * pending handler messages before cancelling the download; an unzip task already submitted
     * still runs, but its message is removed or finds no listener.
     */
    public void release() {
        mRunning = false;
        Ilog.d(TAG, "release()#: mRNBundleDownloading" + mRNBundleDownloading);
        setOnRNDownloadListener(null);
        setOnHandleListener(null);
        mHandler.removeCallbacksAndMessages(null);
        if (mRNBundleDownloading != null) {
            mRNBundleDownloading.cancel();
            mRNBundleDownloading = null;
        }
    }

    /**
     * Always records the server bean first, so a later unzip writes this bean as project.json. A
     * download is needed when the local bundle is incomplete or the server rnCode is higher; in
     * that case the target slot directory (e.g. ROOT_DIR/cam/future) is wiped, and downloadBundle
     * recreates it.
     */
    private boolean checkNeedDownload(RNUpdateBean pBean, String bundleTag, File downSaveFile) {
        boolean need = false;
        File parent = downSaveFile.getParentFile();
        savePluginInfo(pBean);

        // A zip path with no parent directory is treated as needing a download without further
        // checks.
        if (parent == null) {
            return true;
        }
        if (!parent.exists()) {
            parent.mkdirs();
        }
        Log.d(TAG, " localTotalTime start checkNeedDownload " + (System.currentTimeMillis() - startTime));
        boolean checkLocal = checkLocalFileNeedUpdate(BaseApp.getContext(), bundleTag);
        Log.d(TAG, " localTotalTime start checkLocalFileNeedUpdate finish " + (System.currentTimeMillis() - startTime));

        boolean remoteNeedUpdate = needDownload(pBean.getRnCode(), bundleTag);
        Log.d(TAG, " localTotalTime start needDownload finish " + (System.currentTimeMillis() - startTime));

        if (checkLocal || remoteNeedUpdate) {
            need = true;
            boolean existsD = parent.exists();
            Log.i(TAG, "checkNeedDownload: existsD " + existsD);
            if (existsD) {
                ILFileUtils.deleteDir(parent.getAbsolutePath());
            }
        }
        return need;
    }

    /**
     * Serializes the bean with fastjson into project.json; writeBytes writes one byte per
     * character. The tag directory must already exist or createNewFile throws, which unzipBundle
     * reports as DECOMPRESSION_FAIL.
     */
    public void saveJson(final RNUpdateBean bean, String bundleTag) throws IOException {
        String jsonPath = getPath(JSON_PATH, bundleTag);
        JSON json = (JSON) JSON.toJSON(bean);
        File jsonFlie = new File(jsonPath);
        jsonFlie.createNewFile();
        DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(jsonFlie));
        outputStream.writeBytes(json.toString());
        outputStream.close();
    }


    /**
     * Latest server response, kept so unzipBundle can persist it after the zip is unpacked.
     */
    public RNUpdateBean updateBean;

    public void savePluginInfo(final RNUpdateBean bean) {
        updateBean = bean;
    }

    /**
     * Bound to the main looper, so all onHandleListener calls happen on the UI thread regardless
     * of which thread posts.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_COMPLETE:
                    if (handleListener != null) {

                        // The listener is cleared after the first completion, so any later
                        // HANDLE_COMPLETE in the same run is a no-op; error messages keep the
                        // listener.
                        handleListener.onHandleComplete();
                        handleListener = null;
                    }
                    break;
                case HANDLE_COMPLETE_ERROR: {
                    RNUPDataException e = (RNUPDataException) msg.obj;
                    if (handleListener != null) {
                        handleListener.onHandleError(new RNBundleStartException(e.errorMessage, e.errorCode));
                    }
                }
                break;
                case HANDLE_NETWORK_ERROR: {
                    // These two codes expect a String in msg.obj and pass msg.what (502 or 504) as
                    // the error code.
                    String errorInfo = (String) msg.obj;
                    if (handleListener != null) {
                        handleListener.onHandleError(new RNBundleStartException("network fail:" + errorInfo, msg.what));
                    }
                }
                break;
                case HANDLE_QUERY_FIRMWAREINFO_ERROR: {
                    String errorInfo = (String) msg.obj;
                    if (handleListener != null) {
                        handleListener.onHandleError(new RNBundleStartException("query firmwareVer fail:" + errorInfo, msg.what));
                    }
                }
                break;

            }

        }
    };

    public void setOnHandleListener(onHandleListener listener) {
        this.handleListener = listener;
    }

    public void setOnRNDownloadListener(onRNDownloadListener listener) {
        this.downloadListener = listener;
    }

    // 下载并解析
    public void startPlugin(RNBundle RNBundle) {
        // Every later step reads this bundle, so it must be set before start.
        this.mRNBundle = RNBundle;
        start(BaseApp.getContext());
    }

    private void start(Context context) {
        startTime = System.currentTimeMillis();
        mRunning = true;
        // Resets the timer and arms mRunning before any asynchronous work is queued.
        requestVersion2(context);
    }

    /**
     * Returns true when project.json is missing or parses to null; otherwise compares codes, e.g.
     * stored 12 and server 13 gives true, while server 12 gives false.
     */
    private boolean needDownload(int rnCode, String bundleTag) {
        boolean ret = true;
        String pluginJsonPath = getPath(JSON_PATH,bundleTag);
        File f = new File(pluginJsonPath);
        if (f.exists()) {
            FileInputStream inputStream;
            String pluginJson = "";
            try {
                inputStream = new FileInputStream(f);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                pluginJson = new String(buffer);
                inputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            RNUpdateBean availableBean = JSON.parseObject(pluginJson, RNUpdateBean.class);
            if (availableBean == null) {
                return ret;
            }
            Log.d(TAG, "needDownload: RNUpdateBean " + availableBean.toString() + " ver " + rnCode);
            ret = rnCode > availableBean.getRnCode();
        }
        return ret;
    }

    /**
     * Shared by createDownloadInfo and every BundleDownloader this instance creates.
     */
    public final OkHttpClient httpClient = new OkHttpClient.Builder().build();

    /**
     * Runs on a pool thread; a decompression result of 0 counts as success.
     */
    private void unzipBundle(final File zipFile,Context context) {
        String zipPath = zipFile.getAbsolutePath();
        String bundleTag = mRNBundle.getBundleTagName();

        int result = FileUtils.decompression(zipPath);

        if (result == 0) {
            try {
                // project.json is written before the cache entry, so a write failure leaves ACache
                // pointing at the previous bundle.
                saveJson(updateBean, bundleTag);
            } catch (IOException e) {
                e.printStackTrace();
                errorInfo.errorCode = DECOMPRESSION_FAIL;
                errorInfo.errorMessage = "decompression fail 1 " + e.toString();
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, errorInfo).sendToTarget();
                return;
            }

            Ilog.i(TAG, " decompression zipPathPath " + zipPath + " bundleTag:" + bundleTag);
            // 解zip包成功,将zip路径以bundleTag为键保存到ACache中
            ACache.get(context).put(bundleTag, zipPath);
            // Only the zip is removed; the cached path keeps naming it because its parent
            // directory is where the unpacked Android/index.android.bundle is looked up.
            FileUtils.deleteFile(zipPath);
            mHandler.sendEmptyMessage(HANDLE_COMPLETE);
        } else {
            Ilog.e(TAG, " decompression fail ");
            errorInfo.errorCode = NOT_DECOMPRESSION_TO_DIR_FAIL;
            errorInfo.errorMessage = "decompression fail  ";
            mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, errorInfo).sendToTarget();
        }
    }

    /**
     * If the local bundle is usable, completion is posted at once so the caller can start it while
     * the server is still queried in the background.
     */
    private void requestVersion2(Context context) {
        String iotId = mRNBundle.getDeviceInfo().getDeviceId();
        final String bundleTag = mRNBundle.getBundleTagName();
        boolean needUpdate = checkLocalFileNeedUpdate(BaseApp.getContext(), bundleTag);
        String downLoadPath = getPath(DEFAULT_ZIP_PATH, bundleTag);
        Log.d(TAG, "requestVersion()#: Local needUpdate " + needUpdate + " pluginTag " + bundleTag);

        if (!needUpdate) {
            String cachePath = ACache.get(context).getAsString(bundleTag);
            Log.d(TAG, "requestVersion: cacheFilePath " + cachePath + "  downloadPath : " + downLoadPath);
            // Downloads alternate between two slots so the bundle in use is never overwritten,
            // e.g. cache at default/cam.zip sends the next download to future/cam.zip, and the
            // cycle swaps back after that unpack.
            if (TextUtils.equals(cachePath, downLoadPath)) {
                downLoadPath = getPath(FUTURE_FILE_PATH, bundleTag);
            }
            mHandler.sendEmptyMessage(HANDLE_COMPLETE);
        }

        int appVersion = ApkUtil.getVersionCode(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", "android");
            jsonObject.put("tag", bundleTag);
            jsonObject.put("appVer", appVersion);
            jsonObject.put("iotId", iotId);
            jsonObject.put("checkFirmware",mRNBundle.getDeviceInfo().getIsCheckFirmware());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body carries os, tag, appVer, iotId and checkFirmware as a string.
        ILNetItem item = new ILNetItem.Builder()
                .params(jsonObject + "")
                .apiUrl("api/app/rn/v2/queryVersionInfo")
                .create();
        final String finalDownLoadPath = downLoadPath;
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onResult mRunning : " + mRunning);
                // A response arriving after release is ignored, and a response that cannot be
                // parsed posts nothing.
                if (!mRunning) {
                    return;
                }
                final RNUpdateBean updateBean = ILJsonUtils.fromJson(result, RNUpdateBean.class);
                if (updateBean == null) {
                    return;
                }
                String rnUrl = updateBean.getRnUrl();
                File downloadFile = new File(finalDownLoadPath);
                boolean shouldDownload = checkNeedDownload(updateBean, bundleTag, downloadFile);
                Log.d(TAG, " localTotalTime queryRNVersion finish " + (System.currentTimeMillis() - startTime));
                // Without a URL or a need to download, completion is posted; this does nothing if
                // the early completion has already cleared the listener.
                if (!TextUtils.isEmpty(rnUrl) && shouldDownload) {
                    //选择下载zip包
                    downloadBundle(rnUrl, downloadFile);
                } else {
                    mHandler.sendEmptyMessage(HANDLE_COMPLETE);
                }
            }

            @Override
            public void onFailed(ILException exception) {
                if (!mRunning) {
                    return;
                }
                // A failed query is an error only when no usable local bundle exists; otherwise
                // the caller is told to continue with the bundle on disk.
                boolean needUpdate = checkLocalFileNeedUpdate(BaseApp.getContext(), bundleTag);
                if (!needUpdate) {
                    mHandler.sendEmptyMessage(HANDLE_COMPLETE);
                } else {
                    LOCAL_PLUGIN_NEED_UPDATA = exception.getCode();
                    errorInfo.errorCode = exception.getCode();
                    errorInfo.errorMessage = "queryRNVersion fail" + exception.getMessage();
                    mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, errorInfo).sendToTarget();
                }
                Ilog.d(TAG, "queryRNVersion onError: " + exception.toString());
            }
        });
    }

    /**
     * Runs on the network callback thread; directory creation happens here so a failure can be
     * reported before any pool work starts.
     */
    private void downloadBundle(final String url, final File downloadPath) {
        Log.i(TAG, "downLoadBundle()#: start url " + downloadPath + " mRunning " + mRunning);
        if (!mRunning) {
            return;
        }
        Log.i(TAG, "downLoadBundle: url " + url + " downloadPath " + downloadPath.getAbsolutePath() + " runing " + mRunning);

        final File parentFile = downloadPath.getParentFile();
        if (!Objects.requireNonNull(parentFile).exists()) {
            boolean mkdirs = parentFile.mkdirs();
            if (!mkdirs) {
                if (downloadListener != null) {
                    downloadListener.onError("Download fail create dir fail !");
                }
                errorInfo.errorCode = DOWNLOAD_AND_CREATE_DIR_FAIL;
                errorInfo.errorMessage = "Download fail create dir fail !";
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, errorInfo).sendToTarget();
                return;
            }
        }

        Log.d(TAG, " localTotalTime pre download " + (System.currentTimeMillis() - startTime));
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> startDownload(parentFile, downloadPath, url));
    }

    /**
     * Runs on a pool thread; mRunning is checked again after building the download info because
     * release may have run while the task was queued.
     */
    private void startDownload(File parentFile, File downloadPath, String url) {
        Log.d(TAG, "run: downLoadBundle()# mRunning " + mRunning);
        final String absolutePath = parentFile.getAbsolutePath();
        RxDownloadInfo info = BundleDownloader.createDownloadInfo(downloadPath.getName(), url, httpClient);
        try {
            Log.d(TAG, "run: downLoadBundle()# createDownloadInfo mRunning " + mRunning);
            if (!mRunning) {
                return;
            }

            Log.d(TAG, " localTotalTime start download " + (System.currentTimeMillis() - startTime));
            // Stored so release can cancel it; the zip lands in the slot directory under
            // downloadPath's file name.
            mRNBundleDownloading = new BundleDownloader(absolutePath, httpClient, info);
            mRNBundleDownloading.download(new DownloadListener() {
                @Override
                public void onDownloadStart() {

                }

                @Override
                public void onDownloadDone(RxDownloadInfo info) {
                    Ilog.i(TAG, "onDownloadDone  done" + info.toString());

                    // Rebuilt from the slot directory and the info file name, e.g.
                    // ROOT_DIR/cam/future plus cam.zip.
                    File file = new File(absolutePath, info.getFileName());
                    //加入异步线程
                    handleZIP(file.getAbsoluteFile(),BaseApp.getContext());
                    if (downloadListener != null) {
                        downloadListener.onDownloadComplete(file.getAbsolutePath());
                    }

                }

                @Override
                public void onDownloadError(String error) {
                    Ilog.e(TAG, " onDownloadError " + error);

                    if (downloadListener != null) {
                        downloadListener.onError(error);
                    }
                    // Every download error is reported with DOWNLOAD_AND_CREATE_DIR_FAIL and the
                    // same fixed message.
                    errorInfo.errorCode = DOWNLOAD_AND_CREATE_DIR_FAIL;
                    errorInfo.errorMessage = "Download fail create dir fail !";
                    mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, errorInfo).sendToTarget();
                }

                @Override
                public void onDownloading(RxDownloadInfo info) {
                    Log.i(TAG, " onDownloading " + info.toString());
                    downloadInfo = info;
                    if (downloadListener != null) {
                        downloadListener.onDownloading(info.getFileTotal(), info.getFileProgress());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Patches the bundle read from assets, writes the result to the tag's SD card bundle path,
     * then deletes the patch file.
     */
    private void applyAssetsPatch(Context context, RNBundle bundle) {
        String jsBundleFromAssets = FileUtils.getJsBundleFromAssets(context);
        applyPatch(FileUtils.getStringFromPat(BundlePaths.ASSETS_PATCH_FILE), jsBundleFromAssets, bundle);
        FileUtils.deleteFile(BundlePaths.ASSETS_PATCH_FILE);
    }

    /**
     * Patches the unpacked SD card bundle in place and copies patched drawable-mdpi images from
     * PATCH_DIR into the tag's directory.
     */
    private void applySDCardPatch(RNBundle bundle) {
        String bundlePath = BundlePaths.ROOT_DIR + File.separator + bundle.getBundleTagName() + File.separator + "Android/index.android.bundle";
        String patchImgPath = BundlePaths.PATCH_DIR + File.separator + bundle.getBundleTagName() + File.separator + "/drawable-mdpi/";
        String imgPath = BundlePaths.ROOT_DIR + File.separator + bundle.getBundleTagName() + File.separator + "/drawable-mdpi/";
        String jsBundleFromSDCard = FileUtils.getJsBundleFromSDCard(bundlePath);
        applyPatch(FileUtils.getStringFromPat(BundlePaths.SDCARD_PATCH_FILE), jsBundleFromSDCard, bundle);
        FileUtils.copyPatchImgs(patchImgPath, imgPath);
        FileUtils.traversalFile(BundlePaths.PATCH_DIR);
    }

    // 将diff补丁应用到bundle内容并写回bundle文件
    private void applyPatch(String patchText, String bundleText, RNBundle bundle) {
        String bundlePath = BundlePaths.ROOT_DIR + File.separator + bundle.getBundleTagName() + File.separator + "Android/index.android.bundle";
        diff_match_patch patcher = new diff_match_patch();
        // In the diff-match-patch library, element 0 of patch_apply's result is the patched text;
        // hunks that fail to match are skipped, and the text is still written.
        Object[] results = patcher.patch_apply((LinkedList) patcher.patch_fromText(patchText), bundleText);
        try {
            Writer writer = new FileWriter(bundlePath);
            writer.write((String) results[0]);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final String DEFAULT_ZIP_PATH = "DefaultZipPath";
    /**
     * Message.what codes handled by mHandler.
     */
    public static final int HANDLE_COMPLETE = 500;
    public static final int HANDLE_COMPLETE_ERROR = 501;
    public static final int HANDLE_NETWORK_ERROR = 502;
    public static final int HANDLE_QUERY_FIRMWAREINFO_ERROR = 504;
    public static final int IMI_NO_PERMISSION_CALL_ADMIN = 30000;
    /**
     * Error codes placed in errorInfo and passed on as RNBundleStartException codes.
     */
    public static final int DOWNLOAD_AND_CREATE_DIR_FAIL = 5011;
    public static final int DECOMPRESSION_FAIL = 5013;
    public static final int NOT_DECOMPRESSION_TO_DIR_FAIL = 5012;

    /**
     * A plain holder for a code and message rather than a Throwable; as an inner class it is bound
     * to its RNUpdate instance.
     */
    public class RNUPDataException {
        public int errorCode;
        public String errorMessage;
    }
}
