package com.aliyun.iot.commonapp.base.router.feedback;

/**
 *
 *  反馈模块路由
 */
public interface FeedbackRouter {
    /** 客户常见问题 */
    String COMMON_HELP = "link://feedback/pages/CommonHelp";
    /** FAQ 问题反馈 */
    String FAQ_FEEDBACK = "link://feedback/pages/FAQFeedback";
    /** 反馈 */
    String FEEDBACK = "link://feedback/pages/Feedback";
    /** 反馈详情 */
    String FEEDBACK_DETAIL = "link://feedback/pages/toFeedbackDetail";
    /** 反馈记录 */
    String FEEDBACK_RECORD = "link://feedback/pages/FeedbackRecordList";
    /** 客户常见问题 */
    String COMM_FAQ = "link://feedback/pages/toCommFaq";
}
