/*
 * Retrofit description of the alarm HTTP endpoints, obtained from AlarmNetHttpApi.remote(), so
 * every call also gets the clientId, token and Authorization additions of that client's
 * interceptor. Each method returns an RxJava Observable of MiResultData wrapping the typed
 * payload. Parameters go out as URL query parameters, since no method declares a body.
 */
package com.melvenex.cameralib.ui.alarm.source;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IAlarmRemoteService {

    String REQUEST_GET_CONFIG = "/miot/camera/oauth/app/v2/get/alarmSwitch";
    String CM_VALIDATE_URL = "/oauth/app/v1/tags"; //获取指路人状态
    String PushSwitch = "/oauth/app/v1/put/pedestrianDetectionPushSwitch"; //设置指路人开关

    @GET("/new/common/getDemo")
    Observable<MiResultData<Object>> getDemo();

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("/new/common/demoParam")
    Observable<MiResultData<Object>> demoParam(@Query("did") String did);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("/new/common/postDemo")
    Observable<MiResultData<Object>> postDemo();


    /**
     * 获取报警推送开关
     */
    @GET(REQUEST_GET_CONFIG)
    Observable<MiResultData<AlarmSwitchResult>> getAlarmSwitchStatus(@Query("did") String did, @Query("region") String region);

    /**
     * open is written as its string form, so passing true sends open=true alongside did and
     * region.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(PushSwitch)
    Observable<MiResultData<String>> pedestrianDetectionPushSwitch(@Query("did") String did,
                                                                   @Query("region") String region,
                                                                   @Query("open") boolean open);

    /**
     * fileIds travels as a single query string value, so the caller must serialize a list of ids
     * into one string before calling.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(CM_VALIDATE_URL)
    Observable<MiResultData<DetectionResult>> getPeopleList(@Query("did") String did,
                                                            @Query("region") String region,
                                                            @Query("fileIds") String fileIds);
}
