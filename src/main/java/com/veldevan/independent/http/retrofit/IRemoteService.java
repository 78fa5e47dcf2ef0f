/*
 * Declares the HTTP endpoints of the app's cloud API for Retrofit, which builds an implementation
 * from the annotations. Each method's verb annotation names a path constant, @Query parameters
 * become URL query pairs, and @Body values become the request body. Every call except
 * refreshTokenSync returns an RxJava Observable of ResultData, so the request runs only when
 * something subscribes, for example an RxSubscribe observer. Relative paths resolve against the
 * base URL of the Retrofit instance that creates this interface.
 */
package com.veldevan.independent.http.retrofit;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.independent.bean.IMIAlarmEvent;
import com.veldevan.independent.bean.share.IMIShareInfoBean;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlan;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlanInfoResult;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.iot.api.req.bean.ConfigLanguageResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackDialogResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackParams;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ValidateResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Retrofit 的 数据请求接口
 */
public interface IRemoteService {
    /**
     * These three paths start with a slash, so standard URL resolution makes them replace any path
     * segment of the base URL and hang directly off its host, unlike the relative constants below.
     */
    String IMI_GET_AREACODE_FOR_WEATHRER = "/api/app/weather/ad_code";
    String IMI_ADVERTISE_IMAGE = "/api/app/advertise/v2/image";
    String IMI_GET_WEATHRER_WITH_ADCODE = "/api/app/weather/real";

    /**
     * Paths without a leading slash are resolved under the base URL's own path; Retrofit rejects a
     * base URL that does not end in a slash, so that path is kept in front of them.
     */
    String CM_GET_TOKEN_BACK_URL = "auth/gettoken";
    String CM_VALIDATE_URL = "auth/validate";
    String CM_GET_TOKEN_REFRESH_URL = "oauth/imi/jwt/refresh/token";
    String APP_SHARE_DEVICE = "api/app_share/device";
    String APP_SHARE_DEVICE_USER = "api/app_share/device/user";
    String APP_SHARE_RECEIVE = "api/app_share/device/receive";

    String CM_GET_DEVICE_CLOUD_PLAN_URL = "api/app/storage/gain?";
    // 获取免费存储套餐
    String CM_GET_DEVICE_CLOUD_FREE_PLAN_URL = "api/app/storage/free?";
    // 当前服务状态查询
    String CM_GET_DEVICE_CLOUD_STATE_URL = "api/app/storage/state?";
    //多设备云存储状态查询
    String CM_GET_DEVICE_CLOUD_STATES_URL = "api/app/storage/states";

    // 获取APP最新版本信息
    String CM_GET_APP_VERSION_URL = "config/version";
    String CM_GET_APP_VERSION_WITH_TEL_URL = "api/app/ali/version/v2/android";
    // 上传文件
    String CM_GET_APP_UPLOAD_FILE_URL = "ali/file/avatar";
    // 上传日志文件
    String CM_GET_APP_UPLOAD_LOG_URL = "api/app/ali/file/log?";
    // 获取消息时间
    String CM_GET_APP_MSG_TIME_URL = "message";

    String CM_GET_APP_SYSTEM_LIST_URL = "message/system";
    // 获取app模型数据
    String CM_GET_APP_MODELS_URL = "api/app/product";
    // 获取app模型数据
    String CM_GET_APP_MODELS_URL_V2 = "api/app/product/v2";

    // 获取用户建议列表
    String CM_GET_APP_FEEDBACK_LIST_URL = "feedback/list";

    // 建议反馈提交
    String CM_GET_APP_FEEDBACK_URL = "feedback/commit";

    // 配置语言
    String CM_GET_APP_CONFIG_LANGUAGE_URL = "config/language";
    //删除反馈信息
    String CM_GET_APP_FEEDBACK_DEL_URL = "feedback/delete";

    //获取反馈对话列表
    String CM_GET_APP_FEEDBACK_DIALOG_URL = "feedback/dialog";

    //上传用户反馈消息
    String CM_GET_APP_FEEDBACK_SEND_URL = "feedback/send";

    // The non-authentication base url
    String None_Auth_Base_url = "https://global-api.cloud.example/";

    //application查询布局
    String QUERY_BIND_LAYOUT = "api/app_page/query/layout";

    //application查询布局v2
    String QUERY_BIND_LAYOUT_V2 = "api/app_page/v2/query/layout";

    //上报日志error/point
    String API_APP_PUBLIC_ERROR = "api/telemetry/public/error";
    /**
     * Only the error and time reports join these constants to the absolute non-authentication URL,
     * which Retrofit sends as is, bypassing the base URL; reportPluginCrash posts its path
     * relative to the normal base URL.
     */
    String API_APP_PUBLIC_TIME = "api/telemetry/public/time";
    String API_APP_PUBLIC_PLUGIN_CRASH = "api/telemetry/internal/rn";

