/*
 * Builds a three-column grid of device models from the server model configuration, with each
 * category's models placed under a full-width title row. initData fills mDeviceTypeList from the
 * cached model set and shows it, then requests the app models; a successful reply rebuilds the
 * list. Every rebuild posts message 1001, so handleMessage refreshes the grid later through the
 * fragment handler instead of inside the rebuild. One list backs the adapter, the span lookup,
 * item clicks and the search page, so a position means the same entry in all of them. Tapping a
 * model opens the fast-link page with a DeviceInfo carrying its model and name, and title rows
 * ignore taps.
 */
package com.veldevan.imihome.fragment.link;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.DeviceSearchActivity;
import com.veldevan.imihome.adapter.ShowDeviceGVAdapter;
import com.veldevan.imihome.bean.DeviceModelBean;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @Deprecated
 */
@Deprecated
public class AddDeviceManualFragment extends BaseImiFragment implements View.OnClickListener, ComRecyclerAdapter.OnItemClickListener {

    private RecyclerView mDeviceListGridView;
    private ShowDeviceGVAdapter mDeviceAdapter;
    private View mDeviceSearchView;
    /**
     * Flat list of title entries (tag ITEM_TYPE_TITLE) and model entries in category order. It is
     * created as an ArrayList in addCameraGridViewData, which the cast in onClick relies on.
     */
    private List<DeviceModelBean> mDeviceTypeList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_device_manual;
    }

    @Override
    protected void handleBundle(Bundle bundle) {

    }

    /**
     * Shows the cached models right away and then asks for the app models. If that request fails,
     * the cached list stays on screen.
     */
    private void addCameraGridViewData() {
        if (mDeviceTypeList == null) {
            mDeviceTypeList = new ArrayList<>();
        }
        ILModels imiModels = IMIServerConfigApi.getInstance().getIMIModels();
        doHandleDeviceList(imiModels);

        IMIServerConfigApi.getInstance().getAppModels(new ImiCallback<ILModels>() {
            @Override
            public void onSuccess(ILModels iModels) {
                // The list is cleared before rebuilding, or every title and model would appear
                // twice.
                mDeviceTypeList.clear();
                doHandleDeviceList(iModels);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    /**
     * For each category it appends a title entry and then that category's models, looked up by the
     * category id as a string, so id 3 reads key "3". If there are no model types it returns
     * without posting a refresh.
     */
    private void doHandleDeviceList(ILModels imiModels) {
        List<ILModels.ModelTypesBean> mModelTypesList = imiModels.getModelTypes();
        if (mModelTypesList == null) {
            return;
        }
        for (ILModels.ModelTypesBean b : mModelTypesList) {
            setTagTitleItem(b);
            List<ILModels.ModelInfosBean> list = imiModels.getModelInfos().get(String.valueOf(b.getCategoryId()));
            // A category with no model list is skipped, so later categories are still listed.
            if (list == null) {
                continue;
            }
            for (ILModels.ModelInfosBean data : list) {
                DeviceModelBean deviceModelBean = new DeviceModelBean(data, null);
                mDeviceTypeList.add(deviceModelBean);
            }
        }

        // The refresh is queued on the handler rather than called here, so it runs after the
        // current work finishes.
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * The first call, from initData, creates the adapter, layout manager and decoration. Later
     * calls, from message 1001, hand the rebuilt list to the existing adapter.
     */
    private void onRefreshCameraGridView() {
        if (mDeviceAdapter == null) {
            mDeviceAdapter = new ShowDeviceGVAdapter(activity(), mDeviceTypeList);
            mDeviceAdapter.setOnItemClickListener(this);
            CustomGLayoutManager gLayoutManager = new CustomGLayoutManager(activity(), 3);
            gLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A title spans all 3 columns and a model takes 1. A title followed by 4
                    // models therefore lays out as a title row, a full row of 3, and a row holding
                    // 1.
                    if (mDeviceTypeList.get(position).getTag() == DeviceModelBean.ITEM_TYPE_TITLE) {
                        return 3;
                    }
                    return 1;
                }
            });
            mDeviceListGridView.setLayoutManager(gLayoutManager);
            mDeviceListGridView.setAdapter(mDeviceAdapter);
            // The decoration is added only in the creation branch, because RecyclerView keeps
            // every decoration added and the spacing would stack.
            mDeviceListGridView.addItemDecoration(new GridItemDecoration(3));
        } else {
            mDeviceAdapter.refurbishData(mDeviceTypeList);
        }
    }

    private void setTagTitleItem(ILModels.ModelTypesBean titleName) {
        DeviceModelBean bean = new DeviceModelBean(null, titleName);
        bean.setTag(DeviceModelBean.ITEM_TYPE_TITLE);
        mDeviceTypeList.add(bean);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1001) {
            onRefreshCameraGridView();
        }
    }

    @Override
    protected void initFragmentNeed() {

    }

    @Override
    public void initData() {
        addCameraGridViewData();
        onRefreshCameraGridView();
    }

    @Override
    public void initView() {
        mDeviceListGridView = (RecyclerView) findView(R.id.camera_gridView);
        mDeviceSearchView = findView(R.id.device_search_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_search_text:
                Intent intent = DeviceSearchActivity.createIntent(activity(), (ArrayList<DeviceModelBean>) mDeviceTypeList);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView holder, View view, int position) {
        // The adapter position indexes the same list, so the entry can be read directly.
        DeviceModelBean modelBean = mDeviceTypeList.get(position);
        int tag = modelBean.getTag();
        if (tag == DeviceModelBean.ITEM_TYPE_TITLE) {
            return;
        }
        String model = modelBean.getModelInfosBean().getModel();
        String modelName = modelBean.getModelInfosBean().getModelName();

        //对网关子设备摄像头的特殊处理，没有已绑定的网关时提示用户
        if (modelBean.getModelInfosBean().isSubDeviceIPC031()) {
            // Gateways are fetched with the "wifi" argument. The camera flow below needs at least
            // one of them.
            List<DeviceInfo> owGateWayWifiList = IndependentHelper.getCommDeviceManager().getOWGateWayWifiList("wifi");
            DeviceInfo share = new DeviceInfo();
            share.setModel(model);
            share.setDeviceName(modelName);

            // The fast-link page is opened only after the gateway check passes.
            if (owGateWayWifiList.isEmpty()) {
                ToastUtil.showLongToast(activity(), "请先绑定一个网关才可使用此摄像机哦");
                return;
            }
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity(), share);

            DeviceInfo deviceInfo = owGateWayWifiList.get(0);
        } else {
            // Models that are not gateway sub-device cameras open the fast-link page without the
            // gateway check.
            DeviceInfo share = new DeviceInfo();
            share.setModel(model);
            share.setDeviceName(modelName);

            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity(), share);
        }
    }

    @Override
    public void setListener() {
        mDeviceSearchView.setOnClickListener(this);
    }
}
