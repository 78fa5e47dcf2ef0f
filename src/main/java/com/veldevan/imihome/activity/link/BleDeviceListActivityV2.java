/*
 * There are two entries. With a discovery extra, the page skips scanning and signs in at once;
 * without it, a 15-second scan fills the list as devices arrive and a tap signs in to that row.
 * The peripherals and their shown names are kept in two parallel lists, so a list position picks
 * the peripheral at the same index. Either way, the sign-in outcome opens the result page and this
 * page finishes, and leaving the page releases the scanner.
 */
package com.veldevan.imihome.activity.link;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a BLE-only device (link type BLE_1): the device found nearby (BleDiscoveryInfo) or the
 * devices a scan finds are listed; the chosen one is signed in to over BLE (authentication and
 * session crypto), and the bind result page follows with the outcome.
 */
public class BleDeviceListActivityV2 extends BaseImiActivity implements View.OnClickListener {
    /**
     * Extra key for the optional BleDiscoveryInfo; the device info uses the literal
     * "key_device_deviceinfo", which handleIntent reads with the same string.
     */
    private static final String KEY_DISCOVERY = "key_ble_discovery_info";
    /**
     * Scan length passed to startScan: 15 * 1000 = 15000 ms.
     */
    private static final long SCAN_MILLIS = 15 * 1000;

    private DeviceInfo mDeviceInfo;
    private BleDiscoveryInfo mDiscovery;
    /**
     * Parallel to mNames: row i of the list shows mNames.get(i) for mPeripherals.get(i). Only add
     * appends, and it appends to both at once.
     */
    private final List<ILBlePeripheral> mPeripherals = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mStateText;
    private View mRetryBtn;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BleDeviceListActivityV2.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, BleDiscoveryInfo discoveryInfo) {
        Intent intent = createIntent(context, deviceInfo);
        intent.putExtra(KEY_DISCOVERY, discoveryInfo);
        return intent;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ble_list_v2;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        // Null when the first createIntent was used, which sends initData down the scan path.
        mDiscovery = intent.getParcelableExtra(KEY_DISCOVERY);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.add_device_text);
        mStateText = (TextView) findView(R.id.ble_state_text);
        mRetryBtn = findView(R.id.retry_btn);
        ListView list = (ListView) findView(R.id.list);
        // The adapter wraps mNames itself, so add only needs notifyDataSetChanged to show a new
        // row.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> login(mPeripherals.get(position)));
    }

    @Override
    public void initData() {
        if (mDiscovery != null) {
            // The device found nearby is signed in to at once.
            ILBlePeripheral peripheral = ILBlePeripheral.connectDeviceInfo(mDiscovery.getDevice(), mDiscovery.getRssi(), mDiscovery.getAddress());
            // Listed as well, which needs the mAdapter that initView creates; the row shows while
            // the sign-in runs.
            add(peripheral);
            login(peripheral);
        } else {
            startScan();
        }
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.retry_btn) {
            startScan();
        }
    }

    private void add(ILBlePeripheral peripheral) {
        // A device reported again during a scan is kept once, as far as List.contains matches it.
        if (mPeripherals.contains(peripheral)) {
            return;
        }
        mPeripherals.add(peripheral);
        // An empty device name falls back to the MAC address.
        mNames.add(TextUtils.isEmpty(peripheral.getDevName()) ? peripheral.getDevMac() : peripheral.getDevName());
        mAdapter.notifyDataSetChanged();
    }

    private void startScan() {
        // Disabled while scanning so Retry cannot start a second scan; onError and onFinish enable
        // it again.
        mRetryBtn.setEnabled(false);
        mStateText.setText(R.string.ble_scanning);
        // The filter supplier returns a fresh empty list.
        ILWDManager.getInstance().getBluetoothDevScanner(this).startScan(() -> new ArrayList<ScanFilter>(),
                SCAN_MILLIS, new IBluetoothDevScanner.IBluetoothDevListener() {
                    @Override
                    public void onError(int errCode, String errorMsg) {
                        // Callbacks can arrive after the page starts closing; isFinishing skips
                        // the view updates then.
                        if (!isFinishing()) {
                            mRetryBtn.setEnabled(true);
                            mStateText.setText(errorMsg);
                        }
                    }

                    @Override
                    public void onFinish(List<ILBlePeripheral> devList) {
                        if (!isFinishing()) {
                            mRetryBtn.setEnabled(true);
                            // devList is not used: the text depends on mPeripherals, which
                            // onScanData fills.
                            mStateText.setText(mPeripherals.isEmpty() ? R.string.ble_none_found : R.string.ble_choose_device);
                        }
                    }

                    @Override
                    public void onScanData(ILBlePeripheral blePeripheral) {
                        if (!isFinishing()) {
                            add(blePeripheral);
                        }
                    }
                });
    }

    /** Signs in to the device; the outcome goes to the bind result page. */
    private void login(ILBlePeripheral peripheral) {
        mStateText.setText(R.string.ble_connecting);
        // The device info rides on the peripheral into the sign-in.
        peripheral.setExtData(mDeviceInfo);
        ILWDManager.getInstance().getAuthProvider().loginDevice(activity(), peripheral, new IAuthStateListener() {
            @Override
            public void onState(int state) {
            }

            @Override
            public void onFailure(ILBleAuthException exception) {
                // Failure passes 1 and the exception text, success passes 0 and an empty message;
                // both finish, so Back skips this page.
                startActivity(BleDeviceBindResultActivity.createIntent(activity(), 1, exception.toString(), mDeviceInfo));
                finish();
            }

            @Override
            public void onSuccess(ILBlePeripheral blePeripheral, ILBleCrypto crypto) {
                startActivity(BleDeviceBindResultActivity.createIntent(activity(), 0, "", mDeviceInfo));
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, fetched with the same context that startScan used.
        ILWDManager.getInstance().getBluetoothDevScanner(this).releaseScanner();
        super.onDestroy();
    }
}
