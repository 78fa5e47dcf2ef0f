package com.melvenex.cameralib.device;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.protocol.IFutureTest;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeSegmentedItem;

import java.util.List;

/**
 * Client-side commands sent straight to the camera: history, PTZ, quality and file download.
 */
public interface ICameraClientMessage extends IFutureTest<String>{
    /**
     * 云台控制任务 正则表达式
     */
    public static final String CONTROL_PTZ = "controlPTZ";

    /**
     * 控制云台返回码，无效，Device处于空闲状态
     */
    public static final int POSSIBLE = -30;

    /**
     * 历史记录使用新协议
     */
    public static final String CONTROL_HISTORY = "history";

    /**
     * 获取设备本机事件历史记录
     *
     * @param paged    分页对象
     * @param callback 回调
     */
    void updateHistoryPaged(long tTime, long sTime, int count, int paged, ImiCallback<List<TimeItem>> callback);

    /**
     * 获取设备本机事件历史记录
     *
     * @param callback 回调
     */
    void updateHistoryTime(ImiCallback<List<TimeItem>> callback);

    /**
     * 获取设备本机事件历史记录(视频)
     *
     * @param paged    分页对象
     * @param callback 回调
     */
    void updateHistoryTimePaged(long tTime, long sTime, int count, int paged, ImiCallback<List<TimeSegmentedItem>> callback);

    /**
     * Command strings are device-specific; see CONTROL_PTZ and
     * CameraClientMessageFactory.PTZ_CHECK.
     */
    void controlPTZ(String cmd, IClientMessageCallback<Integer> callback);

    void setQuality(int quality, ImiCallback<Void> callback);

    void controlPTZAngle(int angle, IClientMessageCallback<String> timeout);

    /**
     * 下载类型
     */
    static final int TYPE_DOWNLOAD_FILE = 1;            // 下载文件
    /**
     * Values for the type argument of downloadClientFile; other values are not defined here.
     */
    static final int TYPE_DOWNLOAD_THUMB_TIME = 5;      // 下载事件的小图

    public static interface IDownloadFileCallback {
        /**
         * SDK内部对字节流数据进行拼接、CRC校验等失败
         * */
        int ERROR_CODE_PARMS = -4;

        /**
         * 数据返回
         */
        void onResponse(int err/* 错误码 ERROR_CODE_PARMS 、其他*/, byte[] data/*返回数据*/);

        /**
         * app错误
         *
         * @param err 错误码
         */
        void onError(int err);
    }

    /**
     * 从设备下载文件
     *
     * @param type     类型   {@link #TYPE_DOWNLOAD_FILE} 下载文件 , {@link #TYPE_DOWNLOAD_THUMB_TIME} 下载事件的小图
     * @param data     下载参数
     * @param callback 回调
     */
    void downloadClientFile(int type, byte[] data, ICameraClientMessage.IDownloadFileCallback callback);
}
