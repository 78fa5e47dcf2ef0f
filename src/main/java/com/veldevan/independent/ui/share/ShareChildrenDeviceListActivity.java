/*
 * Lets the user choose which sub-devices of one parent device to share, together with that parent,
 * to a given user. The device and user come in through the extras that createIntent writes, and
 * handleIntent finishes the screen if either one is missing. initData puts the parent into the
 * selection and loads its sub-device list, and the adapter's check callback then adds or removes
 * sub-devices in a map keyed by device id. Next step passes the selection to
 * ShareDeviceConfirmActivity for a result, and when that result is RESULT_OK it is passed back to
 * this screen's caller before this screen closes.
 */
package com.veldevan.independent.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.ui.share.adapter.ShareChildrenDeviceAdapter;
import com.veldevan.independent.utils.IndependentHelper;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择要一起分享的子设备
 */
public class ShareChildrenDeviceListActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to recognise the result coming back from the confirm screen.
     */
    public static final int REQUEST_CODE_SHARE_CHILDREN_DEVICE = 1002;
    /**
     * 分享用户
     */
    private UserInfo mShareUser;
    private View mReturn;

    private XQProgressDialog mXQProgressDialog;
    private RecyclerView mRecyclerView;
    private Button mNextStep;
    private ShareChildrenDeviceAdapter mChildrenDeviceAdapter;
    /**
     * The same list backs the adapter, so the position given by the check callback indexes
     * straight into it.
     */
    private List<DeviceInfo> mChildrenDevice = new ArrayList<>();
    /**
     * Keyed by device id, so checking a device twice keeps one entry; insertion order is kept,
     * which puts the parent first in the list sent on.
     */
    private Map<String, DeviceInfo> mSelectDevice = new LinkedHashMap<>();

    private DeviceInfo mDeviceInfo;

    /**
     * The extra keys here must match the ones read in handleIntent.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, UserInfo userInfo) {
        Intent intent = new Intent(context, ShareChildrenDeviceListActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("user_info", userInfo);
        return intent;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_children_mi_list;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mShareUser = intent.getParcelableExtra("user_info");
        // Both values are required; finishing here stops the share flow without a parent device or
        // a target user.
        if (mDeviceInfo == null || mShareUser == null) {
            finish();
            return;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {

        TextView titleBarTitle = findView(R.id.title_bar_title);
        titleBarTitle.setText(R.string.imi_share_child_device_select);

        mReturn = findView(R.id.title_bar_return);
        mNextStep = findView(R.id.next_step);
        mRecyclerView = findView(R.id.user_share_list);
    }

    @Override
    public void initData() {
        // Without a parent device nothing is selected, and the adapter is still built over an
        // empty list.
        if (mDeviceInfo != null) {
            // 选中已选中的主设备
            mSelectDevice.put(mDeviceInfo.getDeviceId(), mDeviceInfo);
            // Sub-devices are looked up by the parent's device id.
            List<DeviceInfo> childrenDevice = IndependentHelper.getCommDeviceManager().getSubDevList(mDeviceInfo.getDeviceId());
            mChildrenDevice.addAll(childrenDevice);
        }
        // Runs after the list is filled, so the first adapter it creates already holds the
        // sub-devices.
        refurbishAdapter();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mNextStep.setOnClickListener(this);
    }

    /**
     * The first call creates the adapter, layout manager and check listener; later calls only hand
     * the current list to the existing adapter.
     */
    private void refurbishAdapter() {
        if (mChildrenDeviceAdapter == null) {
            mChildrenDeviceAdapter = new ShareChildrenDeviceAdapter(activity(), mChildrenDevice);
            mRecyclerView.setAdapter(mChildrenDeviceAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Checking a row puts that device into the selection and unchecking removes it by id,
            // so the map always mirrors the checked rows plus the parent.
            mChildrenDeviceAdapter.setOnItemCheckListener((buttonView, isChecked, position) -> {
                if (isChecked) {
                    mSelectDevice.put(mChildrenDevice.get(position).getDeviceId(), mChildrenDevice.get(position));
                } else {
                    mSelectDevice.remove(mChildrenDevice.get(position).getDeviceId());
                }
            });
        } else {
            mChildrenDeviceAdapter.refurbishData(mChildrenDevice);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mReturn) {         // 返回
            finish();
        } else if (v == mNextStep) { // 下一步
            // Copies the selection in insertion order: with parent A, checking B then C gives [A,
            // B, C]; unchecking B and checking it again gives [A, C, B].
            List<DeviceInfo> deviceList = new ArrayList<>(mSelectDevice.values());
            startActivityForResult(ShareDeviceConfirmActivity.createIntent(activity(), deviceList, mShareUser), REQUEST_CODE_SHARE_CHILDREN_DEVICE);
        }
    }

    /**
     * Cancels any dialog already showing before creating a new one, so at most one is held; it
     * cannot be dismissed by the user.
     */
    private void showXqProgressDialog(String message) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored and this screen stays open for another choice.
        if (resultCode != RESULT_OK) {
            return;
        }

        int resultCode2Back = RESULT_OK;

        switch (requestCode) {
            // A completed share on the confirm screen closes this screen as well and reports
            // RESULT_OK to its caller.
            case REQUEST_CODE_SHARE_CHILDREN_DEVICE:
                setResult(resultCode2Back);
                finish();
                break;
            default:
                break;
        }
    }
}
