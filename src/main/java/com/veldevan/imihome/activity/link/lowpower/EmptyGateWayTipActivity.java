/*
 * Shows a tip when no gateway is available and lets the user start adding one. initView finds the
 * return view and the add-gateway button, and setListener registers this activity as the click
 * handler for both. onClick compares the clicked view by identity to choose between closing and
 * starting gateway setup. Gateway setup builds a DeviceInfo from a fixed model's server
 * configuration and opens the fast-link page.
 */
package com.veldevan.imihome.activity.link.lowpower;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;

public class EmptyGateWayTipActivity extends BaseImiActivity implements View.OnClickListener {

    private View mReturnView;

    private Button mAddGateWayBtn;
    /**
     * Filled by handleIntent from the extra that createIntent writes under the same key.
     */
    protected ILModels.ModelInfosBean  modelInfo;

    @Override
    public void initView() {
        mReturnView = findView(R.id.title_bar_return);
        mAddGateWayBtn = (Button) findView(R.id.btn_start_bind_gateway);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison works because both fields hold the exact views found in initView.
        if (v == mReturnView) {
            finish();

        } else if (v == mAddGateWayBtn) {
            startAddGateWay();

        }
    }




    private void startAddGateWay() {

        // The gateway model is a fixed key, not the model from the intent; only its model and name
        // are copied into the new device.
        ILModels.ModelInfosBean modelInfo = IMIServerConfigApi.getInstance().getIMIModels().getModel("a1B1tBn2SdK");
        DeviceInfo device = new DeviceInfo();
        device.setModel(modelInfo.getModel());
        device.setName(modelInfo.getModelName());
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, this, device);
    }

    public static Intent createIntent(Context context, ILModels.ModelInfosBean bean) {
        Intent intent = new Intent(context, EmptyGateWayTipActivity.class);
        intent.putExtra("key_device_modelInfosBean", bean);
        return intent;
    }


    @Override
    protected void handleIntent(Intent intent) {
        modelInfo = intent.getParcelableExtra("key_device_modelInfosBean");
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
        // Relies on initView having already set both fields; called earlier, these calls would hit
        // null.
        mReturnView.setOnClickListener(this);
        mAddGateWayBtn.setOnClickListener(this);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_empty_gateway_tip;
    }


}
