package com.veldevan.link.protocol;

import com.veldevan.link.telvelia.model.ILBlePeripheral;

import java.util.List;

/**
 * 蓝牙扫描设备的接口
 */
public interface IBluetoothDevScanner {

    /**
     * 开始扫描
     */
    void startScan(IBluetoothFilter filter, long timeout, IBluetoothDevListener listener);

    /**
     * 结束扫描
     *
     * @return true:可以关闭，  false 不可以关闭
     */
    boolean stopScan();

    /**
     * 释放扫描器的资源
     */
    void releaseScanner();

    /**
     * 蓝牙用来获得扫描的到的数据
     */
    interface IBluetoothDevListener {

        /**
         * 扫描到数据
         * @param devInfo 扫描到的设备信息
         */
        void onScanData(ILBlePeripheral devInfo);

        /**
         * 扫描错误
         * @param code 错误码
         * @param msg 错误描述
         */
        void onError(int code, String msg);

        /**
         * 扫描结束
         * @param devInfoList 扫描到的设备
         */
        void onFinish(List<ILBlePeripheral> devInfoList);
    }

}