    //上传log日志point
    String API_APP_POINT = "api/app/point";

    String NOTICE_EVENT_LIST = "api/app/notice/event/list";
    String NOTICE_EVENT_SET = "api/app/notice/event/set";

    /**
     * Token refresh is declared twice on the same path: as an Observable that runs on
     * subscription, and as a Call that the caller can execute() synchronously on its own thread or
     * enqueue.
     */
    @GET(CM_GET_TOKEN_REFRESH_URL)
    Observable<ResultData<ILAuthInfo>> refreshToken(@Query("refreshToken") String refreshToken);

    @GET(CM_GET_TOKEN_REFRESH_URL)
    Call<ResultData<ILAuthInfo>> refreshTokenSync(@Query("refreshToken") String refreshToken);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST(CM_GET_TOKEN_BACK_URL)
    Observable<ResultData<ILAuthInfo>> getToken(@Body RequestBody body);

    @GET(CM_VALIDATE_URL)
    Observable<ResultData<ValidateResult>> validateToken();

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST(APP_SHARE_DEVICE)
    Observable<ResultData<List<ShareInfoBeanV2>>> getShareDeviceList();

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST(APP_SHARE_DEVICE_USER)
    Observable<ResultData<List<IMIShareInfoBean>>> getDeviceShareUser(@Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST(APP_SHARE_RECEIVE)
    Observable<ResultData<List<IMIShareInfoBean>>> getReceivedShareDeviceList();

    /**
     * Both model calls return lists of model info keyed by a string; only the path differs between
     * the two versions.
     */
    @POST(CM_GET_APP_MODELS_URL)
    Observable<ResultData<Map<String, List<ILModels.ModelInfosBean>>>> getAppModels();

    @POST(CM_GET_APP_MODELS_URL_V2)
    Observable<ResultData<Map<String, List<ILModels.ModelInfosBean>>>> getAppModelsV2();

    /**
     * The Java parameter name does not reach the wire: deviceObjectId is sent under the query key
     * deviceId.
     */
    @GET(CM_GET_DEVICE_CLOUD_FREE_PLAN_URL)
    Observable<ResultData<CloudFreePlanInfoResult>> getCloudFreePlanInfo(@Query("deviceId") String deviceObjectId,@Query("model") String model);
    /**
     * Single-device state query by GET; the multi-device form getCloudStateInfos posts a JSON body
     * instead and returns untyped data.
     */
    @GET(CM_GET_DEVICE_CLOUD_STATE_URL)
    Observable<ResultData<CloudStateInfoResult>> getCloudStateInfo(@Query("deviceId") String deviceObjectId);

    @GET(CM_GET_APP_VERSION_WITH_TEL_URL)
    Observable<ResultData<APPVersionInfoResult>> getAppVersionInfo(@Query("versionCode") int versionCode, @Query("imiUid") String uid);

    @GET(CM_GET_DEVICE_CLOUD_PLAN_URL)
    Observable<ResultData<CloudFreePlan>> drawCloudFreePlan(@Query("model") String model, @Query("deviceId") String deviceName, @Query("planId") Integer planId);

    /**
     * Same request with one extra query pair; for example model m, device d, plan 3 and name n
     * yield model=m, deviceId=d, planId=3 and deviceName=n.
     */
    @GET(CM_GET_DEVICE_CLOUD_PLAN_URL)
    Observable<ResultData<CloudFreePlan>> drawCloudFreePlan(@Query("model") String model, @Query("deviceId") String deviceName, @Query("planId") Integer planId,@Query("deviceName") String deviceNameString);


    // 获取配置语言列表
    @PUT(CM_GET_APP_CONFIG_LANGUAGE_URL)
    Observable<ResultData<ConfigLanguageResult>> getConfigLanguageList();

    // 设置配置语言列表
    @PUT(CM_GET_APP_CONFIG_LANGUAGE_URL)
    Observable<ResultData<Object>> setConfigLanguage(@Query("language") String language);

    //上报错误日志，point
    @Headers({"Content-Type: application/json"})
    @POST(None_Auth_Base_url + API_APP_PUBLIC_ERROR)
    Observable<ResultData<Object>> reportLogNoneAuthErrorPoint(@Body RequestBody body);

    //上报耗时日志，point
    @Headers({"Content-Type: application/json"})
    @POST(None_Auth_Base_url + API_APP_PUBLIC_TIME)
    Observable<ResultData<Object>> reportLogNoneAuthTimePoint(@Body RequestBody body);
    //上报rn插件崩溃的日志
    @Headers({"Content-Type: application/json"})
    @POST(API_APP_PUBLIC_PLUGIN_CRASH)
    Observable<ResultData<Object>> reportPluginCrash(@Body RequestBody body);


    //application上报日志point
    @Headers({"Content-Type: application/json"})
    @POST(API_APP_POINT)
    Observable<ResultData<Object>> reportLogPoint(@Body RequestBody body);

    //上传用户头像
    @POST(CM_GET_APP_UPLOAD_FILE_URL)
    Observable<ResultData<Object>> uploadUserIcon(@Body RequestBody body);

    // 获取用户系统广播
    @GET(CM_GET_APP_SYSTEM_LIST_URL)
    Observable<ResultData<List<MessageSystemResult>>> getMessageSystemList(@Query("size") int size);
    // 获取用户系统广播
    @GET(CM_GET_APP_SYSTEM_LIST_URL)
    Observable<ResultData<List<MessageSystemResult>>> getMessageSystemList(@Query("size") int size,@Query("beginTime") int beginTime);

    /**
     * Reads the message endpoint with no parameters; system messages are fetched through the two
     * getMessageSystemList overloads instead, the second adding an int beginTime to the size
     * limit.
     */
    @GET(CM_GET_APP_MSG_TIME_URL)
    Observable<ResultData<MessageTimeResult>> getMessageSystemTime();

    // 获取APP建议分类列表
    @GET(CM_GET_APP_FEEDBACK_LIST_URL)
    Observable<ResultData<List<FeedbackModelResult>>> getFeedbackModelList();

    // 建议反馈提交
    @POST(CM_GET_APP_FEEDBACK_URL)
    Observable<ResultData<Object>> sendFeedbackCommit(@Body FeedbackParams params);

    // 删除多条建议反馈消息
    @DELETE(CM_GET_APP_FEEDBACK_DEL_URL)
    Observable<ResultData<Object>> deleteFeedbackItem(@Query("ids") String params);

    // 获取反馈对话列表
    @GET(CM_GET_APP_FEEDBACK_DIALOG_URL)
    Observable<ResultData<List<FeedbackDialogResult>>> getFeedbackDialogList(@Query("id") int id, @Query("size") int size);

    // 上传用户反馈消息
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST(CM_GET_APP_FEEDBACK_SEND_URL)
    Observable<ResultData<Object>> sendMessageFeedback(@Body RequestBody body);

    /**
     * Returns a single String as data for the given device id, which is sent under the key did.
     */
    @GET(CM_GET_APP_UPLOAD_LOG_URL)
    Observable<ResultData<String>> getUploadLogPath(@Query("did") String deviceId);

    //多个设备云存储状态查询
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(CM_GET_DEVICE_CLOUD_STATES_URL)
    Observable<ResultData<Object>> getCloudStateInfos(@Body RequestBody params);

    //事件推送
    @Headers({ "Content-Type: application/json", "Accept: application/json"})
    @PUT(NOTICE_EVENT_SET)
    Observable<ResultData<Object>> setEventPushNotice(@Body RequestBody body);

    /**
     * Reads the event push list for one device, identified by both iotId and productKey; changes
     * go back through setEventPushNotice as a JSON body.
     */
    @GET(NOTICE_EVENT_LIST)
    Observable<ResultData<List<IMIAlarmEvent>>> getEventPushList(@Query("iotId") String iotId, @Query("productKey") String productKey);

    /**
     * 获取天气区域码
     * @param body
     *         请求参数
     */
    @Headers(value = {"Content-Type: application/json"})
    @POST(IMI_GET_AREACODE_FOR_WEATHRER)
    Observable<ResultData<Object>> getWeatherAreaCode(@Body RequestBody body);

    /**
     * Like getWeatherAreaCode, posts a JSON body under a host-root path and returns untyped Object
     * data that callers must read themselves.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(IMI_GET_WEATHRER_WITH_ADCODE)
    Observable<ResultData<Object>> getWeatherWithAreaCode(@Body RequestBody body);

    /**
     * 广告位获取
     * @param body
     *         请求参数
     */
    @Headers(value = {"Content-Type: application/json"})
    @POST(IMI_ADVERTISE_IMAGE)
    Observable<ResultData<Object>> getAdvertiseInfo(@Body RequestBody body);

    /**
     * 广告位获取
     */
    @Headers(value = {"Content-Type: application/json"})
    @POST(IMI_ADVERTISE_IMAGE)
    Observable<ResultData<Object>> getAdvertiseInfo();


    /**
     * Posts a JSON body and gets back layout page results grouped by string key.
     */
    @Headers(value = {"Content-Type: application/json"})
    @POST(QUERY_BIND_LAYOUT)
    Observable<ResultData<Map<String, List<QueryLayoutPageResult>>>> queryBindLayout(@Body RequestBody body);
}
