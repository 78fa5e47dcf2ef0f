/*
 * Discovers BLE devices whose advertised service data carries a product id from a map that the
 * server supplies, and reports them as DiscoveryDeviceInfo lists. startDiscovery resets state and
 * calls initAndScan, which initialises the ILWDManager singleton, fetches the pk-to-pid map
 * through getPidConfig when it is not cached, then runs scanDevices. During a scan, each matching
 * advertisement is added to discoveredDevices and reported when the list gains a device that the
 * last report lacked. When the scan ends, the list is rebuilt from the scanner's full result and
 * reported, and a handler message schedules another round two seconds later. stop sets a flag that
 * ends this loop and halts the scanner.
 */
package com.veldevan.link.telvelia.scan;

import android.bluetooth.le.ScanFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.link.constant.BleConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryDeviceInfo;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.link.protocol.IBluetoothFilter;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BleDeviceDiscovery implements IDeviceDiscovery {

    private static final String logTag = BleDeviceDiscovery.class.getSimpleName();
    /**
     * Saved by startDiscovery so the handler can restart scans with the same timeout and listener.
     */
    private int timeout;
    private IDeviceDiscoveryListener listener;
    /**
     * Set by stop and checked by the handler, so a rescan that is already queued does nothing
     * after stop.
     */
    private boolean stopped;
    /**
     * Assigned on the first initAndScan; stop touches the handler and scanner only once this is
     * set.
     */
    private ILWDManager ilwdManager;
    /**
     * Bound to the looper of the thread that builds this object; message 0, sent from onFinish,
     * triggers the next scan round.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (stopped) {
                return;
            }
            initAndScan(timeout, listener);
        }
    };

    /**
     * Maps each pk, later used as the device model, to its pid as a decimal string; filled from
     * the server response and kept for later rounds.
     */
    private Map<String, String> pidConfig;
    /**
     * Devices matched in the current discovery, compared by DiscoveryDeviceInfo.equals; it
     * survives between rounds and is cleared by startDiscovery and stop.
     */
    private final ArrayList<DiscoveryDeviceInfo> discoveredDevices = new ArrayList<>();
    private ArrayList<DiscoveryDeviceInfo> pendingDevices = new ArrayList<>();

    @Override
    public ILDiscoveryType getDiscoveryType() {
        return ILDiscoveryType.BLE_DEVICE;
    }

    @Override
    public void startDiscovery(int timeout, IDeviceDiscoveryListener listener){
        Ilog.d(logTag, "BleDeviceDiscovery startDiscovery called. timeout:" + timeout);
        this.timeout = timeout;
        this.listener = listener;
        stopped = false;
        // Drops results from an earlier discovery so they are not replaced or reported again.
        discoveredDevices.clear();
        initAndScan(this.timeout, this.listener);
    }

    @Override
    public void stop(){
        stopped = true;

        if (ilwdManager != null) {
            // Removing queued messages keeps the delayed rescan from onFinish from starting a new
            // round after this scan is stopped.
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(0);
            ilwdManager.getBluetoothDevScanner(BaseApp.getContext()).stopScan();
        }
        discoveredDevices.clear();
    }

   /**
    * Starts one scan round; pidConfig must be non-null here because buildScanFilters and
    * onScanData iterate its keys.
    */
   private void scanDevices(int timeout, IDeviceDiscoveryListener listener) {
        ilwdManager.getBluetoothDevScanner(BaseApp.getContext()).startScan(new IBluetoothFilter() {
            @Override
            public List<ScanFilter> getScanFilterList() {
                // 构建扫描过滤器
                return BleDeviceDiscovery.this.buildScanFilters();
            }
        }, timeout, new IBluetoothDevScanner.IBluetoothDevListener() {

            // Last list handed to onDeviceFound in this round; it is null until the first report,
            // so every device counts as new at first.
            private ArrayList<DiscoveryDeviceInfo> foundDevices;

            @Override
            public void onError(int code, String msg) {
                // Scanner errors reach the listener as an ILException with the same code and
                // message.
                listener.onFailed(new ILException(code, msg));
            }

            @Override
            public void onScanData(ILBlePeripheral device) {

                String targetPK = "";//用来存储，有对应pid的pk
                boolean isTarget = false;
                Map<ParcelUuid, byte[]> serviceData = device.getScanRecord().getServiceData();
                Iterator<ParcelUuid> ids = serviceData.keySet().iterator();
                if(serviceData.isEmpty()){
                    return;
                }

                // A device matches when any service data entry of at least four bytes has bytes 2
                // and 3 equal to the first two bytes HexUtil.int2bytes2 gives for some pid;
                // nothing breaks the loops, so the last matching pk in iteration order wins.
                while (ids.hasNext()){
                    ParcelUuid id = ids.next();
                    byte[] bytes = serviceData.get(id);
                    // Indices 2 and 3 are compared below, so shorter entries are skipped.
                    if (bytes == null || bytes.length < 4){
                        continue;
                    }//跳过长度小于4的服务数据
                    Log.d(logTag, "onScanning serviceData: " + HexUtil.printBytesToHexString(bytes));


                //做一个pid的判断。如果找到匹配的pid的设备，那么继续
                for (String pk:pidConfig.keySet()){
                    String pidKey = pidConfig.get(pk);
                    if (TextUtils.isEmpty(pidKey)){
                        continue;
                    }
                    try {
                        assert pidKey != null;
                        // A pid that is not a decimal integer throws here and is logged and
                        // skipped, so one bad map entry does not stop the others.
                        byte[] PKByte = HexUtil.int2bytes2(Integer.parseInt(pidKey));
                        if (PKByte[0] != bytes[2]){
                            continue;
                        }
                        if (PKByte[1] != bytes[3]){
                            continue;
                        }

                        targetPK = pk;//拿到此设备对应的pk
                        isTarget = true;
                        Log.d("pidConfigMap","targetPK :"+pk + device.getDevMac());
                    }catch (Exception e){
                        Log.d("pidConfigMap","Exception :"+e);
                    }
                }

                }

                if (!isTarget){
                    return;
                }

                BleDiscoveryDeviceInfo deviceInfo = new BleDiscoveryDeviceInfo(getDiscoveryType(), device.getDevice());

                // The matched pk becomes the model, and the link type is always BLE_1.
                deviceInfo.setModel(targetPK);
                deviceInfo.rssi = device.getRssi();
                deviceInfo.setAddress(device.getDevMac());
                deviceInfo.setNickName(device.getDevName());
                deviceInfo.setLinkType(ILLinkType.BLE_1.info());

                // A device already in the list is replaced in place so its rssi and name stay
                // current, and no new report is sent.
                int indexOf = discoveredDevices.indexOf(deviceInfo);
                Log.d(logTag, "startScan set indexOf" + indexOf);

                if (indexOf >= 0) {
                    Log.d(logTag, "startScan set start" + deviceInfo);
                    DiscoveryDeviceInfo replaced = discoveredDevices.set(indexOf, deviceInfo);
                    Log.d(logTag, "startScan set end" + replaced);
                    return;
                }
                discoveredDevices.add(deviceInfo);
                    Log.d(logTag, "startScan onDeviceFound" + discoveredDevices);

                    // Reports only when discoveredDevices holds an entry missing from the last
                    // report; the listener gets a new ArrayList, so later changes to
                    // discoveredDevices do not show in it.
                    List newDevices = getAddaListThanbList(discoveredDevices, foundDevices);
                    boolean empty = newDevices.isEmpty();
                    Log.d(logTag, "getAddaListThanbList: empty " + empty);

                    if (!empty) {
                        foundDevices = new ArrayList<>(discoveredDevices);
                        listener.onDeviceFound(getDiscoveryType(), foundDevices);
                    }
            }
            @Override
            public void onFinish(List<ILBlePeripheral> devices) {
                Ilog.d(logTag, "startScan onFinish size-> " + devices.size());
                // The final result replaces everything gathered during the scan: the list is
                // cleared, rebuilt by the same pid test, then reported even when empty.
                discoveredDevices.clear();

                for(ILBlePeripheral device:devices){
                    Map<ParcelUuid, byte[]> serviceData = device.getScanRecord().getServiceData();
                    Iterator<ParcelUuid> ids = serviceData.keySet().iterator();
                    if(serviceData.isEmpty()){
                        continue;
                    }

                    String targetPK = "";//用来存储，有对应pid的pk
                    boolean isTarget = false;
                    // Same matching rule as onScanData: entries shorter than four bytes are
                    // skipped and the last matching pk wins.
                    while (ids.hasNext()){
                        ParcelUuid id = ids.next();
                        byte[] bytes = serviceData.get(id);
                        if (bytes == null || bytes.length < 4){
                            continue;
                        }//跳过长度小于4的服务数据

                        //做一个pid的判断。如果找到匹配的pid的设备，那么继续
                        for (String pk:pidConfig.keySet()){
                            String pidKey = pidConfig.get(pk);
                            if (TextUtils.isEmpty(pidKey)){
                                continue;
                            }
                            try {
                                assert pidKey != null;
                                byte[] PKByte = HexUtil.int2bytes2(Integer.parseInt(pidKey));
                                if (PKByte[0] != bytes[2]){
                                    continue;
                                }
                                if (PKByte[1] != bytes[3]){
                                    continue;
                                }
                                isTarget = true;
                                Log.d("pidConfigMap","targetPK :"+pk);
                                targetPK = pk;//拿到此设备对应的pk
                            }catch (Exception e){
                                Log.d("pidConfigMap","Exception :"+e);
                            }
                        }
                    }

                    if (!isTarget){
                        continue;
                    }

                    Ilog.d(logTag, "startScan onFinish add-> " + device.getDevMac());
                    BleDiscoveryDeviceInfo deviceInfo = new BleDiscoveryDeviceInfo(getDiscoveryType(), device.getDevice());
                    deviceInfo.setModel(targetPK);
                    deviceInfo.rssi = device.getRssi();
                    deviceInfo.setAddress(device.getDevMac());
                    deviceInfo.setNickName(device.getDevName());
                    deviceInfo.setLinkType(ILLinkType.BLE_1.info());

                    discoveredDevices.add(deviceInfo);
                }

                foundDevices = new ArrayList<>(discoveredDevices);
                listener.onDeviceFound(getDiscoveryType(), foundDevices);
                // Queues message 0 so the handler reruns initAndScan after 2000 ms with the saved
                // timeout and listener, repeating until stop.
                handler.sendEmptyMessageDelayed(0, 2000);
            }//扫描结束
        });
    }

    /**
     * Builds one ScanFilter per pid, matching service data under BleConst.IMI_SERVICE_UUID against
     * the pid bytes; empty or unparsable pids add no filter, so the list can be empty.
     */
    private List buildScanFilters() {
        List scanFilters = new ArrayList<>();

        for (String pk:pidConfig.keySet()){
            String pidKey = pidConfig.get(pk);
            if (TextUtils.isEmpty(pidKey)){
                continue;
            }
            try {
                assert pidKey != null;
                byte[] PKByte = HexUtil.int2bytes2(Integer.parseInt(pidKey));
                scanFilters.add(new ScanFilter.Builder().setServiceData(BleConst.IMI_SERVICE_UUID,PKByte).build());

            }catch (Exception e){
                Log.d("pidConfigMap","Exception :"+e);
            }

        }

        return scanFilters;
    }


    /**
     * Each round runs ILWDManager.init again; a negative result with a listener reports error -103
     * and skips the scan, while with a null listener the scan still goes ahead.
     */
    private void initAndScan(int timeout, IDeviceDiscoveryListener listener) {
        ilwdManager = ILWDManager.getInstance();
        int initRet = ilwdManager.init(BaseApp.getContext());
        if (initRet < 0 && listener != null) {
            listener.onFailed(new ILException(-103, "Ble init failed."));
            return;
        }

        // A cached non-empty map scans at once; otherwise getPidConfig supplies it first, and a
        // fetch error goes to the listener instead of scanning.
        if (pidConfig != null && !pidConfig.isEmpty()){
            scanDevices(timeout, listener);
        }else {
            getPidConfig(new IPidConfigCallback() {
                @Override
                public void onSuccess(Map<String, String> pidConfigMap) {
                    scanDevices(timeout, listener);
                }

                @Override
                public void onFailed(ILException e) {
                    if (listener != null){
                        listener.onFailed(e);
                    }
                }
            });
        }
    }


    /**
     * 返回列表1中不在列表2中的元素
     *
     * @param m 列表1
     * @param n 列表2
     */
    public <E> List<E> getAddaListThanbList(List<E> m, List<E> n) {
        // Keeps the order and duplicates of m, with m.size() times n.size() equals calls at most;
        // example: m=[A,B,C] and n=[B] give [A,C].
        List<E> list = new ArrayList<E>();
        for (int i = 0; i < m.size(); i++) {
            if (!contains(n, m.get(i))) {
                list.add(m.get(i));
            }
        }
        return list;
    }

    /**
     * 返回列表2中不在列表1中的元素
     *
     * @param m 列表1
     * @param n 列表2
     */
    public <E> List<E> getReduceaListThanbList(List<E> m, List<E> n) {
        // Example: m=[A] and n=[A,B] give [B].
        List<E> list = new ArrayList<E>();
        for (int i = 0; i < n.size(); i++) {
            if (!contains(m, n.get(i))) {
                list.add(n.get(i));
            }
        }
        return list;
    }

    private <E> boolean contains(List<E> m, E e) {
        // A null list or null element gives false, so a null second list counts as empty and null
        // elements are always treated as absent.
        if (m == null || e == null) {
            return false;
        }
        if (m.isEmpty()){
            return false;
        }
        for (E i : m) {
            if (e.equals(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives either the pk-to-pid map or the request error.
     */
    public interface IPidConfigCallback{
        void onSuccess(Map<String, String> pidConfigMap);
        void onFailed(ILException e);
    }

    public void getPidConfig(IPidConfigCallback callback){
        // A non-null cached map, even an empty one, is returned synchronously without a request;
        // otherwise the map is fetched by POST and cached before the callback.
        if (pidConfig != null){
            callback.onSuccess(pidConfig);
            return;
        }
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(pidConfigUrl)
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(netItem,new ILRequestCallback(){
            @Override
            public void onSuccess(String result) {
                Ilog.i(logTag, "getPidConfig onResponse: " + result);

                // fastjson parses the body as a flat string-to-string object, and storing it lets
                // later rounds skip the request.
                pidConfig = JSON.parseObject(result, new TypeReference<Map<String, String>>(){});

                callback.onSuccess(pidConfig);

            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);

                Ilog.e(logTag, "getPidConfig exception: " + e.toString());
            }
        });
    }


    /**
     * Endpoint path passed to ILNetItem for the pid configuration request.
     */
    String pidConfigUrl = "api/app/product/bluetoothConf";
}
