/*
 * Integer constants for the lifecycle states of a video task, from preparing and downloading
 * through proxy ready, success, error, pause, out of space and stop.
 */
package com.veldevan.media.player.imicloud.cache.model;

/**
 * States run from 0 to 9 in declaration order, but PENDING is -1, so a check such as state >
 * DEFAULT is false for pending tasks.
 */
public interface VideoTaskState {
    /**
     * 初始状态.
     */
    int DEFAULT = 0x00;
    /**
     * 任务准备中.
     */
    int PREPARE = 0x01;
    /**
     * 开始任务.
     */
    int START = 0x02;
    /**
     * 任务下载中.
     */
    int DOWNLOADING = 0x03;
    /**
     * 任务本地代理准备完成.
     */
    int PROXYREADY = 0x04;
    /**
     * 任务下载完成.
     */
    int SUCCESS = 0x05;
    /**
     * 任务下载异常.
     */
    int ERROR = 0x06;
    /**
     * 任务暂停.
     */
    int PAUSE = 0x07;
    /**
     * 空间不足.
     */
    int ENOSPC = 0x08;


    /**
     * 任务停止.
     */
    int STOP = 0x09;
    /**
     * 下载等待执行
     */
    int PENDING = -1;
}
