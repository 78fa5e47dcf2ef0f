/*
 * Lets the user confirm the current Wi-Fi network and enter its password before a device is bound.
 * The SSID field is read-only. Wi-Fi change callbacks fill it through filterWifi and updateSSIDUi,
 * which also load a stored password for that SSID and set the shared fields mBssid and
 * isCurrentWifi5G that the Next handler reads. Next warns first when the current network is 5 GHz
 * and the model lacks 5G support; otherwise it calls doLinkDevice. doLinkDevice saves the
 * SSID/password pair and opens the QR binding screen for the QR link type, or BindResultActivity
 * for any other type. An optional skip action bypasses Wi-Fi setup, either through a
 * room-selection route with request code 1010 or straight to the BLE bind result screen.
 */
package com.veldevan.imihome.activity.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.PasswordHelp;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.independent.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.independent.wifimanager.WifiManager;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.ImiNextStepButtonWatcher;
import com.fentaria.view.base.MessageInputBoxWithHistory;
import com.fentaria.view.base.PasswordInputBox;

import java.util.List;

public class CommConfigWifiActivity extends BaseImiActivity implements View.OnClickListener {
    private static final int MSG_UPDATE_CURRENT_WIFI = 1003;
    private Button mNext;
    private final ImiNextStepButtonWatcher mNextStepButtonWatcher = new ImiNextStepButtonWatcher();
    private DeviceInfo mDeviceInfo;
    private ILLinkType mLinkType = null;
    private ILModels.ModelInfosBean mModelInfosBean;
    private BaseWifiManager mWifiManager;
    private TextView mChooseTips;
    private MessageInputBoxWithHistory mMessageInputBoxWithHistory;
    private PasswordInputBox mPasswordInputBox;
    /**
     * Overwritten in handleIntent. Only a model flag of exactly 1 counts as 5G support.
     */
    private boolean isSupport5G = true;
    /**
     * Set from the latest scan in updateSSIDUi and cleared when a history item is picked. Together
     * with isSupport5G it decides whether Next shows the 5G dialog.
     */
    private boolean isCurrentWifi5G = false;
    private boolean isFromRN;
    /**
     * Copied from the network last shown by updateSSIDUi into the WifiInfo. It stays null until a
     * scan update arrives.
     */
    private String mBssid;
    private TextView mChangeWifiBtn;
    private boolean isShowSkip = false;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, boolean isShow) {
        Intent intent = new Intent(context, CommConfigWifiActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("is_show_skip", isShow);
        return intent;
    }

    /**
     * linkType must be the exact name of an ILLinkType constant, because handleIntent passes it to
     * Enum.valueOf, which throws IllegalArgumentException for any other name.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, boolean isShow, String linkType) {
        Intent intent = new Intent(context, CommConfigWifiActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("is_show_skip", isShow);
        intent.putExtra(IntentConstant.INTENT_KEY_LINK_TYPE, linkType);
        return intent;
    }

    /**
     * Without the skip extra, isShowSkip defaults to false and no skip action is shown.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CommConfigWifiActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Reads the SSID and password from the input boxes at click time and saves them to history
     * before navigating. It calls finish so Back does not return to this screen.
     */
    private void doLinkDevice() {
        WifiInfo wifiInfo = new WifiInfo();
        wifiInfo.ssid = mMessageInputBoxWithHistory.getEditText().getText().toString();
        wifiInfo.passWord = mPasswordInputBox.getEditText().getText().toString();
        wifiInfo.bssid = mBssid;
        saveWIFIInfo(wifiInfo.ssid, wifiInfo.passWord);
        Log.i(TAG, " doLinkDevice -----> wifiInfo : " + wifiInfo.toString() + " isFromRN " + isFromRN + " LinkType:" + mLinkType);
        Intent intent = null;
        // Only the non-QR path forwards isFromRN to the next screen.
        if (ILLinkType.QR == mLinkType) {
            intent = QRCodeBindActivity.createIntent(activity(), wifiInfo, mDeviceInfo);
        } else {
            //其他绑定模式
            intent = BindResultActivity.createIntent(activity(), wifiInfo, mLinkType, mDeviceInfo);
            intent.putExtra(IntentConstant.INTENT_KEY_FROM_RN, isFromRN);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Shows connected networks and ignores the rest. With [A connected 2.4 GHz, B connected 5
     * GHz], A is shown and B ends the loop. With [A connected 5 GHz, B connected 2.4 GHz], both
     * are shown in turn and B is left on screen.
     */
    private void filterWifi(List<IWifi> data) {
        // after the first connected wifi has been shown, a further connected 5G wifi stops the update
        boolean hasUpdated = false;
        for (int i = 0; i < data.size(); i++) {
            IWifi wifi = data.get(i);
            Log.d(TAG, "filterWifi: " + wifi.toString());
            if (wifi.isConnected()) {
                if (hasUpdated && wifi.is5Ghz()) {
                    return;
                }
                updateSSIDUi(wifi.name(), wifi.is5Ghz(), wifi.bssid());
                hasUpdated = true;
            }
        }
    }

    /**
     * Callers treat index 0 as the SSID and index 1 as the password, so the array must have at
     * least two elements.
     */
    private String[] readPassword(String ssid) {
        return PasswordHelp.readPassword(activity(), ssid);
    }

    /**
     * Stores the pair with the SSID as key and the password as value in the SSID box's input
     * history.
     */
    private void saveWIFIInfo(String wifiSsid, String wifiPassword) {
        Log.d(TAG, "saveWIFIInfo  ----> ssid : " + wifiSsid);
        MessageInputBoxWithHistory.KeyValueBean keyValueBean = new MessageInputBoxWithHistory.KeyValueBean();
        keyValueBean.setValue(wifiPassword);
        keyValueBean.setKey(wifiSsid);
        mMessageInputBoxWithHistory.saveInputHistory(keyValueBean);
    }

    /**
     * When the open-room option is on, the device is marked non-Ali and room selection is started
     * with request code 1010, which onActivityResult handles. Otherwise the BLE bind result screen
     * opens directly with 0 and an empty string.
     */
    private void skipConfigWifi() {
        if (OEMUtils.getOemUtils().isOpenRoom()) {
            mDeviceInfo.setAli(false);
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_device_deviceinfo", mDeviceInfo);
            Router.getInstance().toUrlForResult(activity(), "link://room/pages/toSelectRoom", 1010, bundle);
        } else {
            Intent intent = BleDeviceBindResultActivity.createIntent(activity(), 0, "", mDeviceInfo);
            startActivity(intent);
            finish();
        }

    }

    /**
     * "Continue" links anyway on the 5 GHz network. "Toggle Wi-Fi" opens the system settings and
     * leaves this screen open, so onResume runs again on return.
     */
    private void switch5GWifi() {
        ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.imi_app_device_not_support_5g);
        imiDialog.setPositiveButton(R.string.imi_app_toggle_wifi);
        imiDialog.setCancelButton(R.string.imi_global_continue);
        imiDialog.setCancelButtonColor(getResources().getColor(R.color.newColorAccent));
        imiDialog.setPositiveButtonColor(getResources().getColor(R.color.newColorAccent));
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                doLinkDevice();
            }

            @Override
            public void onClickOk(View view) {
                mWifiManager.startWIFISetting(activity());
            }
        });
    }

    /**
     * Ignores an empty SSID, and also a scan that matches the shown SSID when the password field
     * already holds the stored password.
     */
    private void updateSSIDUi(String ssid, boolean is5G, String bssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        String editSsidStr = mMessageInputBoxWithHistory.getEditText().getText().toString();
        String editPasswordStr = mPasswordInputBox.getEditText().getText().toString();
        String[] wifiInfoArr = readPassword(ssid);
        if (ssid.equals(editSsidStr) && editPasswordStr.equals(wifiInfoArr[1])) {
            return;
        }
        Log.d(TAG, "updateSSIDUi: ");
        isCurrentWifi5G = is5G;
        mBssid = bssid;
        // The password is replaced only when the SSID changed or the field is empty. For example,
        // with "Home" shown, "abc" typed and "xyz" stored, a new "Home" scan passes the check
        // above but keeps "abc".
        if (!ssid.equals(editSsidStr) || TextUtils.isEmpty(editPasswordStr)) {
            mPasswordInputBox.getEditText().setText(wifiInfoArr[1]);
        }
        mMessageInputBoxWithHistory.getEditText().setText(ssid);
        // The tip depends only on the model's 5G support, not on the band of the current network.
        if (!isSupport5G) {
            mChooseTips.setText(getResources().getString(R.string.imi_comm_config_wifi_2G_only_tips));
        } else {
            mChooseTips.setText(getResources().getString(R.string.imi_comm_config_wifi_5G_tips));
        }
    }

    @Override
    protected void initActivityNeed() {
    }

    /**
     * mDeviceInfo must be present, since its name and model are read immediately. The model's info
     * supplies both the 5G flag and the default link type.
     */
    @Override
    protected void handleIntent(Intent intent) {
        // 传入的设备信息
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        isShowSkip = intent.getBooleanExtra("is_show_skip", false);
        String linkType = intent.getStringExtra(IntentConstant.INTENT_KEY_LINK_TYPE);
        Log.d(TAG, "handleIntent  getName : " + mDeviceInfo.getName());
        Log.d(TAG, "handleIntent  getDeviceName : " + mDeviceInfo.getDeviceName());
        mModelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(mDeviceInfo.getModel());
        isSupport5G = mModelInfosBean.getIsSupport5g() == 1;
        if (!TextUtils.isEmpty(linkType)) {
            mLinkType = ILLinkType.valueOf(linkType);
        } else {
            mLinkType = mModelInfosBean.getCurLinkType();
        }
        isFromRN = intent.getBooleanExtra(IntentConstant.INTENT_KEY_FROM_RN, false);
        // When the screen is opened from RN, BLE_1 is raised to BLE_2 after the link type has been
        // chosen from either source.
        if (isFromRN && mLinkType == ILLinkType.BLE_1) {
            mLinkType = ILLinkType.BLE_2;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int msgId = msg.what;
        switch (msgId) {
            case MSG_UPDATE_CURRENT_WIFI:
                break;
        }
    }

    /**
     * Creates the Wi-Fi manager that onResume, onClick, the 5G dialog and onDestroy all use. Only
     * the list-change callback does work; it routes each list to filterWifi.
     */
    @Override
    public void initData() {
        mWifiManager = (BaseWifiManager) WifiManager.create(activity());
        mWifiManager.setOnWifiChangeListener(list -> {
            Log.d(TAG, "WifiManager onWifiChanged: " + list.toString());
            filterWifi(list);
        });
        mWifiManager.setOnWifiConnectListener(connected -> Log.d(TAG, "WifiManager onConnectChanged: "));
        mWifiManager.setOnWifiStateChangeListener(state -> Log.d(TAG, "WifiManager onStateChanged: "));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        TextView title = (TextView) findView(R.id.title_bar_title);
        mChooseTips = (TextView) findView(R.id.tv_chose_wifi_tips);
        mMessageInputBoxWithHistory = (MessageInputBoxWithHistory) findViewById(R.id.edit_wifi_ssid);
        mPasswordInputBox = (PasswordInputBox) findViewById(R.id.edit_wifi_passwrod);
        mMessageInputBoxWithHistory.getHistoryButton().setVisibility(View.GONE);

        mNext = (Button) findViewById(R.id.tv_wifi_next_btn);
        mNextStepButtonWatcher.setNextStepButton(mNext);
        mNextStepButtonWatcher.addEditTexts(mMessageInputBoxWithHistory.getEditText(), mPasswordInputBox.getEditText());
        mMessageInputBoxWithHistory.getInputBoxWithClear().addTextChangedListener(mNextStepButtonWatcher);
        mPasswordInputBox.getInputBoxWithClear().addTextChangedListener(mNextStepButtonWatcher);
        Log.d(TAG, "updateSSIDUi:initView ");
        mChangeWifiBtn = (TextView) findViewById(R.id.tv_change_wifi_btn);
        // With the SSID field disabled, the SSID can change only through scan updates.
        mMessageInputBoxWithHistory.getEditText().setEnabled(false);

        mMessageInputBoxWithHistory.setHistoryDataSource(new MessageInputBoxWithHistory.IHistoryDataSource() {
            @Override
            public MessageInputBoxWithHistory.KeyValueBean getDataSource(String ssid) {
                String[] wifiInfoArr = readPassword(ssid);
                MessageInputBoxWithHistory.KeyValueBean keyValueBean = new MessageInputBoxWithHistory.KeyValueBean();
                keyValueBean.setKey(wifiInfoArr[0]);
                keyValueBean.setValue(wifiInfoArr[1]);
                if (TextUtils.isEmpty(wifiInfoArr[0]) || TextUtils.isEmpty(wifiInfoArr[1])) {
                    return null;
                }
                return keyValueBean;
            }

            @Override
            public void putDataSource(String ssid, String password) {
                PasswordHelp.savePassword(activity(), ssid, password, ssid, true);
            }
        });
        ListView historyList = (ListView) findViewById(R.id.input_wifi_list_history);
        mMessageInputBoxWithHistory.setHistoryView(historyList);
        // Picking a history entry fills only the password. It clears the 5G flag, so Next then
        // skips the warning dialog.
        mMessageInputBoxWithHistory.setOnItemClickListener((parent, view, position, id) -> {
            UIUtils.setAlpha(true, mMessageInputBoxWithHistory.getEditText());
            MessageInputBoxWithHistory.KeyValueBean keyValueBean = mMessageInputBoxWithHistory.getInputHistory().get(position);
            mPasswordInputBox.getEditText().setText(keyValueBean.getValue());
            isCurrentWifi5G = false;
        });
        // Returns false so the touch is not consumed and the field handles it normally.
        mPasswordInputBox.getEditText().setOnTouchListener((v, event) -> false);
        if (isShowSkip) {
            TextView titleBarTv = (TextView) findViewById(R.id.title_bar_text);
            titleBarTv.setVisibility(View.VISIBLE);
            titleBarTv.setText(getString(R.string.imi_skip));
            titleBarTv.setOnClickListener(v -> skipConfigWifi());
        }
    }

    /**
     * Request 1010 comes from room selection. Any result code, including a cancel, continues to
     * the BLE bind result screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010) {
            Intent intent = BleDeviceBindResultActivity.createIntent(activity(), 0, "", mDeviceInfo);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_wifi_next_btn) {
            if (isCurrentWifi5G && !isSupport5G) {
                switch5GWifi();
            } else {
                doLinkDevice();
            }
        } else if (view.getId() == R.id.tv_change_wifi_btn) {
            mWifiManager.startWIFISetting(activity());
        }
    }

    /**
     * Releases the Wi-Fi manager that initData created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mWifiManager.destroy();
    }

    /**
     * Runs on every resume, including the return from the system Wi-Fi settings opened by the
     * change button or the 5G dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWifiManager.modifyWifi();
    }

    /**
     * The Next and change-Wi-Fi views both route to onClick above, which tells them apart by view
     * id.
     */
    @Override
    public void setListener() {
        mNext.setOnClickListener(this);
        mChangeWifiBtn.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener((view) -> finish());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_congfig_wifi;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
