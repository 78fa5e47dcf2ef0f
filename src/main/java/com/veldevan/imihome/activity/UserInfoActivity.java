/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, email, password, region,
 * server and third-party account bindings, all read from the login component's IMIPeople. initView
 * binds the views and setListener sends every tap to onClick. initData and onResume (through
 * getUserInfo) redraw the screen with refurbishUserIcon and refurbishUserInfo. A new avatar goes
 * selectPic, then openAlbum or openCamera, then onActivityResult, startCrop, onActivityResult
 * again and setAvtar, which uploads it; cameraUri and cropUri carry the image location between
 * these steps. Network actions share one progress dialog, and the tags on the two binding
 * TextViews tell onClick whether to unbind or to log in and bind.
 */
package com.veldevan.imihome.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.router.account.AccountService;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.ThirdUserInfo;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.imihome.R;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.auth.ALMJLoginImpl;
import com.veldevan.iotplan.telvelia.auth.TaobaoBindStatusActivity;
import com.veldevan.misdk.auth.MIAuthComponent;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.third_base.country.CountryUtils;
import com.veldevan.third_base.model.ILIotCountry;
import com.veldevan.wx.auth.WXAuthComponent;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.StringUtil;
import com.melvenex.cameralib.utils.ImageSaveUtil;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;

/**
 * 用户个人信息界面
 */

public class UserInfoActivity extends BaseImiActivity implements View.OnClickListener {


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; a successful
     * camera or album result leads to a crop request with code 3, whose result starts the upload.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_ALBUM = 2;
    public static final int REQUEST_CODE_CROP = 3;

    private static final String TAG = UserInfoActivity.class.getSimpleName();
    private View mAccountRoot;
    private View mEmailRoot;
    private View mRegionRoot;
    private View mServerNameRoot;
    private TextView mUserPhoneNum;
    private TextView mUserEmailNum;
    private TextView mTitlePhone;
    private TextView mTitleMail;
    private ImageView mUserIcon;
    private TextView mUserName;
    private TextView mTitleText;
    private View mTitleBar, mReturn;
    private TextView mImiId;

    private TextView mWXBindState;//微信绑定状态名称
    private TextView mMIBindState;//米家绑定状态名称
    private TextView mAliLivingStatus;// 阿里平台 绑定状态

    /**
     * One progress dialog shared by every network action. showXqProgressDialog cancels any earlier
     * dialog before making a new one, so at most one is open, and the request callbacks close it
     * through cancelXqProgressDialog.
     */
    private XQProgressDialog mXQProgressDialog;
    private TextView mUserPwd;
    private TextView mRegionName;
    private TextView mServerName;
    private View mRootLlPartnerAuthorization;
    private View mRoot3rd;

    /**
     * Upper bound on the nickname length as counted by StringUtil.getWordCountRegex. doReUserName
     * checks it when OK is pressed, and a longer name gets a toast and is never sent.
     */
    private final int MAX_NAME_LENGTH = 20;

    /**
     * 取消提示对话框
     */
    private void cancelXqProgressDialog() {
        // The null check lets any callback call this even when no dialog is open; clearing the
        // field afterwards makes a second call do nothing.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * 修改用户头像请求
     */
    private void doChangeUserIcon(String filePath) {
        Ilog.i(TAG, "doChangeUserIcon: iconUrl=" + filePath);

        // Both outcomes close the dialog opened by setAvtar. On success the icon is redrawn from
        // IMIPeople through refurbishUserIcon rather than from the returned string.
        IndependentHelper.getCommUser().uploadAvatar(filePath, new ILCallback<String>() {
            @Override
            public void onSuccess(String o) {
                UserInfoActivity.this.refurbishUserIcon();
                cancelXqProgressDialog();

            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "doChangeUserIcon error=" + e.toString());
                Toast.makeText(activity(), R.string.error_network_anomalies_retry, Toast.LENGTH_SHORT).show();
                cancelXqProgressDialog();

            }
        });


    }


