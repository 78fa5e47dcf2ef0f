package com.veldevan.independent.iot;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.timer.AutomationInfo;

import java.util.List;

/**
 * Automation operations for one device. Results arrive asynchronously through ImiCallback rather
 * than as return values.
 */
public interface ICommAutoManager {

    /**
     * @param deviceId 设备id
     */
    void getDeviceAutoList(String deviceId, ImiCallback<List<AutomationInfo>> callback);


    /**
     * 修改自动化名称
     *
     * @param automationInfo
     * @param callback
     */
    void updateAuto(AutomationInfo automationInfo, ImiCallback callback);


    /**
     * 创建或修改自动化
     *
     * @param automationInfo
     * @param callback
     */
    void settingAuto(AutomationInfo automationInfo, ImiCallback callback);

    /**
     * 删除自动化
     *
     * @param autoId   自动化id
     * @param callback
     */
    void removeAuto(int autoId, ImiCallback<String> callback);

    /**
     * 控制自动化
     *
     * @param automationInfo
     * @param callback
     */
    void operateAuto(AutomationInfo automationInfo, ImiCallback callback);


}
