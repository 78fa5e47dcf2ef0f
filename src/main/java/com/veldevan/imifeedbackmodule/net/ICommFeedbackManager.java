/*
 * Declares the feedback operations that FeedbackManager implements, each reporting through an
 * ILCallback with a parsed result on success or an ILException on failure. It extends IBaseSdk,
 * which is where the implementation's onInit and onDestroy overrides come from.
 */
package com.veldevan.imifeedbackmodule.net;

import com.veldevan.comm.IBaseSdk;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData;
import com.veldevan.imifeedbackmodule.net.bean.UploadBean;

import java.util.List;

public interface ICommFeedbackManager extends IBaseSdk {

    /**
     * 删除反馈列表的一些项
     */
    public void delFeedBack(List<FeedbackBean> params, ILCallback<Object> callback);

    /**
     * 获取文件上传地址接口
     */
    public void getBatchUploadUrl(List<String> params, ILCallback<List<UploadBean>> callback);


    /**
     * Serves the older config endpoint; getFeedBackConfigItemV2 calls the v2 path and returns the
     * same item type.
     */
    @Deprecated
    public void getFeedBackConfigItem(ILCallback<List<FeedBackConfigItem>> callback);

    /**
     * 获取配置项数据
     */
    public void getFeedBackConfigItemV2(ILCallback<List<FeedBackConfigItem>> callback);

    /**
     * 获取问题反馈详情
     */
    public void getFeedbackDetail(int feedbackId, int flag, ILCallback<FeedbackBean> callback);

    /**
     * 获取问题反馈列表
     */
    public void getFeedbackList(ILCallback<FeedbackResultData> callback);

    //标记红点已读
    public void readHot(ILCallback<Boolean> callback);

    /**
     * Sends a message with optional image and video lists for the feedback identified by
     * feedbackId and flag. In FeedbackManager, null lists go out as empty arrays.
     */
    public void sendIm(int feedbackId, int flag, String logMessage,
                       List<String> imageList, List<String> videoList, ILCallback<Object> callback);

    /**
     * 提交意见反馈数据
     */
    public void submitFeedback(int type, String position, String detail,
                               String productName, List<String> imageList,
                               List<String> videoList, String email, String logId,
                               String phoneSystemVerNo,
                               String phoneModel,
                               ILCallback<FeedbackBean> callback);

}
