/*
 * Guides the user through checking a low-power camera's indicator light before binding. One screen
 * switches between two questions. Page one asks whether the blue light is flashing, and a No
 * answer rewrites the title and buttons into page two, which asks whether the camera is on. Yes on
 * page one leads to gateway choice or straight to the bind result, depending on whether the device
 * already has a parent gateway. Either answer on page two opens the wait-connect screen with a
 * different tips ID, and each resume checks that location is on and prompts for it otherwise.
 */
package com.veldevan.imihome.activity.link.lowpower;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.GpsUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.GateWayChooseActivity;
import com.veldevan.imihome.activity.link.WaitConnectActivity;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;

public class LowPowerDevGuideActivity extends BaseImiActivity implements View.OnClickListener {
    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = 1;
    /**
     * Starts on the first page and only moves forward; nothing here switches it back.
     */
    private int mPageType = PAGE_1;

    private View mReturnView;
    private TextView mBtnYes;
    private TextView mBtnNo;
    private TextView mTitleName;
    private ImageView showDevIcon;
    protected DeviceInfo deviceInfo;
    /**
     * Copied from deviceInfo in handleIntent and used by initData to find the model's image.
     */
    protected String deviceModel;

    @Override
    public void initView() {
        mReturnView = findView(R.id.title_bar_return);
        mBtnYes = (TextView) findView(R.id.study_btn_yes);
        mBtnNo = (TextView) findView(R.id.study_btn_no);
        mTitleName = (TextView) findView(R.id.wait_connect_title_name);
        // The labels and title start with the page-one texts; doClickNo swaps them for page two.
        mBtnYes.setText(R.string.blue_light_flashing);
        mBtnNo.setText(R.string.blue_light_no_flashing);
        mTitleName.setText(R.string.connect_lp_camera_title);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnNo) {
            doClickNo();
        } else if (v == mBtnYes) {
            doClickYes();
        } else if (v == mReturnView) {
            this.finish();
        }
    }

    private void doClickNo() {
        // On page one, No does not navigate; it only changes the texts and the page state, so the
        // next tap is read as a page-two answer.
        if (mPageType == PAGE_1) {
            mPageType = PAGE_2;
            mBtnYes.setText(R.string.imi_yes);
            mBtnNo.setText(R.string.imi_no);
            mTitleName.setText(R.string.ckeck_lp_camera_on_title);
        } else {
            startWaitBind("2");
        }
    }

    private void doClickYes() {
        if (mPageType == PAGE_1) {
            // With an empty parent ID the user picks a gateway first; with a parent ID set, the
            // bind result page opens directly.
            if (TextUtils.isEmpty(deviceInfo.getPrentDevID())) {
                startActivity(GateWayChooseActivity.createIntent(activity(), deviceInfo));
            } else {
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.BindResult, activity(), deviceInfo);
            }
        } else {
            // On page two, Yes passes tips ID "10" and No passes "2" to the wait-connect screen.
            startWaitBind("10");
        }
    }

    private void startWaitBind(String tipsId) {
        startActivity(WaitConnectActivity.createIntent(activity(), deviceInfo, tipsId));
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, LowPowerDevGuideActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The extra must be present, because getModel is called on it right away.
        deviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        deviceModel = deviceInfo.getModel();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Depends on deviceModel from handleIntent; the looked-up configuration supplies the Wi-Fi
        // image shown as the device icon.
        ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceModel);
        showDevIcon = (ImageView) findView(R.id.show_dev_icon);

        ImageUtils.getInstance().display(showDevIcon, modelInfosBean.getWifiImg());

        TextView tv = (TextView) findView(R.id.see_more_tips);
        tv.setVisibility(View.VISIBLE);
        // Underline plus anti-aliasing makes the tip text look like a link.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle comes from a pool and carries the model, the name and feedback type 1
                // to the FAQ route.
                Bundle feedBack = BundlePool.obtain();
                feedBack.putString("key_device_model", deviceInfo.getModel());
                feedBack.putString("key_device_name", deviceInfo.getName());
                feedBack.putInt("INTENT_KEY_FEEDBACK_TYPE",1);
                Router.getInstance().toUrl(activity(),"link://feedback/pages/toCommFaq", feedBack);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the check runs in onResume, it runs again after the user returns from the
        // location settings opened by the dialog.
        checkLocationSetting();
    }

    private void checkLocationSetting() {

        boolean checkGpsProviderEnabled = GpsUtils.checkGpsProviderEnabled(activity());
        Ilog.i(TAG, "checkLocationSetting: checkGpsProviderEnabled :  " + checkGpsProviderEnabled);
        if (checkGpsProviderEnabled) {//是否打开
            return;
        }

        // Cancel closes this guide, and OK opens the system location settings.
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.device_link_permission_wifi_location);
        dialog.setPositiveButton(R.string.open_setting);
        dialog.setCancelButtonColor(Color.rgb(73, 110, 224));
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                LowPowerDevGuideActivity.this.finish();
            }

            @Override
            public void onClickOk(View view) {
                GpsUtils.openLocationSetting(activity());
            }
        });

    }


    @Override
    public void setListener() {
        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);
        mReturnView.setOnClickListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_low_dev_bind_guide;
    }

    @Override
    protected void initActivityNeed() {

    }

}
