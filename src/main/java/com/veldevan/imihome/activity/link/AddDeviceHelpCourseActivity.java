/*
 * Shows a per-model guide image for adding a device. The caller passes the model under
 * key_device_model, handleIntent stores it, and initView looks up that model in the server model
 * config and loads its QR-operation image into the ImageView. The return button finishes the
 * screen.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

public class AddDeviceHelpCourseActivity extends BaseImiActivity implements View.OnClickListener {
    private TextView mTitleBar;
    private ImageView mCourseImage;
    private String mModel;
    public static Intent createIntent(Context context, String model) {
        Intent intent = new Intent(context, AddDeviceHelpCourseActivity.class);
        // The model goes under key_device_model, the same key handleIntent reads.
        intent.putExtra("key_device_model", model);
        return intent;
    }
    @Override
    protected void handleIntent(Intent intent) {
        // mModel is null if the screen is started without this extra.
        mModel=intent.getStringExtra("key_device_model");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mTitleBar = findView(R.id.title_bar_title);
        mTitleBar.setText(R.string.qr_code_add_device_help);
        mCourseImage=findView(R.id.link_course_image);
        // Relies on handleIntent having stored mModel before initView runs, and uses the lookup
        // result directly, so the model is assumed to be present in the config.
        ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(mModel);
        ImageUtils.getInstance().display(mCourseImage,modelInfosBean.getQrOperateImg());
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_link_deivce_course;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the return button is handled, and it simply closes the screen.
        if (id == R.id.title_bar_return) {
            finish();
        }
    }
}
