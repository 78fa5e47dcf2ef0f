/*
 * Lists nearby scanned devices grouped by model, taken from a parcelable list passed in a bundle
 * that createBundle builds. handleBundle stores the list and posts message 1001, and handleMessage
 * then creates the adapter or refreshes it. The RecyclerView is looked up in setListener, so that
 * lookup must be done by the time message 1001 is handled. Tapping a group with more than one
 * device opens the category list page. A group with a single device is routed through
 * BindDeviceCompat with its model info from the server config.
 */
package com.veldevan.imihome.fragment.link;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.ScanDevNearbyCategoryListActivity;
import com.veldevan.imihome.adapter.scan.ScanDeviceAdapter;
import com.veldevan.imihome.adapter.scan.ScanDeviceListAdapter;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceNearbyFragmentV2 extends BaseImiFragment implements View.OnClickListener {

    private static final String TAG = AddDeviceNearbyFragmentV2.class.getSimpleName();
    private RecyclerView mRecyclerViewList;
    /**
     * Key shared by createBundle and handleBundle for the list of model groups.
     */
    public static final String INTENT_KEY_SCAN_MODEL_LIST = "intent_key_scan_model_list";
    private ScanDeviceListAdapter mScanDeviceListAdapter;
    /**
     * One entry per model group, and adapter positions index into it. handleBundle sets it, and
     * onResume and createDeviceItemView read its size, so it must be set before they run.
     */
    private ArrayList<ScanDeviceAdapter.ScanModelDeviceBean> mModelDeviceBeanList;

    @Override
    protected void setListener() {
        mRecyclerViewList = (RecyclerView) findView(R.id.rv_device_list);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_nearbyv2;
    }

    @Override
    protected void handleBundle(Bundle bundle) {
        // The list is stored and the view build is queued on the handler instead of running here.
        mModelDeviceBeanList = bundle.getParcelableArrayList(INTENT_KEY_SCAN_MODEL_LIST);
        mHandler.obtainMessage(1001).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1001) {
            createDeviceItemView();
        }

    }

    @Override
    protected void initFragmentNeed() {


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: " + mModelDeviceBeanList.size());
        super.onResume();
    }

    private void createDeviceItemView() {
        Log.d(TAG, "createDeviceItemView: " + mModelDeviceBeanList.size());
        // The first message creates the adapter and layout. Later messages pass the list to the
        // existing adapter.
        if (mScanDeviceListAdapter == null) {
            mScanDeviceListAdapter = new ScanDeviceListAdapter(activity(), mModelDeviceBeanList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity());
            mRecyclerViewList.setLayoutManager(linearLayoutManager);
            mRecyclerViewList.setAdapter(mScanDeviceListAdapter);
            mScanDeviceListAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView holder, View view, int position) {
                    Log.d(TAG, "onItemClick: " + position+" "+mModelDeviceBeanList.size());
                    // Positions at or past the list size are ignored.
                    if (position >= mModelDeviceBeanList.size()) {
                        return;
                    }
                    ScanDeviceAdapter.ScanModelDeviceBean scanModelDeviceBean = mModelDeviceBeanList.get(position);

                    // Model info is looked up from the server config using the group's model
                    // string.
                    ILModels.ModelInfosBean model = IMIServerConfigApi.getInstance().getIMIModels().getModel(scanModelDeviceBean.getModel());
                    List<DeviceInfo> listDevice = scanModelDeviceBean.getListDevice();

                    Log.d(TAG, "createDeviceItemView: " + scanModelDeviceBean.toString());
                    Log.d(TAG, "createDeviceItemView: " + model.toString());
                    // A group of 2 or more devices opens the category list. Otherwise the first
                    // device is bound, so every group is expected to hold at least one device.
                    if (listDevice.size() > 1) {
                        // The cast requires the group's device list to be an ArrayList.
                        Intent intent = ScanDevNearbyCategoryListActivity.createIntent(activity(), (ArrayList<DeviceInfo>) listDevice);
                        startActivity(intent);
                    } else {
                        DeviceInfo deviceInfo = listDevice.get(0);
                        BindDeviceCompat.doRouterBindDevice(activity(), model, deviceInfo);

                    }
                }
            });

        } else {

            mScanDeviceListAdapter.refurbishData(mModelDeviceBeanList);
        }
    }

    /**
     * Wraps the groups under INTENT_KEY_SCAN_MODEL_LIST so that handleBundle can read them back.
     */
    public static Bundle createBundle(ArrayList<ScanDeviceAdapter.ScanModelDeviceBean> modelDeviceBeanList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(INTENT_KEY_SCAN_MODEL_LIST, modelDeviceBeanList);
        return bundle;
    }
}
