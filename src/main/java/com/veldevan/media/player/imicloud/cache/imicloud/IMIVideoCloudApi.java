/*
 * Implements IVideoService as a lazily created singleton. Each method logs its arguments, puts
 * them into a JSON object and sends it with ILNetKit to a relative endpoint taken from
 * IVideoService. It then parses the reply with ILJsonUtils into a bean and reports to the
 * ILCallback. A transport failure is passed on unchanged, and a reply that parses to null becomes
 * a JSON_PARSER_EXCEPTION failure. The two methods deliver differently: a download URL goes
 * through the shared default thread pool before onSuccess runs, while session info and all
 * failures are reported on the thread that runs the ILRequestCallback.
 */
package com.veldevan.media.player.imicloud.cache.imicloud;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.constant.ILCode;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.VideoSessionInfo;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMIVideoCloudApi implements IVideoService {


    public static String TYPE_LOG = "LOG";
    public static String TYPE_META = "META";
    public static String TYPE_TCARD = "TCARD";

    // 单例对象
    private volatile static IMIVideoCloudApi instance = null;
    private final static Object instanceLock = new Object();
    public final String TAG = "IMIVideoCloudApi";

    // 私有构造方法
    private IMIVideoCloudApi() {
    }

    // 提供获取单例对象的方法
    public static IMIVideoCloudApi getInstance() {
        // Double-checked locking: the volatile field lets the first, unlocked check see a fully
        // built instance, and the locked second check stops two threads that both saw null from
        // each creating one.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new IMIVideoCloudApi();
                }
            }
        }
        return instance;
    }


    @Override
    public void downloadCloudFile(String productKey, String type, String path, String bucket, final ILCallback<DownloadUrlBean> callback) {

        Ilog.i(TAG, " downloadCloudFile productKey " + productKey + " type  " + type + " path " + path + "  bucket " + bucket);
        JSONObject body = new JSONObject();
        // A failed put is only printed, and the request is still sent with whatever fields were
        // added before it.
        try {
            body.put("productKey", productKey);
            body.put("type", type);
            body.put("path", path);
            body.put("bucket", bucket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as its JSON string. A null path or bucket is left out of it, because
        // org.json's put removes the key when the value is null.
        ILNetItem netItem = new ILNetItem.Builder().apiUrl(URL_CLOUD_DOWNLOAD_FILE).params(String.valueOf(body)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String body) {

                DownloadUrlBean downloadUrlBean = ILJsonUtils.fromJson(body, DownloadUrlBean.class);
                // When parsing gives null the request fails, so a caller waiting on the result
                // always gets a reply.
                if (downloadUrlBean != null) {
                    Ilog.i(TAG, "downloadCloudFile onResult " + downloadUrlBean);
                    // Success is handed to the shared default thread pool, so onSuccess runs on a
                    // pool thread rather than on the thread that delivered the response; both
                    // failure branches call the callback directly.
                    ILThreadPool.DefaultThreadPool.getInstance().submit(()-> deliverBean(callback,downloadUrlBean));
                } else {
                    callback.onFailed(new ILException(ILCode.Error.JSON_PARSER_EXCEPTION, "download url is null"));
                }
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "downloadCloudFile onException " + exception.toString());
                callback.onFailed(exception);
            }
        });
    }


    /**
     * Target of the task submitted from downloadCloudFile; it forwards the bean to onSuccess on
     * the pool thread.
     */
    private static void deliverBean(ILCallback<DownloadUrlBean> callback,DownloadUrlBean bean) {
        callback.onSuccess(bean);
    }


    @Override
    public void eventStorageSessionInfo(String productKey, String deviceId, long startTime, long endTime, String token, int limit, String sessionId, List<Object> intelligentTypeList, final ILCallback<VideoSessionInfo> callback) {

        Ilog.i(TAG, "eventStorageSessionInfo  deviceID " + deviceId + " startTime  " + startTime + " endTime " + endTime + "  limit " + limit);

        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        //-----data------
        jsonObject.put("productKey", productKey);
        // The server key is spelled deviceID, which differs from the parameter name.
        jsonObject.put("deviceID", deviceId);
        jsonObject.put("startTime", startTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("token", token);
        jsonObject.put("limit", limit);

        jsonObject.put("sessionId", sessionId);
        // The list is stored as given, and fastjson writes it out as a JSON array when the object
        // is turned into a string.
        jsonObject.put("intelligentTypeList", intelligentTypeList);


        ILNetItem netItem = new ILNetItem.Builder().apiUrl(URL_CLOUD_STORAGE_SESSION).params(String.valueOf(jsonObject)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String body) {

                VideoSessionInfo videoSessionInfo = ILJsonUtils.fromJson(body, VideoSessionInfo.class);
                // As above, an unparsable body fails the request.
                if (videoSessionInfo != null) {
                    Ilog.i(TAG, "eventStorageSessionInfo onResult  videoSessionInfo" + videoSessionInfo);
                    // Unlike downloadCloudFile, success is reported directly on the thread that
                    // runs this ILRequestCallback.
                    callback.onSuccess(videoSessionInfo);
                } else {
                    callback.onFailed(new ILException(ILCode.Error.JSON_PARSER_EXCEPTION, "session info is null"));
                }
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "eventStorageSessionInfo onException " + exception.toString());
                callback.onFailed(exception);
            }
        });
    }



    /**
     * Success carries the value, while failure carries a code and a message as strings rather than
     * an ILException.
     */
    public interface IMICloudCallback<T> {
        void onSuccess(T t);

        void onFailed(String code, String message);
    }


}
