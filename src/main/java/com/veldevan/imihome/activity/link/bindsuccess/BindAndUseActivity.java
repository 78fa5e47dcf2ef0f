/*
 * Shows the screen after a device bind has succeeded and, when the user taps the use button, adds
 * the device from the launch intent through the device manager. handleIntent stores the DeviceInfo
 * in mDeviceInfo, and initView wires the use button. The tap goes either straight to addDevice or
 * first through queryHomeId, which puts the found home ID on the device and then calls addDevice.
 * A successful add closes the screen, while a failure only shows a toast and the button stays
 * usable.
 */
package com.veldevan.imihome.activity.link.bindsuccess;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.commonapp.base.router.account.AccountService;
import com.aliyun.iot.commonapp.base.router.homecn.CnHomeService;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;

public class BindAndUseActivity extends BaseImiActivity implements View.OnClickListener {

    private String TAG = BindAndUseActivity.class.getSimpleName();


    private DeviceInfo mDeviceInfo;

    /**
     * Builds the launch intent with the device attached as a parcelable extra.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BindAndUseActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }


    /**
     * Sends mDeviceInfo, including any home ID set by queryHomeId, to the device manager; the
     * outcome arrives in the callback, not as a return value.
     */
    public void addDevice() {
        IndependentHelper.getCommDeviceManager().addDevice(mDeviceInfo, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                // Error code 3 gets the localized already-bound text; any other code is shown raw
                // with its display message, e.g. "code = 5 msg =timeout".
                if (e.getCode() == 3) {
                    Toast.makeText(getApplicationContext(), R.string.the_device_has_been_bound, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "code = " + e.getCode() + " msg =" + e.getDisplayMsg(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onSuccess(String resultCode) {
                Toast.makeText(getApplicationContext(), R.string.bind_result_success, Toast.LENGTH_SHORT).show();
                // Only a successful add closes the screen.
                finish();
            }
        });

    }

    @Override
    protected void handleIntent(Intent intent) {
        // mDeviceInfo stays null if the extra is absent; addDevice is still called then, and
        // queryHomeId skips setting the home ID.
        mDeviceInfo = intent.getParcelableExtra(IntentConstant.INTENT_KEY_DEVICE_INFO);

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.bind_result_state_success);
        // Both title bar buttons are hidden here, although setListener still attaches the click
        // handler to the return view.
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        findView(R.id.title_bar_return).setVisibility(View.GONE);
        findView(R.id.bind_success_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With rooms enabled in the OEM settings, the home ID is looked up first and
                // addDevice runs from that lookup's success callback.
                if (OEMUtils.getOemUtils().isOpenRoom()) {
                    queryHomeId();
                } else {
                    addDevice();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            default:
                break;
        }

    }

    public void queryHomeId() {
        // The living-room label from the string resources is passed as the room name to look up.
        String ownRoomName = getResources().getString(R.string.imi_app_home_tab__living_room);
        CnHomeService.queryHomeId(ownRoomName, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                // The error tip is shown first, then the screen closes, so no device is added when
                // the home lookup fails.
                AccountService.showOACodeTips(activity(), e.getCode(), e.getDisplayMsg());
                if (BindAndUseActivity.this.activity() != null) {
                    finish();
                }
            }

            @Override
            public void onSuccess(String s) {
                // The home ID is stored only when a device exists; addDevice runs either way.
                if (mDeviceInfo != null) {
                    mDeviceInfo.setHomeId(s);
                }
                addDevice();
            }
        });
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.bind_and_use_activity;
    }

    @Override
    protected void initActivityNeed() {

    }


}
