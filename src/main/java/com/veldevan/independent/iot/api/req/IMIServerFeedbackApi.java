/*
 * Wraps the feedback and message endpoints of the backend as asynchronous calls through ILNetKit's
 * default instance. Each request method builds an ILNetItem from an API path, parameters and an
 * HTTP method, sends it, and turns the raw response string into the callback's type. List
 * endpoints parse with a TypeToken list type, single-object endpoints parse into one bean or a
 * plain Object, and delete and upload ignore the body and pass null. Failures reach an ImiCallback
 * as code -1 with the exception's info text, or an ILCallback as a new ILException with code -1.
 * The class is a lazily created singleton whose only instance state is mFeedbackModelList, which
 * the no-argument getFeedbackModelList reads.
 */
package com.veldevan.independent.iot.api.req;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.iot.api.req.bean.FeedbackDialogResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackParams;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.net.model.HttpParams;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

/**
 * 摄像头反馈信息 相关
 */
public class IMIServerFeedbackApi {

    /**
     * Created on the first getInstance call; it is read outside the lock first so later calls skip
     * synchronizing.
     */
    private static IMIServerFeedbackApi sInstance;
    private final static Object sLock = new Object();

    private IMIServerFeedbackApi() {
    }

    public static IMIServerFeedbackApi getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                // Checked again under the lock so two threads that both saw null construct only
                // one instance.
                if (sInstance == null) {
                    sInstance = new IMIServerFeedbackApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Backs the no-argument getFeedbackModelList(); while it is null that getter returns a new
     * empty list.
     */
    private List<FeedbackModelResult> mFeedbackModelList;

    /**
     * 删除 反馈信息
     */
    public void deleteFeedbackItem(String ids, @NonNull final ImiCallback<Void> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // ids is sent as one string unchanged, so any joining of several ids must happen before
        // this call.
        params.put("ids", ids);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("feedback/delete")
                .params(params)
                .method(ILHTTPMethod.DELETE)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                // Every cause of failure maps to the same code -1, so only the info text tells
                // failures apart.
                callback.onFailed(-1, exception.getInfo());
            }

            // The response body is ignored and success is reported with null, which matches the
            // Void type.
            @Override
            public void onSuccess(String result) {
                // 请求成功
                callback.onSuccess(null);
            }
        });
    }

    /**
     * 获取 对话记录列表
     */
    public void getFeedbackDialogList(int id, int size, @NonNull final ImiCallback<List<FeedbackDialogResult>> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // id and size are the only two parameters of this GET request, so id 12 with size 20 sends
        // exactly those two values.
        params.put("id", id);
        params.put("size", size);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("feedback/dialog")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(-1, exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // Parsed as a list of FeedbackDialogResult elements.
                List<FeedbackDialogResult> resultList = ILJsonUtils.fromJson(result, new TypeToken<List<FeedbackDialogResult>>() {
                }.getType());
                callback.onSuccess(resultList);
            }
        });
    }


    /**
     * 获取 基本的反馈问题列表
     */
    public void getFeedbackModelList(@NonNull final ImiCallback<List<FeedbackModelResult>> callback) {
        // Takes no parameters, so each call fetches the whole list again.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("feedback/list")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(-1, exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // Parsed as a list of FeedbackModelResult elements; the result is handed to the
                // callback but not stored in mFeedbackModelList.
                List<FeedbackModelResult> resultList = ILJsonUtils.fromJson(result, new TypeToken<List<FeedbackModelResult>>() {
                }.getType());
                callback.onSuccess(resultList);
            }
        });
    }

	/**
	 * Returns the raw response string unparsed; on failure the original code is dropped and the
	 * info is rewrapped in a new ILException with code -1.
	 */
	public void getLogServer(String did, final @NonNull ILCallback<String> callback) {
    	ArrayMap<String, Object> params = new ArrayMap<>();
    	params.put("did", did);
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("api/app/ali/file/log?").params(params).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(new ILException(-1, exception.getInfo()));
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
	}

    /**
     * Synchronous counterpart that makes no request and reads only the field. While the field is
     * null, each call returns a fresh empty ArrayList, so adding to it stores nothing.
     */
    public List<FeedbackModelResult> getFeedbackModelList() {
        return mFeedbackModelList == null ? new ArrayList<>() : mFeedbackModelList;
    }

    /**
     * 发送反馈
     */
    public void sendFeedbackCommit(FeedbackParams result, @NonNull final ImiCallback<Object> callback) {
        // The whole FeedbackParams object is passed as the parameters, and no method is set, so
        // the builder's default HTTP method applies.
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("feedback/commit").params(result).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(-1, exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // Parsed as a plain Object, so callers get whatever generic structure ILJsonUtils
                // produces rather than a typed bean.
                Object resultObject = ILJsonUtils.fromJson(result, Object.class);
                callback.onSuccess(resultObject);
            }
        });
    }

    /**
     * 发送消息反馈
     */
    public void sendMessageFeedback(int id, String text, @NonNull final ImiCallback<Object> callback) {
        // A fastjson object is turned into text below, so the body is a JSON string rather than a
        // parameter map. For example, id 7 and text "ok" give an object with id 7 and content
        // "ok".
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("content", text);
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("feedback/send").params(String.valueOf(params)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(-1, exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                Object resultObject = ILJsonUtils.fromJson(result, Object.class);
                callback.onSuccess(resultObject);
            }
        });
    }

    /**
     * 获取系统消息列表
     */
    public void getMessageSystemList(int size, @NonNull final ImiCallback<List<MessageSystemResult>> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // size is the only parameter, so the request asks for at most that many system messages as
        // the server reads it.
        params.put("size", size);
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("message/system").params(params).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(-1, exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // Parsed as a list of MessageSystemResult elements.
                List<MessageSystemResult> resultObject = ILJsonUtils.fromJson(result, new TypeToken<List<MessageSystemResult>>() {
                }.getType());
                callback.onSuccess(resultObject);
            }
        });
    }

    /**
     * 获取消息时间
     */
    public void getMessageSystemTime(@NonNull final ImiCallback<MessageTimeResult> callback) {
        // The path "message" takes no parameters, and the body is parsed into a single
        // MessageTimeResult.
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("message").method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(-1, exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                MessageTimeResult resultObject = ILJsonUtils.fromJson(result, MessageTimeResult.class);
                callback.onSuccess(resultObject);
            }
        });
    }


    /**
     * 上传 数据
     */
    public void uploadFile(String mUrl, String fileUrl, @NonNull final ILCallback<Object> callback) {
        MediaType mediaType = MediaType.parse("text");

        // fileUrl is a local file path, not a URL; the upload target is mUrl.
        File mFile = new File(fileUrl);
        // A missing file returns at once without calling either callback method, so the caller
        // receives no result at all.
        if (!mFile.exists()) {
            return;
        }

        HttpParams.FileWrapper aFile = new HttpParams.FileWrapper<File>(mFile, mFile.getName(), mediaType, null);

        HttpParams params = new HttpParams();
        // The file is sent under the part key TEXT_MEDIA.
        params.put("TEXT_MEDIA", aFile);

        // mUrl is used whole as the apiUrl with PUT, and the item goes through upload() rather
        // than request().
        ILNetItem netItem = new ILNetItem.Builder().apiUrl(mUrl).method(ILHTTPMethod.PUT).httpParams(params).create();
        ILNetKit.getDefault().upload(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException exception) {
                // This uses exception.toString() instead of getInfo(), so the message text differs
                // in form from the other methods.
                callback.onFailed(new ILException(-1, exception.toString()));
            }

            // Success arrives through onResponse here; the response text is dropped and null is
            // passed on.
            @Override
            public void onResponse(String response) {
                callback.onSuccess(null);
            }
        });
    }
}
