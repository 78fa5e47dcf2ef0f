/*
 * Downloads a device's cloud video file. start asks the cloud-file service for the file's URL and
 * transcoding status, repeats the query until transcoding ends, then downloads the file to a local
 * directory. One shared instance owns one RxDownloadManager, and each download gives it a listener
 * that forwards start, progress, cancel, error and completion to an OnDownloadListener. The
 * listener passed to start is kept in a field, so a later start replaces the listener that a
 * running query reports to.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.util.ArrayMap;

import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.rxdownload.RxDownloadInfo;
import com.veldevan.independent.rxdownload.RxDownloadListener;
import com.veldevan.independent.rxdownload.RxDownloadManager;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;

import java.io.File;

import org.json.JSONObject;

public class TelveLiaDownloadVideoFileManger {

    private final String TAG = "TelveLiaDownloadVideoFileManger";
    /**
     * Shared by every download; each call to download sets a listener on it before starting.
     */
    private final RxDownloadManager mDownloadManager;
    private OnDownloadListener onDownloadListener;

    /**
     * Holder class: the instance is created when getInstance first touches it, and class
     * initialization makes that happen only once.
     */
    private static class DownloadManagerHolder {
        private static final TelveLiaDownloadVideoFileManger ipcManager = new TelveLiaDownloadVideoFileManger();
    }

    private TelveLiaDownloadVideoFileManger() {
        mDownloadManager = new RxDownloadManager();
    }

    public static TelveLiaDownloadVideoFileManger getInstance() {
        return TelveLiaDownloadVideoFileManger.DownloadManagerHolder.ipcManager;
    }

    public void download(String dirPath, String fileName, String url, OnDownloadListener downloadListener) {
        // The target directory is created first; if that fails the listener gets an error and no
        // download starts.
        boolean dir = ToolFile.createDirDirectory(dirPath);
        if (!dir) {
            downloadListener.error(new Exception(" create dir fail !"));
            return;
        }
        mDownloadManager.setDownloadListener(new RxDownloadListener() {
            @Override
            public void onDownloadCancel(RxDownloadInfo info) {
                if (downloadListener != null) {
                    downloadListener.cancel();
                }
            }

            @Override
            public void onDownloadError(String msg) {
                if (downloadListener != null) {
                    downloadListener.error(new Exception(msg));
                }
            }

            @Override
            public void onDownloadOver(RxDownloadInfo info) {
                if (downloadListener != null && info != null) {
                    // dirPath and the file name are joined with no separator, so dirPath must end
                    // with one for the returned file to point at the download.
                    File targetFile = new File(dirPath + info.getFileName());
                    downloadListener.done(targetFile);
                }
            }

            @Override
            public void onDownloadStart() {
                if (downloadListener != null) {
                    downloadListener.start();
                }
            }

            @Override
            public void onDownloading(RxDownloadInfo info) {
                if (downloadListener != null && info != null) {
                    // The total and progress values are cast to int and passed in that order.
                    downloadListener.downloading((int) info.getFileTotal(), (int) info.getFileProgress());
                }
            }
        });
        mDownloadManager.download(dirPath, fileName, url);
    }

    /**
     * fileName names the cloud file, while descFileName is the local name the download is saved
     * under.
     */
    public void start(String iotId, String fileName, String dirPath, String descFileName, OnDownloadListener downloadListener) {
        this.onDownloadListener = downloadListener;
        getCloudFileUrl(iotId, fileName, dirPath, descFileName);
    }


    private void getCloudFileUrl(String iotId, String fileName, String dirPath, String descFileName) {
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("iotId", iotId);
        params.put("fileName", fileName);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/vision/customer/vod/cloudfile/get")
                .model(ILNetModel.MODEL_2)
                .params(params).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "delFeedBack failed: " + e.toString());
                if (onDownloadListener != null) {
                    onDownloadListener.error(e);
                }
            }

            @Override
            public void onSuccess(String result) {
                Ilog.d(TAG, "delFeedBack success:" + result);
                JSONObject json = ILJsonUtils.fromJson(result, JSONObject.class);
                try {
                    // Only url and status are used: status -1 means transcoding failed, 0 means
                    // the URL is ready, and any other value means transcoding is still running.
                    String url = json.optString("url");
                    int status = json.optInt("status");
                    json.optInt("progress");
                    if (status == -1) {
                        if (onDownloadListener != null) {
                            onDownloadListener.error(new Exception(" transcoding abnormal"));
                        }
                    } else {
                        // At status 0 the URL is downloaded under descFileName; any other status
                        // sends the same query again at once, with no delay, until it reports 0 or
                        // -1.
                        if (status == 0) {
                            download(dirPath, descFileName, url, onDownloadListener);
                        } else {
                            // 转码未完成，继续查询
                            getCloudFileUrl(iotId, fileName, dirPath, descFileName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
