package com.veldevan.automationmodule.custom;

import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;

/**
 * 自定义设备回调接口
 */
public interface Listener {
    /**
     * 选择设备后通知
     *
     * @param deviceBean 点击设备
     */
    void onCommonTimerListener(TriggerBean.ItemsBean deviceBean);

    /**
     * 选择设备后通知
     *
     * @param deviceBean    点击设备
     * @param conditionsId  点击条件
     */
    void onCommonConditionsListener(TriggerBean.ItemsBean deviceBean, int conditionsId);

    /**
     * 选择设备的动作时回调给上一个界面
     */
    void onSelectActionListener(ActionBean actionBean);
}
