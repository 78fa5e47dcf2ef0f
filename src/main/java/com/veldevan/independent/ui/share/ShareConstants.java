package com.veldevan.independent.ui.share;

/**
 * 分享相关的错误码
 */
public interface ShareConstants {
    /**
     * 权限错误
     */
    int ERROR_CODE_PERMISSION_DENIED = -1;


    /**
     * 不存在的uid
     */
    int ERROR_CODE_NOT_FOUNT_UID = -8;

    /**
     * 已分享 不能再分享
     */
    int ERROR_CODE_ALAR_SHAER = -11;

    /**
     * 已经发布等待邀请
     * -12
     */
    int ERROR_CODE_ALAR_SHAER_WAIT = -12;

    /**
     *  不能分享给自己,uid和本地相同
     */
    int ERROR_CODE_ALAR_SHAER_SELF = -13;
}
