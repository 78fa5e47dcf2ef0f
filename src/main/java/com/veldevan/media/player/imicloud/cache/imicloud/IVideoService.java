/*
 * Declares the two cloud-storage calls, each answering through an ILCallback rather than a return
 * value. It also holds the relative endpoint paths that IMIVideoCloudApi sends them to.
 */
package com.veldevan.media.player.imicloud.cache.imicloud;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.VideoSessionInfo;

import java.util.List;

/**
 * 获取会话接口
 */
public interface IVideoService  {

    //获取指定设备的视频片段的某段时间的存储会话
    String URL_CLOUD_STORAGE_SESSION = "api/app/imi_storage/session";

    String URL_CLOUD_STORAGE_SESSIONS = "api/app/imi_storage/sessions";

    //下载云存储文件地址
    String URL_CLOUD_DOWNLOAD_FILE = "api/app/imi_storage/download";


    /**
     * Asks for the download address of one stored file, given by product key, type, path and
     * bucket; the answer arrives as a DownloadUrlBean or an ILException.
     */
    void downloadCloudFile(String productKey, String type, String path, String bucket, ILCallback<DownloadUrlBean> callback);

    //获取云端存储回放视频
    void eventStorageSessionInfo(String productKey, String deviceId, long startTime, long endTime, String token, int limit, String sessionId, List<Object> intelligentTypeList, ILCallback<VideoSessionInfo> callback);





}
