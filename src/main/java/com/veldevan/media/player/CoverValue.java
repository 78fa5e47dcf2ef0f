/*
 * Integer codes exchanged with the covers. They run in sequence from 2001 to 2012, then 20010 to
 * 20012 carry error info, panorama and sleep changes; those three do not collide with 2010 to
 * 2012.
 */
package com.veldevan.media.player;

public interface CoverValue {

    int LOADING_PROGRESS = 2001;

    int CONTROLLER_SNAP = 2002;

    int CONTROLLER_RECORD = 2003;

    /*
        切换清晰度
     */
    int CHANGE_QUALITY = 2004;

    /*
        切换麦克风/切换扬声器
     */
    int CHANGE_VOICE = 2005;

    /*
        获取client password失败
     */
    int CHANGE_ERROR_PWD_GET = 2006;

    /*
        切换全屏/半屏状态
     */
    int FULL_SCREEN_CHANGE = 2007;

    /**
     * These four come in pairs: 2008 and 2009 for the hope view gone or visible, and 2010 and 2011
     * for the frozen and unfrozen view display status.
     */
    int COMM_HOPE_VIEW_GONE = 2008;

    int COMM_HOPE_VIEW_VISIBLE = 2009;

    int COMM_FROZEN_VIEW_DISPLAY_STATUS = 2010;

    int COMM_UNFROZEN_VIEW_DISPLAY_STATUS = 2011;

    /**
     * 本地局域网状态发生改变
     */
    int CHANGE_DEVICE_ONLINE_STATUS = 2012;

    /**
     * 播放失败的错误信息
     */
    int CHANGE_ERROR_INFO = 20010;

    //更换播放模式，全景
    int CHANGE_PANORAMA = 20011;

    //睡眠模式
    int CHANGE_SLEEP = 20012;
}
