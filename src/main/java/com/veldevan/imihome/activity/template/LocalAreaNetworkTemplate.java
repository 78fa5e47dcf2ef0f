/*
 * Shows a step that asks the user to confirm the phone is on the right Wi-Fi before device binding
 * goes on. Callers build the launch intent with createIntent, and handleIntent reads the model and
 * device back out, closing the screen if either is missing. initView reuses the shared wait-bind
 * layout by hiding all of its template views and showing only the ones this step needs. Ticking
 * the checkbox enables the next button; pressing it moves on to BaseWaitBindTemplate when Wi-Fi is
 * on, or shows a prompt dialog otherwise.
 */
package com.veldevan.imihome.activity.template;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.imihome.R;
import com.veldevan.independent.wifimanager.BaseWifiManager;
import com.veldevan.independent.wifimanager.WifiManager;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;

import java.util.ArrayList;
import java.util.List;

public class LocalAreaNetworkTemplate extends BaseImiActivity implements View.OnClickListener {

    private TextView mTitleBar;
    private ImageView mBindDevIcon;
    private TextView mBindTitle;
    private TextView mBindSubTitle;
    private TextView mBindLink;
    private CheckBox mBindCheckBok1;
    private Button mBindButton1;
    private Button mBindButton2;

    /**
     * Holds every switchable view of the shared layout so initView can hide them all in one pass
     * before showing the few this step uses.
     */
    private final List<View> mTemplateViewList = new ArrayList<>();

    private DeviceInfo mDeviceInfo;
    private ILModels.ModelInfosBean modelInfosBean;
    private BaseWifiManager mIWifiManager;

    /**
     * The extra keys here must match the ones read in handleIntent; both values are required
     * there, and a missing one closes the screen at once.
     */
    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, LocalAreaNetworkTemplate.class);
        intent.putExtra("key_device_modelInfosBean", modelInfosBean);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    private void showDialog() {

        ImiDialog showDialog = ImiDialog.show(activity());

        showDialog.setTitleText(R.string.sdcard_hint);
        showDialog.setCancelButtonColor(getResources().getColor(R.color.gray_color));
        showDialog.setSubTitleText(R.string.imi_app_connect_wifi_tips);

        // Choosing cancel on the Wi-Fi prompt closes this whole step, not just the dialog.
        showDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                finish();
            }

            @Override
            public void onClickOk(View view) {

            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        modelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        // Both beans are handed on to the next screen, so the step cannot continue without them.
        if (modelInfosBean == null || mDeviceInfo == null) {
            this.finish();
            return;
        }
        Ilog.i(TAG, " mDeviceInfo " + mDeviceInfo.toString());
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        // Created here, before the button listener below, which queries it on each click.
        mIWifiManager = (BaseWifiManager) WifiManager.create(this);

        mTitleBar = findView(R.id.title_bar_title);

        mBindTitle = findView(R.id.tv_wait_bind_title);
        mBindSubTitle = findView(R.id.tv_wait_bind_subTitle);
        mBindDevIcon = findView(R.id.iv_wait_bind_dev_icon);
        mBindLink = findView(R.id.iv_wait_bind_link_1);
        mBindCheckBok1 = findView(R.id.cb_wait_bind_bottom_1);
        mBindButton1 = findView(R.id.btn_wait_bind_bottom_1);
        mBindButton2 = findView(R.id.btn_wait_bind_bottom_2);

        mTemplateViewList.add(mBindTitle);
        mTemplateViewList.add(mBindSubTitle);
        mTemplateViewList.add(mBindDevIcon);
        mTemplateViewList.add(mBindLink);
        mTemplateViewList.add(mBindCheckBok1);
        mTemplateViewList.add(mBindButton1);
        mTemplateViewList.add(mBindButton2);

        // Everything starts hidden, so the link and the second button, which are never made
        // visible below, stay out of this step.
        for (int i = 0; i < mTemplateViewList.size(); i++) {
            mTemplateViewList.get(i).setVisibility(View.GONE);
        }

        mBindTitle.setText(R.string.imi_check_wifi);
        mBindTitle.setVisibility(View.VISIBLE);
        mBindSubTitle.setText(R.string.imi_check_wifi_tip);
        mBindSubTitle.setVisibility(View.VISIBLE);
        mBindDevIcon.setImageResource(R.drawable.local_area_network_tip_pic);
        mBindDevIcon.setVisibility(View.VISIBLE);
        mBindCheckBok1.setText(R.string.imi_confirm_wifi_correct);
        mBindCheckBok1.setVisibility(View.VISIBLE);
        // The button's enabled state follows the checkbox, so unticking it disables the next
        // button again.
        mBindCheckBok1.setOnCheckedChangeListener((buttonView, isChecked) -> mBindButton1.setEnabled(isChecked));

        mBindButton1.setText(R.string.common_next_text);
        mBindButton1.setVisibility(View.VISIBLE);
        mBindButton1.setOnClickListener(v -> {
            // Wi-Fi is checked at click time rather than once at setup, so turning it on while
            // this screen is open lets the next press go through.
            if (mIWifiManager.isOpened()) {
                startActivity(BaseWaitBindTemplate.createIntent(activity(), modelInfosBean, mDeviceInfo));
                // This screen is not finished here; it stays beneath the next screen and is added
                // to the stack named activity_stack_bind in ActivityManager.
                ActivityManager.getInstance().addStack("activity_stack_bind", this);
            } else {
                showDialog();
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wait_bind_template;
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        // Only the back arrow goes through onClick; the next button and the checkbox get their own
        // listeners in initView.
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_bar_return) {
            this.finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
