package com.veldevan.iotplan.telvelia.iot.impl;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.veldevan.independent.iot.ICommAutoManager;
import com.google.gson.Gson;

import java.util.List;

/**
 * 自动化管理协议实现类
 */
public class TelveLiaAutoManager implements ICommAutoManager {

    /**
     * The Gson instance is held for this class; none of the methods shown read it.
     */
    private Gson gson = new Gson();

    /**
     * Every ICommAutoManager method below has an empty body, so callbacks passed in are never
     * invoked.
     */
    @Override
    public void updateAuto(AutomationInfo automationInfo, ImiCallback callback) {
    }

    @Override
    public void getDeviceAutoList(String iotId, ImiCallback<List<AutomationInfo>> callback) {
    }

    @Override
    public void settingAuto(AutomationInfo automationInfo, ImiCallback callback) {
    }

    @Override
    public void operateAuto(AutomationInfo automationInfo, ImiCallback  callback) {
    }

    @Override
    public void removeAuto(int automationInfoId, ImiCallback<String> callback) {
    }

}
