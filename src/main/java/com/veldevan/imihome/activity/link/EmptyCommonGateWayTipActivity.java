/*
 * Shows a no-gateway tip page for the model passed under "key_device_modelInfosBean". Only the
 * title-bar return view is wired, and tapping it closes the page. startAddGateWay looks up a model
 * id in the server model configuration and opens the host FastLink page with a DeviceInfo carrying
 * that model and its name.
 */
package com.veldevan.imihome.activity.link;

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

/**
 * 无网关提示页
 */
public class EmptyCommonGateWayTipActivity extends BaseImiActivity implements View.OnClickListener {

    private View mReturnView;
    private Button mAddGateWayBtn;
    /**
     * Null when the intent lacks the extra; it is protected, so subclasses can read it.
     */
    protected ILModels.ModelInfosBean modelInfosBean;

    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean) {
        Intent intent = new Intent(context, EmptyCommonGateWayTipActivity.class);
        intent.putExtra("key_device_modelInfosBean", modelInfosBean);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        modelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
    }

    @Override
    public void initData() {
    }


    @Override
    public void initView() {
        mReturnView = findView(R.id.title_bar_return);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void onClick(View v) {
        // Compared by reference with the stored return view rather than by id.
        if (v == mReturnView) {
            finish();
        }
    }

    @Override
    public void setListener() {
        mReturnView.setOnClickListener(this);
    }

    private void startAddGateWay(String modelId) {
        ILModels iLModels = IMIServerConfigApi.getInstance().getIMIModels();
        // The result is used without a null check, so modelId must match a model in the
        // configuration.
        ILModels.ModelInfosBean models = iLModels.getModel(modelId);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setModel(models.getModel());
        deviceInfo.setName(models.getModelName());
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, this, deviceInfo);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_common_empty_gateway_tip;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
