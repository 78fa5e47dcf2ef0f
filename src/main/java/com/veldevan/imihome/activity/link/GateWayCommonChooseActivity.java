/*
 * Lists the user's gateways that can take a chosen sub-device model and hands the chosen one to
 * the bind page. The model arrives as the parcelable extra written by createIntent and read in
 * handleIntent. initData gets the gateway list for "wifi" and keeps each gateway whose server
 * model config lists the chosen model in getChildPkArray. onRefreshListView builds the adapter on
 * its first call and only refreshes data after that. A row tap opens that gateway's device page in
 * BIND mode, passing the sub-device model, and closes this screen.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;

public class GateWayCommonChooseActivity extends BaseImiActivity implements View.OnClickListener {

    private View mReturn;
    private View mMore;
    private RecyclerView mChooseListView;
    private ILModels.ModelInfosBean mModelInfosBean;
    private GateWayChooseAdapter mIRGateWayChooseAdapter;
    private View mGateWayRoot;

    /**
     * The extra key here must match the literal read in handleIntent; the bean travels as a
     * Parcelable.
     */
    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean) {
        Intent intent = new Intent(context, GateWayCommonChooseActivity.class);
        intent.putExtra("key_device_modelInfosBean", modelInfosBean);
        return intent;

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_gateway_choose;
    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mMore = findView(R.id.title_bar_more);
        mMore.setVisibility(View.GONE);
        mChooseListView = (RecyclerView) findView(R.id.ir_gateway_choose_list_view);
        mGateWayRoot = findView(R.id.no_gateway_root);
    }

    @Override
    protected void handleIntent(Intent intent) {
        mModelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mMore.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Relies on handleIntent having already set mModelInfosBean, since its getModel is called
        // for every gateway.
        List<DeviceInfo> deviceInfos = IndependentHelper.getCommDeviceManager().getOWGateWayList("wifi");
        Log.d(TAG, "initData: deviceInfos " + deviceInfos.toString());
        // 过滤出匹配，显示需要的网关
        List<DeviceInfo> showGateWay = new ArrayList<>();
        for (int i = 0; i < deviceInfos.size(); i++) {
            DeviceInfo gatewayDevice = deviceInfos.get(i);
            // The gateway's own model selects its config, and that config's child list is
            // dereferenced directly. For example, a gateway whose child list is [A, B] is shown
            // when the chosen model is B and dropped when it is C.
            ILModels.ModelInfosBean modelBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(gatewayDevice.getModel());
            List<String> childPkList = modelBean.getChildPkArray();
            Log.d(TAG, "initData: childPkArray " + childPkList.toString() + " mModelInfosBean.getModel() " + mModelInfosBean.getModel());
            if (childPkList.contains(mModelInfosBean.getModel())) {
                showGateWay.add(gatewayDevice);
            }
        }
        Log.d(TAG, "initData: showGateWay " + showGateWay.toString());
        // An empty result still goes to onRefreshListView and produces an empty list.
        onRefreshListView(showGateWay);
    }

    /**
     * The first call creates the adapter, attaches it and sets a vertical LinearLayoutManager.
     * Later calls pass the new list to refurbishData. The click lambda captures the list from the
     * first call, so pos is looked up in that list.
     */
    private void onRefreshListView(final List<DeviceInfo> deviceInfos) {
        if (mIRGateWayChooseAdapter == null) {
            mIRGateWayChooseAdapter = new GateWayChooseAdapter(activity(), deviceInfos, (v, pos) -> {
                DeviceInfo deviceInfo = deviceInfos.get(pos);
                // BundlePool supplies the outer extras bundle. The sub-device model goes in a
                // nested bundle, under "subDevModel", stored with the key key_start_page_extra.
                Bundle mExtraBundle = BundlePool.obtain();
                Bundle subModel = new Bundle();
                subModel.putString("subDevModel", mModelInfosBean.getModel());
                mExtraBundle.putBundle("key_start_page_extra", subModel);
                IndependentHelper.getImiHostApi().startDevicePage(activity(), deviceInfo.getDeviceId(), ICommApi.PlugPage.BIND, mExtraBundle);
                // Finishing after starting the bind page removes this chooser, so going back from
                // that page does not return here.
                finish();
            });
            mChooseListView.setAdapter(mIRGateWayChooseAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(activity());
            mChooseListView.setLayoutManager(manager);
        } else {
            mIRGateWayChooseAdapter.refurbishData(deviceInfos);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_bar_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
