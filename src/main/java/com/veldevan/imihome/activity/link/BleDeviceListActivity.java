/*
 * Scans for nearby Bluetooth peripherals, lists them with a signal-strength icon, and connects to
 * the one the user taps. initActivityNeed takes the shared ILWDManager, and handleIntent reads the
 * DeviceInfo. initView builds the search animation and the list adapter, which startScanBlueDev
 * uses, so the views must exist before initData starts the first scan. Scan callbacks fill
 * devInfoList, which BleDevAdapter reads. A tap stops the scan and starts a connection whose
 * callbacks only log. The retry button starts a fresh scan, and onDestroy releases the scanner.
 */
package com.veldevan.imihome.activity.link;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.link.protocol.IBluetoothFilter;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceListActivity extends BaseImiActivity implements View.OnClickListener {

    private View search_view;
    private View connecting_view;

    private TextView reScanBt;
    private BleDevAdapter mAdapter;
    private ImageView animView;
    private AnimationDrawable mAnim;

    /**
     * This list is shared between the scan callback, which writes to it, and BleDevAdapter, which
     * reads it. Each entry appears once, deduplicated by ILBlePeripheral.equals through contains
     * and indexOf.
     */
    private final List<ILBlePeripheral> devInfoList = new ArrayList<>();

    private ILWDManager mWDManager;
    private DeviceInfo mDeviceInfo;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BleDeviceListActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放扫描
        mWDManager.getBluetoothDevScanner(this).releaseScanner();
        mAnim.stop();
    }

    @Override
    protected void initActivityNeed() {
        // Every scanner and connection call in this class goes through this one manager instance.
        mWDManager = ILWDManager.getInstance();
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = (DeviceInfo) intent.getParcelableExtra("key_device_deviceinfo");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ble_list;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        startScanBlueDev();
    }

    @Override
    public void initView() {
        TextView mTextViewTitle = ((TextView) findViewById(R.id.title_bar_title));
        mTextViewTitle.setText(getString(R.string.add_device_text));

        TextView helpBtn = (TextView) findViewById(R.id.title_bar_text);
        helpBtn.setText(getString(R.string.my_help));
        helpBtn.setVisibility(View.VISIBLE);

        connecting_view = findView(R.id.connecting_view);
        search_view = findView(R.id.search_view);
        animView = (ImageView) findView(R.id.iv_search_logo);
        // 搜索帧动画
        mAnim = new AnimationDrawable();
        mAnim.addFrame(getResources().getDrawable(R.drawable.link_ble_anim1), 200);
        mAnim.addFrame(getResources().getDrawable(R.drawable.link_ble_anim2), 200);
        mAnim.addFrame(getResources().getDrawable(R.drawable.link_ble_anim3), 200);
        mAnim.addFrame(getResources().getDrawable(R.drawable.link_ble_anim4), 200);
        mAnim.setOneShot(false);
        animView.setImageDrawable(mAnim);

        reScanBt = (TextView) findView(R.id.retry_btn);

        ListView lv = (ListView) findView(R.id.list);
        mAdapter = new BleDevAdapter();
        lv.setAdapter(mAdapter);

    }

    @Override
    public void setListener() {
        reScanBt.setOnClickListener(this);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.title_bar_text).setOnClickListener(this);
    }

    /**
     * 开始蓝牙设备扫描
     */
    private void startScanBlueDev() {
        // The retry button stays disabled while a scan runs. onError and onFinish re-enable it, so
        // the button cannot start overlapping scans.
        reScanBt.setEnabled(false);
        search_view.setVisibility(View.VISIBLE);
        mAnim.start();
        // The list is cleared before each scan and mAdapter is notified straight away.
        devInfoList.clear();
        mAdapter.notifyDataSetChanged();

        // 开始扫描
        mWDManager.getBluetoothDevScanner(this).startScan(new IBluetoothFilter() {

            @Override
            public List<ScanFilter> getScanFilterList() {
                // An empty filter list lets every advertising peripheral into the list.
                List<ScanFilter> filterList = new ArrayList<>();
                return filterList;
            }
        }, 15 * 1000, new IBluetoothDevScanner.IBluetoothDevListener() {

            @Override
            public void onError(int errCode, String errorMsg) {
                // On error, the retry button, search view and animation are reset only if the
                // screen is still alive. Otherwise these views may be gone.
                if (!isFinishing()) {
                    reScanBt.setEnabled(true);
                    search_view.setVisibility(View.GONE);
                    mAnim.stop();
                }
            }

            @Override
            public void onFinish(List<ILBlePeripheral> devList) {
                // On finish, the UI is restored from the entries already gathered in devInfoList
                // by onScanData.
                if (isFinishing())
                    return;
                reScanBt.setEnabled(true);
                search_view.setVisibility(View.GONE);
                mAnim.stop();
            }

            @Override
            public void onScanData(ILBlePeripheral blePeripheral) {
                if (isFinishing())
                    return;
                blePeripheral.getDevName();

                // A new peripheral is appended. A known one only has its RSSI updated, and the
                // list refreshes only when the value changed. For example, a peripheral first seen
                // at -60 and then reported at -72 keeps one row, and its icon drops from sign_3 to
                // sign_2.
                if (!devInfoList.contains(blePeripheral)) {
                    devInfoList.add(blePeripheral);
                    mAdapter.notifyDataSetChanged();
                } else {
                    int position = devInfoList.indexOf(blePeripheral);
                    if (blePeripheral.getRssi() != devInfoList.get(position).getRssi()) {
                        devInfoList.get(position).setRssi(blePeripheral.getRssi());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.retry_btn:
                startScanBlueDev();
                break;
            case R.id.title_bar_text:
                //帮助页
                startActivity(AddDeviceHelpActivity.createIntent(activity()));
                break;
        }
    }

    /**
     * Caches a row's three views in the row's tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_mac;
        private ImageView iv_rssi;
    }

    class BleDevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return devInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so an id changes when the list is cleared for a new scan.
            return position;
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row is inflated and its holder attached. Otherwise
            // the recycled row's holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity()).inflate(R.layout.item_ble_list_view, parent, false);
                holder = new ViewHolder();
                holder.iv_rssi = (ImageView) convertView.findViewById(R.id.iv_rssi);
                holder.tv_mac = (TextView) convertView.findViewById(R.id.tv_mac);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ILBlePeripheral peripheral = devInfoList.get(position);
            String deviceName = peripheral.getDevName();
            // Peripherals that advertise no name are labeled with their MAC, so the name and MAC
            // lines then match.
            holder.tv_name.setText(TextUtils.isEmpty(deviceName) ? peripheral.getDevMac() : deviceName);

            holder.tv_mac.setText(peripheral.getDevMac());
            setRssiLogo(peripheral.getRssi(), holder.iv_rssi);
            // The click listener is set on every bind so a recycled row connects to the peripheral
            // now shown in it, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Showing the connecting view and stopping the scan before connecting keeps
                    // scan results from changing the list while the connection starts.
                    connecting_view.setVisibility(View.VISIBLE);
                    mWDManager.getBluetoothDevScanner(BleDeviceListActivity.this).stopScan();
                    connectWD(peripheral);
                }
            });

            return convertView;
        }
    }

    // 根据rssi显示信号强度图标
    private void setRssiLogo(int rssi, ImageView imageView) {
        // RSSI is mapped to four icons. -50 or more gives sign_4, -65 to -51 gives sign_3, -80 to
        // -66 gives sign_2, and anything weaker gives sign_1. For example, -70 fails the first two
        // checks and passes -80, so it shows sign_2.
        if (rssi >= -50) {
            imageView.setImageResource(R.drawable.icon_sign_4);
        } else if (rssi >= -65) {
            imageView.setImageResource(R.drawable.icon_sign_3);
        } else if (rssi >= -80) {
            imageView.setImageResource(R.drawable.icon_sign_2);
        } else {
            imageView.setImageResource(R.drawable.icon_sign_1);
        }
    }

    private void connectWD(ILBlePeripheral blePeripheral) {

        // None of the three callbacks changes the UI, so connecting_view stays visible after a
        // disconnect or failure. onConnected reads mDeviceInfo, so this screen expects the
        // DeviceInfo extra from createIntent.
        mWDManager.getWDConnection(this).startConnect(blePeripheral, new IWDConnection.WDConnectListener() {
            @Override
            public void onConnected() {
                Log.v(TAG,"connectWD( 连接成功，开始绑定:" + mDeviceInfo.getModel() + " "+mDeviceInfo.getCategoryKey()+"  ");
            }

            @Override
            public void onDisConnected() {
                Log.e(TAG,"onDisConnected() onDisConnected failed");
            }

            @Override
            public void onFailed() {
                Log.e(TAG,"onFailed()  connectWD failed");
            }
        });
    }
}
