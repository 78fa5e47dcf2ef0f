/*
 * Lists devices found nearby and starts binding for the one tapped. createIntent packs the
 * DeviceInfo list as a parcelable array list. handleIntent reads the list and titles the screen
 * with the server model name of the first entry, or closes the screen when the list is empty.
 * Building the list is deferred through the handler with message 1001, which handleMessage turns
 * into a call to createDeviceItemView. A tap looks up the tapped device's model config and passes
 * both to BindDeviceCompat.doRouterBindDevice.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.scan.ScanDeviceCategoryListAdapter;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.ArrayList;

public class ScanDevNearbyCategoryListActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Hides the inherited TAG with a constant of this class's name, used for this class's logging.
     */
    private static final String TAG = "ScanDevNearbyCategoryListActivity";
    private RecyclerView mRecyclerViewList;
    public static final String INTENT_KEY_SCAN_MODEL_LIST = "intent_key_device_info_list";
    private ArrayList<DeviceInfo> mModelDeviceBeanList;
    private ScanDeviceCategoryListAdapter mScanDeviceListAdapter;

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device_category;
    }

    @Override
    public void initView() {
        mRecyclerViewList = findViewById(R.id.rv_device_list);
    }

    public static Intent createIntent(Context context, ArrayList<DeviceInfo> scanModelArrayList) {
        Intent intent = new Intent(context, ScanDevNearbyCategoryListActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_SCAN_MODEL_LIST, scanModelArrayList);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The extra must be present, because size() is called on the result directly.
        mModelDeviceBeanList = intent.getParcelableArrayListExtra(INTENT_KEY_SCAN_MODEL_LIST);
        // Posting 1001 defers list building until the handler processes the message, instead of
        // building the list inside handleIntent.
        mHandler.obtainMessage(1001).sendToTarget();
        if (mModelDeviceBeanList.size() > 0) {
            // Only the first entry names the screen. For example, entries of models X and Y give a
            // title of X's model name.
            String model = mModelDeviceBeanList.get(0).getModel();
            ILModels.ModelInfosBean modelInfo =
                    IMIServerConfigApi.getInstance().getIMIModels().getModel(model);
            TextView title = findView(R.id.title_bar_title);
            title.setText(modelInfo.getName());
        } else {
            finish();
        }

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1001) {
            createDeviceItemView();
        }
    }

    @Override
    public void initData() {

    }

    /**
     * The first call creates the adapter with a vertical LinearLayoutManager and a click listener.
     * Later calls hand the same field list to refurbishData.
     */
    private void createDeviceItemView() {
        if (mScanDeviceListAdapter == null) {

            mScanDeviceListAdapter = new ScanDeviceCategoryListAdapter(activity(), mModelDeviceBeanList);
            LinearLayoutManager manager = new LinearLayoutManager(activity());
            mRecyclerViewList.setLayoutManager(manager);
            mRecyclerViewList.setAdapter(mScanDeviceListAdapter);
            mScanDeviceListAdapter.setOnItemClickListener((v, itemView, pos) -> {
                // pos is looked up in mModelDeviceBeanList, the list the adapter was built from.
                // The model config comes from the tapped device, not from the first entry used for
                // the title.
                DeviceInfo deviceInfo = mModelDeviceBeanList.get(pos);
                ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.getModel());
                BindDeviceCompat.doRouterBindDevice(activity(), modelInfosBean, deviceInfo);

            });

        } else {
            mScanDeviceListAdapter.refurbishData(mModelDeviceBeanList);
        }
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
