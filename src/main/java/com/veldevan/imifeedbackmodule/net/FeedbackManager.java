/*
 * Wraps the feedback server API and raw file uploads behind a lazily created singleton. Most
 * methods build an ILNetItem from an endpoint path and either a JSON string body or a parameter
 * map, then send it through ILNetKit's default instance. Each logs the outcome, parses the
 * response string with fastjson or ILJsonUtils into the callback's type, and hands it on. Files go
 * to an upload URL by an OkHttp PUT in uploadFile. upLoadFeedbackMedia groups such calls under a
 * caller-chosen task id in the static mFileUploadTask map, so that removeTask and onDestroy can
 * cancel them. upLoadLog first fetches an upload target from the server, then uploads a copy of a
 * log file.
 */
package com.veldevan.imifeedbackmodule.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData;
import com.veldevan.imifeedbackmodule.net.bean.UploadBean;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackManager implements ICommFeedbackManager {

    private static final String TAG = "FeedbackManager";
    private static FeedbackManager mFeedbackManager;
    /**
     * Maps a caller's task id to the OkHttp calls of one media upload batch. It is filled by
     * upLoadFeedbackMedia and emptied by removeTask. It is static but created in the constructor,
     * so it exists once getInstance has run.
     */
    private static HashMap<Integer, List<Call>> mFileUploadTask;

    private FeedbackManager() {
        mFileUploadTask = new HashMap<>();
    }

    /**
     * Double-checked locking: the unlocked first test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static FeedbackManager getInstance() {
        if (mFeedbackManager == null) {
            synchronized (FeedbackManager.class) {
                if (mFeedbackManager == null) {
                    mFeedbackManager = new FeedbackManager();
                }
            }
        }
        return mFeedbackManager;
    }

    @Override
    public void delFeedBack(List<FeedbackBean> params, @NonNull ILCallback<Object> callback) {

        // When ILCheckUtils.isEmpty reports the list empty, the method returns without calling the
        // callback, so the caller gets neither success nor failure.
        if (ILCheckUtils.isEmpty(params)) {
            return;
        }
        // The body is a JSON array with one feedBackId/flag pair per bean; for example, two beans
        // give [{"feedBackId":5,"flag":1},{"feedBackId":7,"flag":0}].
        JSONArray array = new JSONArray();
        for (int i = 0; i < params.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feedBackId", params.get(i).getFeedBackId());
            jsonObject.put("flag", params.get(i).getFlag());
            array.add(jsonObject);
        }

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/delFeedBack")
                .params(array + "")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "delFeedBack failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "delFeedBack success:" + response);
                Object data = ILJsonUtils.fromJson(response, Object.class);
                callback.onSuccess(data);
            }
        });
    }

    @Override
    public void getBatchUploadUrl(List<String> params, @NonNull ILCallback<List<UploadBean>> listener) {
        // The string list becomes a JSON array body such as ["a","b"].
        org.json.JSONArray array = new org.json.JSONArray(params);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/getBatchUploadUrl")
                .params(array + "")
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getFeedbackList failed: " + e.toString());
                listener.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedbackList success:" + response);
                // The anonymous TypeReference subclass keeps the List<UploadBean> element type at
                // runtime, which a plain List.class could not convey.
                List<UploadBean> data = JSON.parseObject(response, new TypeReference<List<UploadBean>>() {
                });
                listener.onSuccess(data);
            }
        });

    }


    /**
     * 获取问题反馈页信息
     */
    @Override
    public void getFeedBackConfigItem(@NonNull ILCallback<List<FeedBackConfigItem>> callback) {
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/getFeedBackConfigItem")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getFeedBackConfigItem failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedBackConfigItem success:" + response);
                List<FeedBackConfigItem> data = JSON.parseObject(response, new TypeReference<List<FeedBackConfigItem>>() {
                });
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Same as getFeedBackConfigItem, but against the v2 endpoint; the interface marks the older
     * method deprecated.
     */
    @Override
    public void getFeedBackConfigItemV2(ILCallback<List<FeedBackConfigItem>> callback) {
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/v2/getFeedBackConfigItem")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getFeedBackConfigItemV2 failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedBackConfigItemV2 success:" + response);
                List<FeedBackConfigItem> data = JSON.parseObject(response, new TypeReference<List<FeedBackConfigItem>>() {
                });
                callback.onSuccess(data);
            }
        });
    }


    @Override
    public void getFeedbackDetail(int feedbackId, int flag, @NonNull ILCallback<FeedbackBean> callback) {
        // Unlike most calls here, this one sets the method to GET and passes a parameter map
        // rather than a JSON string.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("feedBackId", feedbackId);
        params.put("flag", flag);
        ILNetItem getFeedbackDetailItem = new ILNetItem.Builder()
                .apiUrl("api/app_feedback/detail")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(getFeedbackDetailItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getFeedbackDetail failed: errorCode=" + e.toString());
                callback.onFailed(e);
            }

            // Overridden only to log the raw reply; parsing and the callback happen in onSuccess.
            @Override
            public void onResponse(String response) {
                Ilog.d(TAG, "getFeedbackDetail response:" + response);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedbackDetail success:" + response);
                FeedbackBean data = ILJsonUtils.fromJson(response, FeedbackBean.class);
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 获取问题反馈列表
     */
    @Override
    public void getFeedbackList(@NonNull ILCallback<FeedbackResultData> callback) {
        // Asks for page 0 with a page size of 1000 in a single request. Nothing here fetches later
        // pages, so entries beyond the first page are not requested.
        JSONObject params = new JSONObject();
        params.put("pageSize", 1000);
        params.put("pageNum", 0);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_feedback/page/list")
                .params(params + "")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getFeedbackList failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedbackList success:" + response);
                FeedbackResultData data = ILJsonUtils.fromJson(response, FeedbackResultData.class);
                callback.onSuccess(data);
            }
        });
    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onDestroy() {
        // iterate over a copy, removeTask changes the map
        for (Integer value : new ArrayList<>(mFileUploadTask.keySet())) {
            removeTask(value);
        }
    }

    //标记红点已读
    @Override
    public void readHot(@NonNull ILCallback<Boolean> callback) {
        // A GET with no parameters; the reply is parsed as a Boolean and passed on as is.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/readHot")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getFeedBackConfigItem failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedBackConfigItem success:" + response);
                Boolean data = ILJsonUtils.fromJson(response, Boolean.class);
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Cancels every stored call under taskId, skipping null and already-cancelled ones, then drops
     * the entry. An unknown id does nothing, which is why upLoadFeedbackMedia can call this
     * unconditionally before starting.
     */
    public void removeTask(int taskId) {
        List<Call> task = mFileUploadTask.get(taskId);
        if (task != null) {
            for (int i = 0; i < task.size(); i++) {
                if (task.get(i) != null && !task.get(i).isCanceled()) {
                    task.get(i).cancel();
                }
            }
        }
        mFileUploadTask.remove(taskId);
    }

    @Override
    public void sendIm(int feedbackId, int flag, String logMessage, List<String> imageList, List<String> videoList, @NonNull ILCallback<Object> callback) {
        // The media object is turned into a string before being put, so the server receives it as
        // a nested JSON string. With both lists null, the body holds
        // "media":"{\"images\":[],\"videos\":[]}".
        JSONObject object = new JSONObject();
        object.put("feedbackId", feedbackId);
        object.put("flag", flag);
        object.put("message", logMessage);
        JSONObject joImages = new JSONObject();
        // Null lists become empty ones, so the media object always carries both keys.
        List<String> listImage = imageList == null ? new ArrayList<>() : imageList;
        List<String> listVideo = videoList == null ? new ArrayList<>() : videoList;
        joImages.put("images", listImage);
        joImages.put("videos", listVideo);
        object.put("media", joImages.toString());

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/sendIm")
                .params(object + "")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "sendIm failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "sendIm success:" + response);
                Object data = ILJsonUtils.fromJson(response, Object.class);
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 提交意见反馈数据
     */
    @Override
    public void submitFeedback(int type, String position, String detail,
                               String productName, List<String> imageList,
                               List<String> videoList, String email, String logId,
                               String phoneSystemVerNo,
                               String phoneModel,
                               @NonNull ILCallback<FeedbackBean> callback) {
        Log.i(TAG, "submitFeedback: android");
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("position", position);
        object.put("detail", detail);
        object.put("email", email);
        object.put("logId", logId);
        object.put("phoneModel", phoneModel);
        object.put("phoneSystemVerNo", phoneSystemVerNo);
        // productName is sent only when non-empty; the other string fields are put
        // unconditionally.
        if (!TextUtils.isEmpty(productName)) {
            object.put("productName", productName);
        }
        JSONObject joImages = new JSONObject();
        List<String> listImage = imageList == null ? new ArrayList<>() : imageList;
        List<String> listVideo = videoList == null ? new ArrayList<>() : videoList;
        joImages.put("images", listImage);
        joImages.put("videos", listVideo);
        // As in sendIm, media goes in as a string holding the images/videos object, not as a
        // nested object.
        object.put("media", joImages.toString());
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/submit")
                .params(object + "")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "submitFeedback failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "submitFeedback success:" + response);
                FeedbackBean data = ILJsonUtils.fromJson(response, FeedbackBean.class);
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Starts one PUT per map entry, where each key is a local file path and its value the upload
     * URL, and reports once for the whole batch.
     */
    public void upLoadFeedbackMedia(final int taskId, final Map<String, String> filePaths, final ImiCallback<Object> listener) {
        // Cancels any earlier batch under the same id first, so each id maps to a single batch at
        // a time.
        removeTask(taskId);
        final List<Call> calls = new ArrayList<>();
        final List<String> succ = new ArrayList<>();
        // An empty map starts no calls, so the listener is never called.
        for (final Map.Entry<String, String> entry : filePaths.entrySet()) {
            Call call = uploadFile(entry.getValue(), entry.getKey(), "file", new ImiCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // Successes are counted per finished file, and the listener fires when the
                    // count reaches the map size; for example, with three files the third success
                    // calls onSuccess(null).
                    succ.add(entry.getKey());
                    if (succ.size() == filePaths.size()) {
                        if (listener != null)
                            listener.onSuccess(null);
                    }
                }

                // The listener gets a fixed -1 code with no message, whatever code uploadFile
                // reported.
                @Override
                public void onFailed(int code, String result) {
                    removeTask(taskId);//有一个失败删除整个任务
                    if (listener != null)
                        listener.onFailed(-1, null);
                }
            });
            calls.add(call);
        }
        // The calls are stored only after all of them have been enqueued, so removeTask cannot see
        // them until this line has run.
        mFileUploadTask.put(taskId, calls);
    }

    /**
     * Works in two steps: a GET for an upload target for device did, then a PUT of one log file to
     * that target.
     */
    public void upLoadLog(String did, @NonNull ImiCallback<UploadBean> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("did", did);
        ILNetItem getPhpToken = new ILNetItem.Builder()
                .apiUrl("/api/app/ali/file/log/v2")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(getPhpToken, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "uploadLog failed: errorCode=" + e.toString());
                // If the first request fails, the ILException's code and info are handed on.
                callback.onFailed(e.getCode(), e.getInfo());
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "uploadLog success:" + response);
                JSONObject phpToken = ILJsonUtils.fromJson(response, JSONObject.class);
                File dir = new File(Ilog.getLogDirPath());
                File[] files = dir.listFiles();
                // An empty log directory, or one where listFiles returns null, counts as success
                // with a null bean.
                if (files == null || files.length == 0) {
                    callback.onSuccess(null);
                    return;
                }

                if (phpToken != null) {
                    final String uploadUri = phpToken.getString("uploadUri");
                    final String uploadPath = phpToken.getString("path");
                    // Only files[0] is uploaded, and listFiles gives no particular order. The
                    // upload reads a copy named copy_<name> in the same directory, which is
                    // deleted on both outcomes, so the log file itself is never read in place.
                    final String tempFileName = dir.getAbsolutePath() + "/copy_" + (files[0].getName());
                    ToolFile.copyFile(files[0].toString(), tempFileName);
                    uploadFile(uploadUri, tempFileName, "text", new ImiCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            ToolFile.delete(tempFileName);
                            // On success, the bean carries the server's path and uri, not the
                            // local file name.
                            UploadBean uploadBean = new UploadBean();
                            uploadBean.setUploadPath(uploadPath);
                            uploadBean.setUploadUri(uploadUri);
                            callback.onSuccess(uploadBean);
                        }

                        @Override
                        public void onFailed(int code, String result) {
                            ToolFile.delete(tempFileName);
                            callback.onFailed(code, result);
                        }
                    });
                } else {
                    // A null parse result also ends as success with a null bean, not as a failure.
                    callback.onSuccess(null);
                    return;
                }
            }
        });
    }

    /**
     * Each call builds its own OkHttpClient with 60-second read, write and connect timeouts and
     * sends the whole file as the body of a PUT. contentType goes through MediaType.parse, which
     * yields null for a value without a type/subtype slash, such as "file" or "text"; the body
     * then sets no Content-Type. The returned Call lets callers cancel the upload. Callbacks
     * arrive on OkHttp's dispatcher thread, not the main thread.
     */
    public Call uploadFile(String uploadUrl,
                           String filePath,
                           String contentType,
                           final ImiCallback<Object> listener) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        MediaType mediaType = MediaType.parse(contentType);
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(mediaType, new File(filePath));
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.method("PUT", requestBody).url(uploadUrl).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // IO errors, including cancellation, reach the listener as code -1 with no
                // message.
                Ilog.d(TAG, "uploadFile failed --  IOException" + " " + "getMessage=" + e.getMessage() + ",getLocalizedMessage=" + e.getLocalizedMessage());
                if (listener != null) {
                    listener.onFailed(-1, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response is reported through onFailed, and the response is never closed.
                if (response.isSuccessful()) {
                    if (listener != null)
                        listener.onSuccess(null);
                } else if (listener != null) {
                    // The HTTP status, for example 403, is passed as the failure code.
                    listener.onFailed(response.code(), null);
                }
            }
        });
        return call;
    }

}
