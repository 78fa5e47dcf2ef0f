/*
 * Declares asynchronous message operations: reading the system time, fetching system messages by
 * numeric type, paging share and device messages, updating a device message, and listing feedback
 * categories. Type and MessageType group string constants under source-retained annotations, so
 * the annotations vanish after compilation while the constants remain ordinary strings. Every
 * result is delivered through an ImiCallback.
 */
package com.veldevan.independent.iot;

import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.MessageShareResult;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 消息console
 */

public interface ICommMessageManger extends IBaseSdk {


    /**
     * 消息分类
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
        String MESSAGE = "MESSAGE";//消息
        String NOTICE = "NOTICE";//公告
    }

    /**
     * 消息类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MessageType {
        String DEVICE = "device";//设备
        String SHARE = "share";//共享
        String ANNOUNCEMENT = "announcement";//公告
    }

    void getMessageSystemTime(ImiCallback<MessageTimeResult> callback);

    /**
     * type is an int here, while the Type and MessageType constants above are strings.
     */
    void getMessageSystemList(int type, ImiCallback<List<MessageSystemResult>> callback);

    /**
     * offset and limit page the results, for example offset 20 and limit 10 asks for the third
     * page of ten.
     */
    void geShareMessageList(int offset, int limit, ImiCallback<List<MessageShareResult>> callback);

    void getDeviceMessageList(String deviceId, int offset, int limit, ImiCallback<List<MessageSystemResult>> callback);

    void modifyDeviceMessage(String deviceId, String messageId, ImiCallback<String> callback);

    /**
     * isRead is passed as a String rather than a boolean, so the caller supplies its exact text
     * form.
     */
    void modifyDeviceMessageForId(String deviceId, String messageId, String isRead, ImiCallback<String> callback);


    void getFeedbackModelList(ImiCallback<List<FeedbackModelResult>> callback);
}