    /**
     * 网络修改用户名
     */
    private void doChangeUserName(final String nameString) {
        Ilog.i(TAG, "doChangeUserName: nick_name=" + nameString);

        // On success the whole profile is redrawn from IMIPeople through refurbishUserInfo, rather
        // than nameString being written straight into mUserName.
        IndependentHelper.getCommUser().setNickName(nameString, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                UserInfoActivity.this.refurbishUserInfo();
                cancelXqProgressDialog();
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "doChangeUserName error :" + e.toString());
                cancelXqProgressDialog();
                Toast.makeText(activity(), R.string.comm_change_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 修改用户名
     */
    private void doReUserName() {

        // The input is prefilled with the name now on screen, which may be the user ID, email or
        // phone fallback picked by refurbishUserInfo rather than a real nickname.
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.user_info_rename);
        builder.setEmojiCheckOpen(false);
        // The watcher methods are empty, so nothing is checked while typing; the length rule is
        // applied only in the OK handler below.
        builder.setInputViewWithWarn(mUserName.getText().toString(), true, 0, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> {
                });
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            // Example: a name that counts 21 gets the too-long toast and no request. An empty name
            // does nothing at all, with no dialog and no request. Otherwise the progress dialog is
            // shown first, so that doChangeUserName's callbacks have a dialog to close.
            final String name = builder.getInputWithWarnViewInputView().getText().toString();
            int length = StringUtil.getWordCountRegex(name);
            if (length > MAX_NAME_LENGTH) {
                Toast.makeText(activity(), R.string.nickname_too_long_enter_again, Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(name)) {
                    showXqProgressDialog(getResources().getString(R.string.wait_text));
                    doChangeUserName(name);
                }
            }
        });
        builder.show();
    }

    private void doSetPassword() {
        // Returns without navigating when there is no login component or no IMIPeople.
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent == null || loginComponent.getIMIPeople() == null) {
            return;
        }
        String account = loginComponent.getIMIPeople().getImiAccount().getUserID();
        String phone;
        // Picks the contact passed as the account identifier: in China the phone first, then the
        // email; elsewhere the email first, then the phone. Example: outside China, with an empty
        // email and a phone set, the phone is sent.
        if (CountryUtils.isChina()) {
            phone = loginComponent.getIMIPeople().getUserPhone();
            if (TextUtils.isEmpty(phone)){
                phone = loginComponent.getIMIPeople().getUserEmail();
            }
        }else {
            phone = loginComponent.getIMIPeople().getUserEmail();
            if (TextUtils.isEmpty(phone)){
                phone = loginComponent.getIMIPeople().getUserPhone();
            }
        }
        // These bundle keys are what the routed account page receives, and the country code comes
        // from the same IMIPeople.
        Bundle bundle = new Bundle();
        bundle.putString("result_auth_imi_uid", account);
        bundle.putString("value_auth_imi_mobile", phone);
        bundle.putString("value_auth_imi_country_code",loginComponent.getIMIPeople().getCountryCode());
        // isPassword chooses between the update page and the first-time setting page.
        // refurbishUserInfo uses the same flag to label mUserPwd.
        if (loginComponent.getIMIPeople().getImiAccount().isPassword()){
            Router.getInstance().toUrl(this,"link://account/pages/updatePassword",bundle);
        }else {
            Router.getInstance().toUrl(this,"link://account/pages/settingPassword",bundle);
        }

    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {

        // The UserInfo argument is not used; on success the screen is redrawn from the login
        // component. A failure leaves the current display as it is.
        IndependentHelper.getCommUser().getUserInfo(new ILCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                refurbishUserIcon();
                refurbishUserInfo();

            }

            @Override
            public void onFailed(ILException e) {

            }
        });

        // The partner authorization state is queried only when the OEM flag is on. This is the
        // same flag initView uses to show or hide that row.
        if (OEMUtils.getOemUtils().isOpenPartnerAuthorization()) {
            LoginComponent component =  LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value());
            component.getLoginState(new LoginComponent.ILoginState() {
                @Override
                public void onLoginState(boolean isLogin) {
                    // Posting to mHandler runs the setText on the handler's thread instead of the
                    // thread that delivered the login state callback.
                    mHandler.post(() -> {
                        if (isLogin) {
                            mAliLivingStatus.setText(R.string.imi_app_have_authorization);
                        } else {
                            mAliLivingStatus.setText(R.string.imi_app_not_have_authorization);
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * 初始化绑定信息
     */
    private void initBind() {
        // Sets the tab titles and puts the "bind" placeholder on an empty phone or email. Values
        // that are present are filled in later, masked, by refurbishUserInfo.
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent == null || loginComponent.getIMIPeople() == null) {
            return;
        }
        String phone = loginComponent.getIMIPeople().getUserPhone();
        String email = loginComponent.getIMIPeople().getUserEmail();
        mTitlePhone.setText(getResources().getString(R.string.user_info_phone_str));
        if (TextUtils.isEmpty(phone)) {
            mUserPhoneNum.setText(getResources().getString(R.string.state_login_info_item_bind));
        }
        mTitleMail.setText(getResources().getString(R.string.user_info_email_str_new));

        if (TextUtils.isEmpty(email)) {

            mUserEmailNum.setText(getResources().getString(R.string.state_login_info_item_bind));
        }
    }

    /**
     * Static, so the last click time is shared by all instances of this activity in the process.
     */
    private static long lastClickTime;
    private static final int MIN_DELAY_TIME = 1000; // 两次点击间隔不能小于1秒

    /**
     * 防止1秒内重复点击
     */
    public static boolean isFastClick() {
        // Returns true when less than MIN_DELAY_TIME ms have passed since the previous call. Every
        // call, including a rejected one, resets lastClickTime. Example: calls at 0, 600 and 1300
        // ms give false, true, true, because the third call is measured from 600.
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * Keeps the first and last character with "***" between them when the text is longer than 2.
     * Example: "alice" becomes "a***e", while "ab" is returned unchanged. A null argument throws
     * NullPointerException.
     */
    private String nickNameFormat(String nickTemp) {
        if (nickTemp.length() > 2) {
            nickTemp = nickTemp.subSequence(0, 1) + "***" + nickTemp.subSequence(nickTemp.length() - 1, nickTemp.length());
        }

        return nickTemp;
    }

    /**
     * 打开相册获取图片
     */
    public static void openAlbum(Activity activity) {
        // ACTION_PICK over external images. The chosen image's URI comes back as data.getData() in
        // onActivityResult under REQUEST_CODE_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    private void refurbishUserIcon() {
        // The avatar is drawn as a circle from the IMIPeople icon, with the default drawable as
        // both placeholder and error image. Nothing is drawn when there is no IMIPeople.
        IMIPeople people = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
        if (people != null) {
            ImageUtils.getInstance().displayCircleImg(mUserIcon, people
                    .getIcon(), R.drawable.mine_icon_defauletavatar, R.drawable.mine_icon_defauletavatar);
        }
    }

    final void refurbishUserInfo() {

        // The third-party row is looked up again on every call. Its visibility follows the OEM
        // flag and is set before the login check, so it applies even when no user is present.
        mRoot3rd = findView(R.id.root_ll_3rd);

        mRoot3rd.setVisibility(OEMUtils.getInstance(activity()).isOpenThirdLogin()? View.VISIBLE : View.GONE);
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();

        if (loginComponent == null || loginComponent.getIMIPeople() == null) {
            return;
        }

        IMIPeople people = loginComponent.getIMIPeople();

        // Display name fallback: the user name, then the account user ID, then the email, then the
        // phone. Example: with an empty user name and an empty ID but an email set, the email is
        // shown.
        String userName;
        if (!TextUtils.isEmpty(people.getUserName())) {
            userName = people.getUserName();
        } else {
            if (!TextUtils.isEmpty(people.getImiAccount().getUserID())) {
                userName = people.getImiAccount().getUserID();
            } else if (!TextUtils.isEmpty(people.getUserEmail())) {
                userName = people.getUserEmail();
            } else {
                userName = people.getUserPhone();
            }
        }

        mUserName.setText(userName);
        mImiId.setText(people.getImiAccount().getUserID());

        // Both binding rows are reset to "bind" with a FALSE tag before the loop, so an account
        // that was unbound since the last refresh shows as unbound. onClick casts these tags to
        // boolean, so they must always be set.
        mWXBindState.setText(R.string.state_login_info_item_bind);
        mMIBindState.setText(R.string.state_login_info_item_bind);
        mWXBindState.setTag(Boolean.FALSE);
        mMIBindState.setTag(Boolean.FALSE);

        if (people.getImiAccount().isPassword()) {
            mUserPwd.setText(R.string.imi_account_change_password);
        } else {
            mUserPwd.setText(R.string.imi_sdk_openaccount_text_set_password);
        }

        // The domain abbreviation drives the region name lookup, while the plain abbreviation
        // selects the server label.
        String countryAbbreviation = people.getDomainAbbreviation();
        String region = people.getAbbreviation();
        Log.d(TAG, "refurbishUserInfo: domainAbbreviation " + countryAbbreviation);

        ILIotCountry country = ImiSDKManager.getInstance()
                .getAppCountryMgr().getBeanByAbbreviation(countryAbbreviation);

        // An abbreviation with no matching country hides the region row, and this method never
        // makes it visible again.
        if (country != null) {
            mRegionName.setText(country.getAreaName());
        } else {
            mRegionRoot.setVisibility(View.GONE);
        }

        setUserServerName(region);

        // Only an entry of a matching type that is also bound overwrites the defaults, showing the
        // third-party nickname and setting the tag to true. If several bound entries share a type,
        // the last one wins.
        for (ThirdUserInfo thirdUserInfo : people.getThirdUserInfos()) {
            String type = thirdUserInfo.getTypeName();

            if (TextUtils.equals(type, SDKType.TYPE_MI.value()) && thirdUserInfo.isBind()) {
                String nickname = thirdUserInfo.getNickName();

                mMIBindState.setText(nickname);
                mMIBindState.setTag(thirdUserInfo.isBind());

            } else if (TextUtils.equals(type, SDKType.TYPE_WECHAT.value()) && thirdUserInfo.isBind()) {
                String nickname = thirdUserInfo.getNickName();
                mWXBindState.setText(nickname);
                mWXBindState.setTag(thirdUserInfo.isBind());
            }
        }

        // An empty phone or email keeps the placeholder set by initBind.
        String phone = people.getUserPhone();
        String email = people.getUserEmail();
        if (!"".equals(phone)) {
            // The regex keeps three digits, masks the next four and keeps the last four. Example:
            // "13812345678" becomes "138****5678". Text with no run of 11 digits is shown
            // unchanged.
            String tel = people.getUserPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            mUserPhoneNum.setText(tel);
        }
        if (!"".equals(email)) {
            mUserEmailNum.setText(AccountService.hideAccountString(people.getUserEmail()));
        }

    }


    /**
     * 选择图片
     */
    private void selectPic() {

        // The camera permission is required before either choice is offered, so picking from the
        // album also needs it. A denial only shows a toast.
        FanPermissionUtils.with(activity())
                .addPermissions(Manifest.permission.CAMERA)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestSuccess() {
                        final CharSequence[] items = {
                                getResources().getString(R.string.bottom_video_album),
                                getResources().getString(R.string.user_info_icon_select_camera),
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity());
                        builder.setTitle(R.string.user_info_icon_select);

                        // Item 0 opens the album and any other index opens the camera. The camera
                        // URI is kept in cameraUri because onActivityResult reads the capture
                        // location from that field, not from the result intent. It is null when
                        // openCamera could not create the folder, and then no camera is started.
                        builder.setItems(items, (dialog, which) -> {

                            if (which == 0) {
                                openAlbum(activity());
                            } else {
                                cameraUri = openCamera(activity());
                            }
                        }).create();
                        builder.show();
                    }

                    @Override
                    public void permissionRequestFail(String[] deniedPermissions, String[] allPermissions, String[] alwaysDeniedPermission) {
                        ToastUtil.showMessage(activity(), R.string.scan_camera_permission_denied);
                    }
                })
                .createConfig()
                .setForceAllPermissionsGranted(false)
                .buildConfig()
                .startCheckPermission();



    }

    /**
     * Hold image locations across the activity result round trips. Each startCrop call overwrites
     * cropUri, and the crop branch of onActivityResult reads it.
     */
    Uri cameraUri;
    Uri cropUri;

    /**
     * Shows the wait dialog and then uploads the file. The dialog is closed in doChangeUserIcon's
     * callbacks.
     */
    private void setAvtar(String end_file_path) {
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        Ilog.i(TAG, "setAvtar path=" + end_file_path);
        doChangeUserIcon(end_file_path);
    }

    /**
     * Maps the region abbreviation to a server label. Any other value, including null, hides the
     * server row.
     */
    private void setUserServerName(String country) {
        if (TextUtils.equals(country, "CN")) {
            mServerName.setText(R.string.imi_cn_server);
        } else if (TextUtils.equals(country, "EU")) {
            mServerName.setText(R.string.imi_eu_server);
        } else if (TextUtils.equals(country, "SG")) {
            mServerName.setText(R.string.imi_sg_server);
        } else if (TextUtils.equals(country, "US")) {
            mServerName.setText(R.string.imi_us_server);
        } else {
            mServerNameRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation before unbinding. On success the refresh resets the row text and tag
     * to unbound; on failure a toast is shown and the row keeps its bound state.
     */
    private void showUnbindDialog(SDKType type) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(getResources().getString(R.string.third_part_login_unbin_title));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            // unbind
            IndependentHelper.getCommUser().unBindThirdPartUser(type, new ILCallback<BaseBean>() {
                @Override
                public void onSuccess(BaseBean baseBean) {
                    refurbishUserInfo();
                }

                @Override
                public void onFailed(ILException e) {
                    ToastUtil.showMessage(activity(), R.string.action_fail);
                }
            });
        });
        builder.show();
    }

    /**
     * Starts this activity from the given activity.
     */
    public static void showUserInfoActivity(Activity activity) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until a request callback closes it.
     * Any earlier dialog is cancelled first so only one is shown.
     */
    private void showXqProgressDialog(String text) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(text);
        mXQProgressDialog.show();
    }

    /**
     * Runs the login flow of the component for this SDK type. The string returned on success is
     * passed as oaCode to statOACodeLogin to bind the account; loading, error and cancel are
     * ignored.
     */
    private void startToOAThirdPartLogin(SDKType type) {

        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent(type.value());

        loginComponent.login(activity(), new ComponentListener<String>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(String data) {
                statOACodeLogin(data, type);
            }

            @Override
            public void onError(String msg, int errorCode) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Binds the third-party account with the code. Success shows a toast and redraws, which
     * updates the binding row and its tag. Failure passes the error code and message to
     * AccountService.showOACodeTips with the application context.
     */
    private void statOACodeLogin(String oaCode, SDKType type) {
            // 绑定第三方
            IndependentHelper.getCommUser().bindThirdPartUser(type, oaCode, new ILCallback<BaseBean>() {
                @Override
                public void onSuccess(BaseBean baseBean) {
                    ToastUtil.showMessage(activity(), R.string.action_success);
                    UserInfoActivity.this.refurbishUserInfo();
                }

                @Override
                public void onFailed(ILException e) {
                    AccountService.showOACodeTips(getApplicationContext(),e.getCode(),e.getMessage());

                }
            });
    }

    /**
     * An empty email routes to toUpdateNewPhone, otherwise to toChangeUserPhone. Both routes get
     * the email under value_auth_imi_email together with type 2.
     */
    private void toChangeUserEmail() {
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent == null || loginComponent.getIMIPeople() == null) {
            return;
        }

        String phone = loginComponent.getIMIPeople().getUserEmail();
        Bundle bundle = new Bundle();
        bundle.putString("value_auth_imi_email", phone);
        bundle.putInt("type",2);
        if (TextUtils.isEmpty(phone)) {

            Router.getInstance().toUrl(this, "link://account/pages/toUpdateNewPhone",  bundle);
        } else {
            Router.getInstance().toUrl(this, "link://account/pages/toChangeUserPhone",  bundle);
        }
    }

    /**
     * An empty phone routes to toUpdateNewPhone, otherwise to toChangeUserPhone. Both routes get
     * the phone under value_auth_imi_mobile.
     */
    private void toChangeUserPhone() {
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent == null || loginComponent.getIMIPeople() == null) {
            return;
        }

        String phone = loginComponent.getIMIPeople().getUserPhone();
        Bundle bundle = new Bundle();
        bundle.putString("value_auth_imi_mobile", phone);
        if (TextUtils.isEmpty(phone)) {

            Router.getInstance().toUrl(this, "link://account/pages/toUpdateNewPhone", bundle);
        } else {
            Router.getInstance().toUrl(this, "link://account/pages/toChangeUserPhone", bundle);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_userinfo_manager;
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen has no presenter; all logic runs in the activity itself.
        return null;
    }

    /**
     * refurbishUserIcon and refurbishUserInfo write to views, so initView must have bound them
     * first. The three auth components set up here match the SDK types whose login components
     * onDestroy later releases.
     */
    @Override
    public void initData() {
        refurbishUserIcon();
        refurbishUserInfo();
        LoginPlatform.getInstance().setup(activity(), new WXAuthComponent());
        LoginPlatform.getInstance().setup(activity(), new MIAuthComponent());
        LoginPlatform.getInstance().setup(activity(), new ALMJLoginImpl());
    }

    /**
     * Binds every view field the refresh methods use. The partner authorization row follows the
     * OEM flag, and initBind runs last because it writes to the phone and email views bound just
     * above.
     */
    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mTitleBar = findView(R.id.title_bar_more);
        mTitleBar.setVisibility(View.GONE);
        mTitleText = (TextView) findView(R.id.title_bar_title);

        mUserIcon = (ImageView) findView(R.id.user_info_icon_value);
        mUserName = (TextView) findView(R.id.user_info_name_value);
        mUserPhoneNum = (TextView) findView(R.id.user_info_phone_value);
        mUserEmailNum = (TextView) findView(R.id.user_info_email_value);

        mTitlePhone = (TextView) findView(R.id.tv_user_phone_tab);
        mTitleMail = (TextView) findView(R.id.tv_user_email_tab);
        mTitleText.setText(R.string.user_info_title);
        mImiId = (TextView) findView(R.id.user_info_imi_id_value);

        mWXBindState = (TextView) findView(R.id.wx_bind_state_name);
        mMIBindState = (TextView) findView(R.id.mi_bind_state_name);
        mAliLivingStatus = (TextView) findView(R.id.ali_living_authorization_status);

        mRootLlPartnerAuthorization = findView(R.id.root_ll_partner_authorization);

        mUserPwd = (TextView) findView(R.id.reset_user_pwd);
        mRegionName = (TextView) findView(R.id.info_region_name);
        mRegionRoot = findView(R.id.rl_root_country_region);
        mServerName = (TextView) findView(R.id.info_server_name);
        mServerNameRoot = findView(R.id.rl_root_server);

        mRootLlPartnerAuthorization.setVisibility(OEMUtils.getOemUtils().isOpenPartnerAuthorization() ? View.VISIBLE : View.GONE);
        initBind();

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * Camera OK crops the captured cameraUri, album OK crops the picked URI, and crop OK turns
     * cropUri into a file path and uploads it. A result that is not OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (cameraUri != null) {
                cropUri = startCrop(this, cameraUri);
            }

        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                cropUri = startCrop(this, data.getData());
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {

            if (cropUri == null) {
                return;
            }

            // On Q and later, startCrop made cropUri a MediaStore content URI. The bitmap is
            // therefore read back and saved as a JPEG at quality 100 under the cache Avatar folder
            // with a timestamp name. If the folder cannot be created, nothing is uploaded and no
            // dialog is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bitmap bitmap = ImageSaveUtil.getBitmapFromUri(activity(), cropUri);
                String directory = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
                boolean isAvailable = ToolFile.createDir(directory);
                if (isAvailable) {
                    File file = new File(directory + System.currentTimeMillis() + ".jpg");
                    ImageSaveUtil.save(bitmap, file,
                            Bitmap.CompressFormat.JPEG, 100, true);
                    String end_file_path = file.getAbsolutePath();
                    setAvtar(end_file_path);
                }

            } else {

                // Below Q, startCrop built cropUri from a file in the cache folder, so its encoded
                // path is the file path. On N and later the File's string form is used; below N
                // the path goes through Uri.fromFile and getEncodedPath.
                String filePath;
                File file = new File(cropUri.getEncodedPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    filePath = file + "";
                } else {
                    Uri imageUri = Uri.fromFile(file);
                    filePath = imageUri.getEncodedPath();
                }

                setAvtar(filePath);

            }

        }
    }

    /**
     * Sends each tap to its action by view id; both icon ids open the picture chooser.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.title_bar_return) {
            finish();
        } else if (i == R.id.user_info_icon || i == R.id.user_info_icon_value) {
            selectPic();
        } else if (i == R.id.user_info_name) {
            doReUserName();
        } else if (i == R.id.mi_user_info_name_root) {
            // Only the MI row is protected against taps less than one second apart.
            if (isFastClick()) {
                return;
            }
            // The tag set by refurbishUserInfo decides the action: true asks to unbind, false
            // starts login and then binding.
            if ((boolean) mMIBindState.getTag()) {
                showUnbindDialog(SDKType.TYPE_MI);
            }else {
                startToOAThirdPartLogin(SDKType.TYPE_MI);
            }
        } else if (i == R.id.wx_user_info_name_root) {
            if ((boolean) mWXBindState.getTag()) {
                showUnbindDialog(SDKType.TYPE_WECHAT);
            }else {
                startToOAThirdPartLogin(SDKType.TYPE_WECHAT);
            }
        } else if (i == R.id.user_info_set_password_root) {
            doSetPassword();
        } else if (i == R.id.user_info_phone) {
            toChangeUserPhone();
        } else if (i == R.id.user_info_email) {
            toChangeUserEmail();
        } else if (i == R.id.ali_living_mj_root) {
            // The partner row opens the bind status screen built by createIntent.
            this.startActivity(TaobaoBindStatusActivity.createIntent(activity()));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the three third-party login components before the base class is destroyed.
        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_MI.value()).onDestroy();
        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_WECHAT.value()).onDestroy();
        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value()).onDestroy();
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the profile on every resume, so returning from the routed phone, email or
        // password pages fetches the data again.
        getUserInfo();

    }

    public Uri openCamera(Activity activity) {
        // Returns the URI the camera writes to, or null when the cache Avatar folder cannot be
        // created, in which case no camera intent is started.
        String imageName = System.currentTimeMillis() + ".jpg";
        String directory = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
        Uri imageUri;
        boolean isAvailable = ToolFile.createDir(directory);
        if (isAvailable) {
            File outputImage = new File(directory + imageName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From N on, the file is shared through FileProvider with the authority packageName +
            // ".provider" and a read grant; older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", outputImage);
            } else {
                imageUri = Uri.fromFile(outputImage);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            return imageUri;
        }
        return null;

    }


    @Override
    public void setListener() {
        // Every row that onClick handles is registered here.
        mReturn.setOnClickListener(this);
        mUserIcon.setOnClickListener(this);
        findView(R.id.user_info_name).setOnClickListener(this);
        findView(R.id.ali_living_mj_root).setOnClickListener(this);
        mAccountRoot = findView(R.id.user_info_phone);
        mEmailRoot = findView(R.id.user_info_email);
        mAccountRoot.setOnClickListener(this);
        mEmailRoot.setOnClickListener(this);

        findView(R.id.user_info_icon).setOnClickListener(this);
        findView(R.id.user_info_icon_value).setOnClickListener(this);
        findView(R.id.wx_user_info_name_root).setOnClickListener(this);
        findView(R.id.mi_user_info_name_root).setOnClickListener(this);
        findView(R.id.user_info_set_password_root).setOnClickListener(this);

    }

    public Uri startCrop(Activity activity, Uri uri) {
        // System crop intent: 1:1 aspect, 500x500 output, scaled up if needed. Because return-data
        // is false, the result is written to EXTRA_OUTPUT instead of being returned as a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 圆形裁剪
        intent.putExtra("circleCrop", true);

        // 当 scale 为 true 时，若发现在看到的裁剪框和最终的截图大小不一致，只需加上下面这句命令即可；
        intent.putExtra("scale", true);

        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // 是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);

        Uri cropUri = null;
        String imageName = "crop_" + System.currentTimeMillis() + ".jpg";
        // On Q and later the output is a new MediaStore image row named crop_<millis>.jpg. Below Q
        // it is a file in the cache Avatar folder, and the method returns null without starting a
        // crop when that folder cannot be created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues(3);
            // 设置描述信息
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "imi_home");
            // 设置显示名称
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");

            cropUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            String directory = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
            boolean isAvailable = ToolFile.createDir(directory);
            if (!isAvailable) {
                return null;
            }
            cropUri = Uri.fromFile(new File(directory + imageName));
        }

        // The read grant lets the crop activity open the source URI, which may be a FileProvider
        // content URI on N and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // 输出图片的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
        // The caller stores this in cropUri so that the crop branch of onActivityResult knows
        // where the result was written.
        return cropUri;
    }

}
