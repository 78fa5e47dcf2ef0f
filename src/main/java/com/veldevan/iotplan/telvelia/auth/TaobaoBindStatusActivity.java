/*
 * A screen that shows whether the user's third-party account is authorised and lets them bind or
 * unbind it with one button. initData installs an ALMJLoginImpl on LoginPlatform and reads the
 * bind state, which sets the button's text, colours and a Boolean tag. A tap reads that tag: when
 * bound, it asks for confirmation and logs out; otherwise it runs the component's login and sends
 * the returned auth code to bindThirdPartUser. The state is read again in onResume and after a
 * successful unbind.
 */
package com.veldevan.iotplan.telvelia.auth;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.R;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

public class TaobaoBindStatusActivity extends BaseImiActivity implements View.OnClickListener {

    private Button mBind;

    public static Intent createIntent(Context context) {
        return new Intent(context, TaobaoBindStatusActivity.class);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_taobao_bind_status;
    }

    @Override
    public void initView() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.imi_app_ali_living_mj_authorization);

        mBind = findView(R.id.bind);
    }

    @Override
    public void initData() {
        // Installed before the first state query, which fetches the component by the same SDK type
        // value.
        LoginPlatform.getInstance().setup(activity(), new ALMJLoginImpl());
        getBindStatus();
    }

    private void getBindStatus() {
        // onFail is empty, so on a failed query the button keeps its previous look and tag; on the
        // first load the tag stays null.
        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value()).getLoginState(new LoginComponent.ILoginState() {
            @Override
            public void onLoginState(boolean login) {
                //region 更新按钮的状态
                if (login) {//显示取消授权
                    // The Boolean stored as the tag below is what onClick later uses to choose
                    // between unbinding and binding.
                    mBind.setText(R.string.imi_app_canecel_account_authorization);
                    mBind.setTextColor(getResources().getColor(R.color.imi_common_button_res));
                    mBind.setBackgroundResource(R.drawable.imi_ali_shape_bg_button_gray);
                } else {//显示授权
                    mBind.setText(R.string.imi_app_account_authorization);
                    mBind.setTextColor(getResources().getColor(R.color.white));
                    mBind.setBackgroundResource(R.drawable.new_ali_sdk_openaccount_bg_next);
                }
                //保存当前的状态
                mBind.setTag(login);
                //endregion
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void setListener() {
        mBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.title_bar_return) {
            finish();
        } else if (vId == R.id.bind) {
            // The tag stays null until a state reply has arrived, so taps before then are ignored.
            if (mBind.getTag() == null) {
                return;
            }
            // Unboxes the Boolean stored by getBindStatus.
            boolean isLogin = (boolean) mBind.getTag();

            if (isLogin) {
                showUnbindDialog(SDKType.TYPE_AL_LIVING_MJ);
            } else {
                startToOAThirdPartLogin(SDKType.TYPE_AL_LIVING_MJ);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the bind state again each time the screen comes back to the foreground.
        getBindStatus();
    }

    private void showUnbindDialog(SDKType type) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        String message = getResources().getString(R.string.imi_app_revoke_authorization_title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            // The dialog is dismissed first; logout runs only after confirmation.
            unBind(type);
        });
        builder.show();
    }

    private void startToOAThirdPartLogin(SDKType sdkType) {
        // activity() is passed as the context because loginImpl can start its flow only from an
        // Activity.
        LoginPlatform.getInstance().getLoginComponent(sdkType.value()).login(activity(), new ComponentListener<String>() {
            @Override
            public void onError(String errorMsg, int errCode) {
                ToastUtil.showMessage(activity(), R.string.binding_device_fail);
            }

            @Override
            public void onSuccess(String result) {
                // result is the auth code that ALMJLoginImpl.onActivityResult passed to
                // sendSuccess.
                statOACodeLogin(result, sdkType);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void statOACodeLogin(String authCode, SDKType type) {
        IndependentHelper.getCommUser().bindThirdPartUser(type, authCode, new ILCallback<BaseBean>() {
            @Override
            public void onFailed(ILException error) {
                ToastUtil.showMessage(activity(), R.string.binding_device_fail);
            }

            @Override
            public void onSuccess(BaseBean result) {
                // Only a toast is shown here; the button changes on the next getBindStatus call.
                ToastUtil.showMessage(activity(), R.string.binding_device_success);
            }
        });
    }

    private void unBind(SDKType sdkType) {
        LoginPlatform.getInstance().getLoginComponent(sdkType.value()).logout(new ComponentListener<String>() {
            @Override
            public void onError(String errorMsg, int errCode) {
                ToastUtil.showMessage(activity(), R.string.action_fail);
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.showMessage(activity(), R.string.action_success);
                // Queries again so the button switches back to the authorise state once the unbind
                // is confirmed.
                getBindStatus();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onLoading() {

            }
        });
    }
}
