/*
 * Runs the screen that follows a device through binding and ends on a success or failure panel.
 * handleIntent resolves the target device and link type. initView wires the step rows and
 * registers mBindCallback. initData then either polls a bind key with checkBindResult or starts
 * activation with bindDeviceCloud. Bind-state codes light up step rows; an added device is polled
 * until online, then confirmed through sendMsgBindSuccess and doAddDeviceSuccess, with optional
 * room selection before bindSuccess. A 180-second progress animator and a matching countdown share
 * the timeout, and the failure text can come from server page layouts fetched at start or on
 * demand.
 */
package com.veldevan.imihome.activity.link;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.commonapp.base.channel.IMIChannelHelper;
import com.aliyun.iot.commonapp.base.router.homecn.CnHomeService;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.camera.func.ALSettingBusiness;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.bean.ILBindErrorShowUI;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.CheckBindBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.adapter.ApDeviceAdapter;
import com.veldevan.imihome.iview.bindfail.BindFailUIHelper;
import com.veldevan.imihome.iview.bindsetup.BindSetupBusiness;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.independent.listener.MultiClickListener;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.independent.wifimanager.WifiHelper;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.iot.manager.ILBindCenter;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.model.ILBindDeviceModel;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.plugin.ReactNativeBaseActivity;
import com.veldevan.sdk.ImiSDKManager;
import com.clj.fastble.BleManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.CircleProgressView;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Bind device results page
 **/
public class BindResultActivity extends BaseImiActivity implements View.OnClickListener {
    private static final String TAG = "BindResultActivity";
    /**
     * The BIND_STEP values are indexes into both bindViews and loadingIcons, which initView fills
     * in this same order. setBindStep and bindFail(int) depend on that match, so a new step needs
     * an entry at the same position in both lists.
     */
    public static final int BIND_STEP_DEVICE_CONNECT = 0;
    public static final int BIND_STEP_GET_SECRET = 1;
    public static final int BIND_STEP_SECURITY_CHANNEL = 2;
    public static final int BIND_STEP_TRANSMIT_NET_MESSAGE = 3;
    public static final int BIND_STEP_CONNECT_NET = 4;
    public static final int BIND_STEP_DEVICE_BINDING = 5;

    /**
     * Request codes for the room selection page opened by sortRoom. onActivityResult branches on
     * these alone and ignores resultCode.
     */
    public static final int REQUEST_CODE_SELECT_ROOM = 1010;
    public static final int REQUEST_CODE_SELECT_ROOM_BLE_FAILED = 1011;

    private CircleProgressView mCircleProgressView;

    /**
     * Device re-added by the retry branch of handleBindSuccess; that branch runs only when this is
     * non-null.
     */
    private DeviceInfo bindDevice;
    /**
     * Set from the "key_bind_key" extra. When present, initData polls checkBindState instead of
     * starting a new activation.
     */
    private String mBindKey;
    /**
     * Id of the bound device, used for renaming and for opening the device page. It is filled from
     * the bind-key poll or from doAddDeviceSuccess.
     */
    private String mBindDid;
    private XQProgressDialog mXQProgressDialog;
    /**
     * Target device taken from the intent. handleIntent dereferences it at once to look up its
     * model, so every intent that reaches this screen must carry it.
     */
    private DeviceInfo mBindTagetDeviceInfo;
    private WifiInfo mWifiInfo;
    private BindDeviceCompat mBindDeviceCompat;
    /**
     * True when the intent says it came from the RN side. It turns a BLE_1 link into BLE_2 and
     * changes the BLE failure message and extras.
     */
    private boolean isFromRN;

    /**
     * Drives the circle progress from 0 to 75 over 180 seconds. The failure paths pause or cancel
     * it, and the retry path restarts it.
     */
    private ValueAnimator objectAnimator;

    private CardView mBindWithWifiCode;
    private View mBindDeviceConnect;
    private ImageView mBindDeviceIcon;
    private Button mCanUseBtn;
    private View mFeedBack;

    private View mBindGetSecret;
    private ImageView mGetSecretIcon;
    private View mSecurityChannel;
    private ImageView mSecurityChannelICON;

    private View mBindTransmitNetMessage;
    private ImageView mTransmitNetMessageIcon;

    private View mBindDeviceConnectNet;
    private ImageView mDeviceConnectNetIcon;

    private View mRootDeviceBinding;

    private View mRootNetWork;
    private ViewGroup mRootBinding;
    private ImageView mLoadingView;
    private ImageView mLoadingBindView;

    private View mRootBindState;
    private ImageView mStateIcon;

    private ImageView mDeviceIcon;

    private TextView mStateText;
    private TextView mStateText2;

    private TextView mBindLoadText;
    private TextView mBindLoadBindText;
    private TextView mBindStateText;
    private TextView mBindFailTips;
    private IMIInputBoxWithClear mDeviceNameInput;

    /**
     * Step status icons, one per BIND_STEP index. Each holds either the finished, in-progress or
     * error drawable.
     */
    private List<ImageView> loadingIcons = new ArrayList<>();

    /**
     * Step rows, one per BIND_STEP index. A row is shown when its step is reached and is not
     * hidden again by setBindStep.
     */
    private List<View> bindViews = new ArrayList<>();

    /**
     * Counts re-add attempts after an add failure. It is compared against 3 in onAddDeviceFailed
     * and raised on manual retry.
     */
    private int count = 0;

    /**
     * Number of 2-second online checks already made. deviceOnline gives up at 20, and the manual
     * retry resets it to 0.
     */
    private int onlineCount = 0;

    /**
     * Bind error page layouts queried from the server, keyed by layout type
     */
    private Map<String, List<QueryLayoutPageResult>> textsMap = null;
    /**
     * Static list holding the single layout type "BindError". It is used both as the query
     * argument and, through index 0, as the key read back from the result map.
     */
    static ArrayList<String> bindErrorTypes = new ArrayList<>();

    /**
     * Starts as AP. handleIntent replaces it with the model's link type or the intent's explicit
     * one.
     */
    private ILLinkType mLinkType = ILLinkType.AP;
    private ILModels.ModelInfosBean mModelInfosBean;
    /**
     * Subscription of the overall bind timeout. The success and failure panels and onDestroy
     * dispose it so that its completion no longer fires bindFail().
     */
    private Disposable countdownDisposable;
    /**
     * Set when the up-front layout query fails. getBindErrorText then goes straight to the plain
     * failure UI instead of querying again.
     */
    private boolean isQueryBindLayoutFailed;
    /**
     * True from bindInit until a success or failure panel replaces the progress view.
     * onBackPressed asks for confirmation while it is set, and the retry branch requires it.
     */
    private boolean isConnecting;
    /**
     * BLE-enable prompt, kept so that a later BLE_ENABLED state can dismiss it.
     */
    private ImiDialog mBleEnableShow;
    /**
     * BLE failure text held across room selection. onActivityResult appends the not-bound tip to
     * it before opening the BLE result page.
     */
    private String mErrorInfoText;
    /**
     * AP picker sheet, kept so that errors, timeout and onDestroy can dismiss it if it is still
     * showing.
     */
    private BottomSheetDialog mApSheetDialog;

    static {
        //Query all binding exceptions
        bindErrorTypes.add("BindError");
    }

    /**
     * Only logs. Every teardown removes it before calling cancel(), because cancel() also fires
     * onAnimationEnd.
     */
    private final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Ilog.i(TAG, " onAnimationEnd callback. ");
        }
    };

    /**
     * Bind progress and result callback
     */
    private ILBindCallback mBindCallback = new ILBindCallback() {
        // Each check below is an independent if, so one code runs the single branch whose value it
        // equals. A code that matches none is ignored. PA links use the two-part network and
        // binding layout, while other links advance the numbered step rows.
        @Override
        public void onBindState(int code) {
            Ilog.i(TAG, "onBindState :" + code);
            if (code == 2000) { // 2000: device connecting
                if (mLinkType == ILLinkType.PA) {
                    deviceNetConnecting();
                } else {
                    deviceConnecting();
                }
            }
            if (code == 2605) { // 2605: device binding
                if (mLinkType == ILLinkType.PA) {
                    deviceBinding();
                } else {
                    bindDevice();
                }
            }
            // The SAP states ask the user to act. Joining the device hotspot opens a settings
            // dialog, recovering Wi-Fi shows a toast, enabling Wi-Fi shows a hint toast, and
            // cancel closes the screen.
            if (code == ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP.code()) {
                doSettingAP();
            }
            if (code == ILBindState.SAP_NEED_USER_TO_RECOVER_WIFI.code()) {
                ToastUtil.showLongToast(activity(), "请恢复Wi-Fi连接,一般当设备Wi-Fi未自动连接或者连接到无效Wi-Fi");
            }
            if (code == ILBindState.SAP_NEED_USER_TO_ENABLE_WIFI.code()) {
                doSettingOpenWifi();
            }
            if (code == ILBindState.SAP_NEED_USER_TO_CANCEL.code()) {
                finish();
            }
            // The BLE prompt opened here is closed by the BLE_ENABLED branch just below, once the
            // radio reports it is on.
            if (code == ILBindState.BLE_NEED_ENABLED.code()) {
                doSettingOpenBle();
            }

            if (code == ILBindState.BLE_ENABLED.code()) {
                cancelOpenBleDialog();
            }
            // The step codes advance the numbered rows through setBindStep, with indexes taken
            // from the BIND_STEP constants.
            if (code == ILBindState.BIND_STEP_SECURITY_CHANNEL.code()) {
                getSecurityChannel();
            }
            if (code == ILBindState.BIND_STEP_GET_SECRET.code()) {
                getSecret();
            }
            if (code == ILBindState.BIND_STEP_TRANSMIT_NET_MESSAGE.code()) {
                getTransmitNetMessage();
            }
            if (code == ILBindState.BIND_STEP_CONNECT_NET.code()) {
                connectNet();
            }
        }

        @Override
        public void onBindError(ILBindError e) {
            Ilog.e(TAG, "onFailed  onBindError : " + e);
            EventLogHelper.monitor("BindDev_BindDeviceError", EventOption.getDevOption(String.valueOf(e.code), e.errMsg));
            mBindCallback = null;
            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                dismissApSelectDialog();
                // Two BLE error messages get detailed text from BindFailUIHelper and other BLE
                // links get a generic tip. Any other link type marks step 4 failed and keeps the
                // text empty.
                String errorInfoText = "";
                if (ILBindError.BLE_ERROR_DEVICE_ACK_FAIL.equals(e.errMsg)) {
                    errorInfoText = BindFailUIHelper.bleDevAckFail(activity(), e.code, e.subCode, "");
                } else if (ILBindError.BLE_ERROR_BIND_COMMON_FAIL.equals(e.errMsg)) {
                    errorInfoText = BindFailUIHelper.bleDevCommonFail(activity(), e.code, e.subCode, "");
                } else if (mLinkType == ILLinkType.BLE_1 || mLinkType == ILLinkType.BLE_2) {
                    errorInfoText = getResources().getString(R.string.binding_device_fail_tips_text);
                } else {
                    // Marks BIND_STEP_CONNECT_NET as the failed row: rows 0 to 3 finished, row 4
                    // shows the error icon and row 5 is idle. The retry button appears.
                    bindFail(4);
                }

                Ilog.d(TAG, "onBindError: isFromRN " + isFromRN + " errorInfoText " + errorInfoText);
                // BLE links leave for BleDeviceBindResultActivity. From RN the real subCode is
                // passed; otherwise, with rooms enabled, room selection comes first and
                // onActivityResult opens the result page under request code
                // REQUEST_CODE_SELECT_ROOM_BLE_FAILED.
                if (mLinkType == ILLinkType.BLE_1 || mLinkType == ILLinkType.BLE_2) {
                    if (isFromRN) {
                        String errorInfoTipsFail = errorInfoText.concat("\n" + getResources().getString(R.string.door_system_activate_tips_fail));
                        startActivity(BleDeviceBindResultActivity.createIntent(activity(), e.code, e.subCode, errorInfoTipsFail, mBindTagetDeviceInfo, errorInfoTipsFail, isFromRN));
                        finish();
                    } else {
                        if (OEMUtils.getOemUtils().isOpenRoom()) {
                            mErrorInfoText = errorInfoText;
                            sortRoom(false, REQUEST_CODE_SELECT_ROOM_BLE_FAILED);
                        } else {
                            String errorInfoTipsFail = errorInfoText.concat("\n" + getResources().getString(R.string.door_system_not_bind_tips));
                            startActivity(BleDeviceBindResultActivity.createIntent(activity(), e.code, 0, errorInfoTipsFail, mBindTagetDeviceInfo, errorInfoTipsFail, isFromRN));
                            finish();
                        }
                    }
                } else {
                    // Wraps the text in a plain ILBindError, because failUIShow only shows errMsg
                    // for errors that are not ILBindErrorShowUI.
                    ILBindError errorWithText = new ILBindError(e.code, e.subCode, errorInfoText);
                    bindFail(errorWithText);
                }
            });
        }

        @Override
        public void onAddDeviceSuccess(String iotId, DeviceInfo deviceInfo) {
            Ilog.d(TAG, "iotId: " + iotId + ", deviceInfo: " + deviceInfo.toString());
            checkDeviceIsOnLine(iotId, deviceInfo);
        }

        @Override
        public void onAddDeviceFailed(ILBindError e, DeviceInfo deviceInfo) {
            // A code other than 1107, or 1107 with subCode 3, first shows the failure through an
            // ILBindErrorShowUI so that its own message is not displayed. For example, 1107 with
            // subCode 3 shows it and then goes to AlreadyBindTipsActivity.
            if (1107 != e.code || e.subCode == 3) doAddDeviceFail(deviceInfo, new ILBindErrorShowUI(e.code, e.subCode), false);
            if (1107 == e.code) {
                if (e.subCode == 3) {
                    Intent intent = AlreadyBindTipsActivity.createIntent(activity());
                    startActivity(intent);
                    finish();
                } else {
                    // With 1107 and another subCode, a PA link re-adds the device after 2 s while
                    // count is 0, 1 or 2. The fourth such failure falls to the final else; non-PA
                    // links instead mark step 5 failed for a manual retry.
                    if (count < 3 && mLinkType != ILLinkType.WN_QR) {
                        if (mLinkType == ILLinkType.PA) {
                            mHandler.postDelayed(() -> {
                                count++;
                                ILBindCenter.getDefault().addDevice(deviceInfo);
                            }, 2000);
                        } else {
                            bindFail(5);
                        }
                    } else {
                        // An empty errMsg makes failUIShow show the link-type tip followed by the
                        // error code, instead of the server message.
                        e.errMsg = "";
                        doAddDeviceFail(deviceInfo, e, false);
                    }
                }
            }
        }

        @Override
        public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback callback) {
            if (ILCheckUtils.isEmpty(list) || callback == null) {
                return;
            }
            mApSheetDialog = new BottomSheetDialog(BindResultActivity.this);
            // The sheet is built and shown on the main thread, because this callback may arrive on
            // another thread.
            ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                View dialogView = LayoutInflater.from(BindResultActivity.this).inflate(R.layout.dialog_ap_device, null);
                RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(BindResultActivity.this));
                View tv_cancel = dialogView.findViewById(R.id.tv_cancel);
                // The cancel button and a back or outside tap each report onCancel once.
                // Dialog.dismiss() does not fire the cancel listener, so these paths do not
                // double-report.
                tv_cancel.setOnClickListener(view -> {
                    callback.onCancel();
                    mApSheetDialog.dismiss();
                });
                ComRecyclerAdapter comRecyclerAdapter = new ApDeviceAdapter(BindResultActivity.this, list);
                recyclerView.setAdapter(comRecyclerAdapter);
                mApSheetDialog.setContentView(dialogView);
                comRecyclerAdapter.setOnItemClickListener((view, vh, position) -> {
                    // The tapped row is reported only when its position is in range and its entry
                    // is non-null, yet the sheet closes on every tap.
                    if (position < list.size()) {
                        ApDeviceInfo apDeviceInfo = list.get(position);
                        if (apDeviceInfo != null) {
                            callback.onApDeviceSelect(apDeviceInfo);
                        }
                    }
                    mApSheetDialog.dismiss();
                });
                mApSheetDialog.setOnCancelListener(v -> {
                    callback.onCancel();
                    mApSheetDialog.dismiss();
                });
                mApSheetDialog.show();
            });
        }

        @Override
        public void onConnectLocalDevice(DeviceInfo deviceInfo) {
            super.onConnectLocalDevice(deviceInfo);
            if (deviceInfo == null) {
                Ilog.e(TAG, "onConnectLocalDevice deviceInfo is null!");
                return;
            }
            Log.i(TAG, "onConnectLocalDevice: " + deviceInfo);
            mBindTagetDeviceInfo.setIsLocalConnect(true);
            // Device id is the found device's name plus six zeros; a name "ABC" gives the id
            // "ABC000000".
            mBindTagetDeviceInfo.setDeviceId(deviceInfo.getDeviceName() + "000000");
            mBindTagetDeviceInfo.isOnline = false;
            mBindTagetDeviceInfo.isActive = false;
            mBindTagetDeviceInfo.isShare = false;
            // Room name is the app's "all" string, because a local device is not placed in a
            // server room here.
            mBindTagetDeviceInfo.setRoomName(BaseApp.getApplication().getResources().getString(R.string.imi_app_all));
            mBindTagetDeviceInfo.setAli(false);
            mBindTagetDeviceInfo.setUseRn(true);
            mBindTagetDeviceInfo.setCategoryKey("camera");
            mBindTagetDeviceInfo.mac = deviceInfo.mac;
            // Save the locally connected device
            ILLocalDevicePool.getInstance().updateDeviceToLocal(mBindTagetDeviceInfo);
            bindSuccess();
        }
    };

    /**
     * A LinearInterpolator keeps the rotation speed even across each cycle of the loaded
     * animation.
     */
    private void startLoadRotateAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        view.startAnimation(animation);
    }

    private void stopLoadRotateAnimation(View view) {
        view.clearAnimation();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, BindResultActivity.class);
    }

    /**
     * @param wifiInfo Wifi information
     */
    public static Intent createIntent(Context context, WifiInfo wifiInfo, DeviceInfo deviceInfo) {
        return createIntent(context, wifiInfo, null, deviceInfo);
    }

    public static Intent createIntent(Context context, ILLinkType linkType, DeviceInfo deviceInfo) {
        return createIntent(context, null, linkType, deviceInfo);
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        return createIntent(context, null, null, deviceInfo);
    }

    /**
     * @see  ILLinkType
     */
    public static Intent createIntent(Context context, WifiInfo wifiInfo, ILLinkType linkType, DeviceInfo deviceInfo) {
        Log.d(TAG, "createIntent wifiInfo: " + wifiInfo + ", linkType: " + linkType);
        Intent intent = new Intent(context, BindResultActivity.class);
        intent.putExtra("intent_key_wifi_info", wifiInfo);
        intent.putExtra(IntentConstant.INTENT_KEY_LINK_TYPE, linkType);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Intent for resuming by bind key. initData then polls checkBindState instead of starting a
     * new activation.
     */
    public static Intent createIntent(Context context, String bindKey, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BindResultActivity.class);
        intent.putExtra("key_bind_key", bindKey);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Starts binding the device through the cloud
     */
    private void bindDeviceCloud() {
        bindInit();
        dealBindDevice();
    }

    private void bindInit() {
        // Starts a 180-second progress and timeout run and marks the bind as connecting.
        // mModelInfosBean must already be set by handleIntent.
        Log.i(TAG, "bindInit:  mDeviceInfo.getIconUrl()" + mModelInfosBean.getModelIcon());
        ImageUtils.getInstance().display(mDeviceIcon, mModelInfosBean.getModelIcon());
        findViewById(R.id.title_bar_return).setVisibility(View.VISIBLE);
        // Progress runs from 0 to 75 on a max of 100. After 90 s the update listener sets 37,
        // because intValue drops the .5 of 37.5.
        objectAnimator = ObjectAnimator.ofFloat(0, 75F);
        long ms = TimeUnit.SECONDS.toMillis(180);
        objectAnimator.setDuration(ms);
        objectAnimator.start();
        objectAnimator.addListener(animatorListenerAdapter);
        objectAnimator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            mCircleProgressView.setCurrentProgress(value.intValue());
        });
        // Gives the countdown the same 180 seconds (180000 ms / 1000), so the timeout matches the
        // animator's length.
        bindTotalTimeoutInterval((int) (ms / 1000));
        isConnecting = true;
        mCircleProgressView.setCurrentProgress(0);
        mCircleProgressView.setVisibility(View.VISIBLE);
        mCanUseBtn.setVisibility(View.GONE);
    }

    /**
     * Binding success interface
     */
    private void bindSuccess() {
        // Shows the success panel, stops the spinners, the animator and the countdown, and stops
        // binding. It also prefills the name box and sets the button tag to the success label.
        if (mLinkType == ILLinkType.WN) {
            mBindLoadText.setText(R.string.comm_conn_network_success);
        } else {
            mBindLoadText.setText(R.string.comm_conn_wifi_success);
        }
        mFeedBack.setVisibility(View.GONE);
        findViewById(R.id.title_bar_return).setVisibility(View.GONE);
        mBindFailTips.setVisibility(View.GONE);
        mDeviceNameInput.setVisibility(View.VISIBLE);
        mDeviceNameInput.getEditText().setText(mBindTagetDeviceInfo.getNickName());
        mStateText.setText(R.string.binding_device_success);
        // The second status line is hidden when the SDK is in all-region mode.
        mStateText2.setVisibility(ImiSDKManager.getInstance().isAllRegion() ? View.GONE : View.VISIBLE);
        isConnecting = false;
        mCircleProgressView.setMax(100);
        mRootBinding.setVisibility(View.GONE);
        mRootBindState.setVisibility(View.VISIBLE);
        mBindWithWifiCode.setVisibility(View.GONE);
        mCanUseBtn.setVisibility(View.VISIBLE);
        mCanUseBtn.setText(R.string.bind_result_success_btn);
        // The tag holds the label, so handleBindSuccess tells success from retry by comparing the
        // tag, not the visible text.
        mCanUseBtn.setTag(getString(R.string.bind_result_success_btn));
        mCircleProgressView.setVisibility(View.GONE);
        mStateIcon.setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(mStateIcon, mBindTagetDeviceInfo.iconUrl, R.drawable.icon_device_bind_success, R.drawable.icon_device_bind_success);
        mLoadingBindView.setImageResource(R.drawable.finish_icon_blue);
        stopLoadRotateAnimation(mLoadingView);
        stopLoadRotateAnimation(mLoadingBindView);
        if (objectAnimator != null) {
            objectAnimator.removeListener(animatorListenerAdapter);
            objectAnimator.cancel();
        }
        if (countdownDisposable != null) countdownDisposable.dispose();
        mBindStateText.setText(R.string.binding_device_success);
        IndependentHelper.getCommLink().stopBindDevice();
        Ilog.i(TAG, " bindSuccess   stopBindDevice()# getNickName: " + mBindTagetDeviceInfo.getNickName());
        // With rooms enabled, the device id is saved as a new bind for the home service.
        if (OEMUtils.getOemUtils().isOpenRoom()) {
            CnHomeService.saveNewBind(mBindTagetDeviceInfo.getDeviceId());
        }
    }

    private void bindTotalTimeoutInterval(int interval) {
        // intervalRange(0, n, 0, 1 s) emits n ticks, the first at once. For n = 180 the last tick,
        // 179, comes at about 179 s, and completion then raises the timeout failure. Disposing the
        // subscription earlier prevents it.
        countdownDisposable = Flowable.intervalRange(0, interval, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> Log.d(TAG, "accept: " + aLong))
                .doOnComplete(() -> {
                    Ilog.e(TAG, "bind timeout ms: " + interval);
                    bindFail();
                    dismissApSelectDialog();
                }).subscribe();
    }

    private void bindDevice() {
        // Non-PA path for the 2605 state: lights the final binding row, index 5.
        setBindStep(BIND_STEP_DEVICE_BINDING);
    }

    private void deviceBinding() {
        // PA path for the 2605 state: the network icon turns finished and stops spinning, and the
        // binding section appears with a spinning progress icon.
        mLoadingView.setImageResource(R.drawable.finish_icon_blue);
        stopLoadRotateAnimation(mLoadingView);
        mRootDeviceBinding.setVisibility(View.VISIBLE);
        startLoadRotateAnimation(mLoadingBindView);
        mLoadingBindView.setImageResource(R.drawable.ellipse_progress);
        mBindLoadBindText.setText(R.string.comm_bind_device);
    }

    private void deviceConnecting() {//BIND_STEP_DEVICE_CONNECT
        setBindStep(BIND_STEP_DEVICE_CONNECT);
    }

    private void deviceNetConnecting() {
        // PA path for the 2000 state: shows the network section with a spinning icon. The text
        // says network for WN links and Wi-Fi otherwise.
        mRootNetWork.setVisibility(View.VISIBLE);
        startLoadRotateAnimation(mLoadingView);
        mLoadingView.setImageResource(R.drawable.ellipse_progress);
        if (mLinkType == ILLinkType.WN) {
            mBindLoadText.setText(R.string.comm_conn_network);
        } else {
            mBindLoadText.setText(R.string.comm_conn_wifi);
        }
    }

    private void getSecurityChannel() {
        setBindStep(BIND_STEP_SECURITY_CHANNEL);
    }

    private void getSecret() {
        setBindStep(BIND_STEP_GET_SECRET);
    }

    private void getTransmitNetMessage() {
        setBindStep(BIND_STEP_TRANSMIT_NET_MESSAGE);
    }

    private void connectNet() {
        setBindStep(BIND_STEP_CONNECT_NET);
    }

    private void setBindStep(int step) {
        // For step 2, icons 0 and 1 are finished and icon 2 spins with the progress drawable;
        // icons 3 to 5 show the same drawable without spinning. Only row 2 is made visible;
        // earlier rows stay shown. Steps outside 0 to 5 throw from bindViews.get.
        for (int i = 0; i < loadingIcons.size(); i++) {
            loadingIcons.get(i).setImageResource(i < step ? R.drawable.finish_icon_blue : R.drawable.ellipse_progress);
            if (step == i) {
                startLoadRotateAnimation(loadingIcons.get(i));
            } else {
                stopLoadRotateAnimation(loadingIcons.get(i));
            }
        }
        bindViews.get(step).setVisibility(View.VISIBLE);
    }

    /**
     * Handling Binding Devices
     */
    private void dealBindDevice() {
        // Builds the activation request: link type, the Wi-Fi SSID and password only when a
        // WifiInfo was passed, the target device as extra data and the model's category id as a
        // string.
        ILBindDeviceModel iLBindDeviceModel = new ILBindDeviceModel();
        iLBindDeviceModel.setType(mLinkType);
        if (null != mWifiInfo) {
            iLBindDeviceModel.setSsid(mWifiInfo.ssid);
            iLBindDeviceModel.setPwd(mWifiInfo.passWord);
        }
        iLBindDeviceModel.setExtData(mBindTagetDeviceInfo);
        iLBindDeviceModel.setCategoryKey(String.valueOf(mModelInfosBean.getCategoryId()));

        // The home config picks the default home-binding mode when rooms are enabled and the
        // no-home mode otherwise.
        ILIotKit.getBindCenter().startActivateDevice(iLBindDeviceModel,
                OEMUtils.getOemUtils().isOpenRoom() ?
                        ILDeviceBindHomeConfig.ILDeviceBindHomeConfigDefault :
                        ILDeviceBindHomeConfig.ILDeviceBindHomeConfigWithoutHome);           //Binding equipment
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_result;
    }

    @Override
    public void initView() {
        mCircleProgressView = findView(R.id.circle_progress);
        mCircleProgressView.setMax(100);
        mStateIcon = findView(R.id.state_icon);
        mRootNetWork = findViewById(R.id.root_net_work);
        mRootBinding = findViewById(R.id.root_binding);
        mBindDeviceConnect = findView(R.id.bind_device_connect);
        mBindDeviceIcon = findView(R.id.bind_device_icon);
        mBindGetSecret = findView(R.id.bind_get_secret);
        mGetSecretIcon = findView(R.id.get_secret_icon);
        mBindTransmitNetMessage = findView(R.id.bind_transmit_net_message);
        mTransmitNetMessageIcon = findView(R.id.transmit_net_message_icon);
        mBindDeviceConnectNet = findView(R.id.bind_device_connect_net);
        mDeviceConnectNetIcon = findView(R.id.device_connect_net_icon);
        mSecurityChannel = findView(R.id.ll_security_channel_create);
        mSecurityChannelICON = findView(R.id.security_channel_device_icon);
        mRootDeviceBinding = findViewById(R.id.bind_result_binding);
        mLoadingBindView = findView(R.id.loading_bind_icon);
        mBindLoadBindText = findView(R.id.loading_bind_text);

        // Same order as the BIND_STEP constants, which setBindStep and bindFail(int) use as
        // indexes.
        bindViews.add(mBindDeviceConnect);
        bindViews.add(mBindGetSecret);
        bindViews.add(mSecurityChannel);
        bindViews.add(mBindTransmitNetMessage);
        bindViews.add(mBindDeviceConnectNet);
        bindViews.add(mRootDeviceBinding);

        loadingIcons.add(mBindDeviceIcon);
        loadingIcons.add(mGetSecretIcon);
        loadingIcons.add(mSecurityChannelICON);
        loadingIcons.add(mTransmitNetMessageIcon);
        loadingIcons.add(mDeviceConnectNetIcon);
        loadingIcons.add(mLoadingBindView);
        mDeviceIcon = findView(R.id.iv_device_icon);
        mLoadingView = findView(R.id.loading_network_icon);
        mRootBindState = findViewById(R.id.root_bind_state);
        mCanUseBtn = findView(R.id.bind_success_use);
        mBindWithWifiCode = findView(R.id.bind_with_wifi_code);
        mBindLoadText = findView(R.id.bind_load_text);
        mBindStateText = findView(R.id.state_text);
        mBindFailTips = findViewById(R.id.bind_fail_tips);
        mDeviceNameInput = findViewById(R.id.input_device_name);
        mDeviceNameInput.setShowClearBtn(true);
        mStateText = findViewById(R.id.iv_state_text);
        mStateText2 = findViewById(R.id.iv_state_text_2);
        mDeviceNameInput.getEditText().setText(mBindTagetDeviceInfo.getNickName());
        mDeviceNameInput.getEditText().setHint(mBindTagetDeviceInfo.getNickName());
        mFeedBack = findViewById(R.id.title_bar_feed_back);
        mFeedBack.setVisibility(View.GONE);
        if (mLinkType == ILLinkType.WN_QR || mLinkType == ILLinkType.WN) {
            mBindStateText.setText(R.string.bind_connent_net_cable_tip);
        } else {
            mBindStateText.setText(R.string.bind_result_tips);
        }

        // Registering here, before initData starts activation, lets the first bind states reach
        // the screen.
        ILIotKit.getBindCenter().setBindCallback(mBindCallback);
    }

    @Override
    public void initData() {
        getBindErrorText();
        if (mBindKey != null) {
            checkBindResult();
        } else {
            bindDeviceCloud();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Used later by the online and setup steps, which run from async callbacks after initData
        // returns.
        mBindDeviceCompat = new BindDeviceCompat();
    }

    private void checkBindResult() {
        // Polls the bind key. ret 0 schedules another check after checkAfter seconds, and ret 1
        // goes to room selection or success. Any other ret stops polling with no UI change, and a
        // request failure shows the timeout failure.
        IndependentHelper.getCommLink().checkBindState(mBindKey, new ILCallback<CheckBindBean>() {
            @Override
            public void onFailed(ILException e) {
                runOnUiThread(BindResultActivity.this::bindFail);
            }

            @Override
            public void onSuccess(CheckBindBean checkBindBean) {
                if (checkBindBean.getRet() == 0) {
                    // Multiplying by 1000L makes the delay a long, so a large checkAfter cannot
                    // overflow int; 3 gives 3000 ms.
                    mHandler.postDelayed(() ->
                                    checkBindResult(), checkBindBean.getCheckAfter() * 1000L);
                }
                mBindDid = checkBindBean.getBindDid();
                if (checkBindBean.getRet() == 1) {
                    runOnUiThread(() -> {
                        if (OEMUtils.getOemUtils().isOpenRoom()) {
                            sortRoom(true, REQUEST_CODE_SELECT_ROOM);
                        } else {
                            bindSuccess();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setListener() {
        mFeedBack.setOnClickListener(this);
        mBindWithWifiCode.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        mCanUseBtn.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                handleBindSuccess();
            }
        });
    }

    private void handleBindSuccess() {
        // Three cases. The success tag opens the device. A step-5 failure that is still connecting
        // re-adds the device. Any other case stops binding and leaves for another page.
        String tag = (String) mCanUseBtn.getTag();
        if (getString(R.string.bind_result_success_btn).equals(tag)) {
            // Local TCP devices skip the network and name checks and open the local device page
            // directly.
            if (ILLinkType.LOCAL_TCP.equals(mLinkType)) {
                startLocalDevicePlugin();
                return;
            }
            if (!NetWorkUtils.isNetWorkAvailable()) {
                ToastUtil.showMessage(activity(), R.string.comm_network_error_retry);
                return;
            }
            String inputDeviceName = mDeviceNameInput.getEditText().getText().toString().trim();
            // The trimmed name is rejected when it is empty or when RegexUtils.matcherText matches
            // it.
            if (TextUtils.isEmpty(inputDeviceName) || RegexUtils.matcherText(inputDeviceName)) {
                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                return;
            }
            goToDevicePlugin(inputDeviceName);
        } else if (isConnecting && failedStep == BIND_STEP_DEVICE_BINDING && bindDevice != null) {
            bindDevice();
            count++;
            onlineCount = 0;
            if (mBindTagetDeviceInfo != null) {
                bindDevice.setHomeId(mBindTagetDeviceInfo.getHomeId());
            }
            ILBindCenter.getDefault().addDevice(bindDevice);
            mCanUseBtn.setVisibility(View.GONE);
            findViewById(R.id.title_bar_return).setVisibility(View.GONE);
            // ValueAnimator.start() runs the progress again from 0, after bindFail(int) had only
            // paused it.
            objectAnimator.start();
        } else {
            Ilog.i(TAG, " bind_success_use else# ");
            // BLE links reopen binding, on this page when no Wi-Fi was given or on the Wi-Fi
            // config page otherwise. Other links clear the bind activity stack except
            // AlAddDeviceActivity and open the fast-link home page.
            IndependentHelper.getCommLink().stopBindDevice();
            if (mLinkType == ILLinkType.BLE_1 || mLinkType == ILLinkType.BLE_2) {
                Intent intent = mWifiInfo == null
                        ? createIntent(activity(), mBindTagetDeviceInfo)
                        : CommConfigWifiActivity.createIntent(activity(), mBindTagetDeviceInfo, true);
                startActivity(intent);
            } else {
                ActivityManager.getInstance().removeWithoutTarget("activity_stack_bind", AlAddDeviceActivity.class);
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity(), mBindTagetDeviceInfo);
            }

            finish();
        }
    }

    private void startLocalDevicePlugin() {
        // Opens the RN launcher page for the local device. A new non-empty name that differs from
        // the current one is saved to the local pool first, and the device is marked online before
        // launch.
        if (mBindTagetDeviceInfo == null) {
            return;
        }
        Bundle extraProps = new Bundle();
        Bundle launchOptions = new Bundle();
        launchOptions.putString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG, "ClickMode");
        launchOptions.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, "launcher");
        launchOptions.putBundle(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA, extraProps);

        Log.d(TAG, "startLocalDevicePlugin mBindTagetDeviceInfo: " + mBindTagetDeviceInfo);
        String inputDeviceName = mDeviceNameInput.getEditText().getText().toString().trim();
        if (!TextUtils.isEmpty(inputDeviceName)) {
            if (!TextUtils.equals(inputDeviceName, mBindTagetDeviceInfo.getNickName())) {
                mBindTagetDeviceInfo.setNickName(inputDeviceName);
                ILLocalDevicePool.getInstance().updateDeviceToLocal(mBindTagetDeviceInfo);
            }
        }
        mBindTagetDeviceInfo.isOnline = true;
        ILRnKit.startReactDevicePage(this, mBindTagetDeviceInfo, launchOptions);
        finish();
    }


    private void goToDevicePlugin(String inputDeviceName) {
        // An unchanged name skips renaming. A rename failure still opens the device page, and
        // error code 30000 also shows the illegal-name toast.
        Ilog.i(TAG, " goToDevicePlugin called. inputDeviceName: " + inputDeviceName + " BindDid: " + mBindDid);
        showXqProgressDialog();

        if (TextUtils.equals(inputDeviceName, mBindTagetDeviceInfo.getNickName())) {
            startDevicePage();
            return;
        }
        IndependentHelper.getCommDeviceManager().renameDevice(mBindDid, inputDeviceName, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                if (e.getCode() == 30000) {
                    ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                }
                cancelXqProgressDialog();
                startDevicePage();
            }

            @Override
            public void onSuccess(String s) {
                cancelXqProgressDialog();
                startDevicePage();
            }
        });
    }

    /**
     * Show loading
     */
    private void showXqProgressDialog() {
        // Replaces any dialog already shown. It is not cancelable, so the user waits for the
        // device page to load.
        if (!isValid()) {
            return;
        }
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(getString(R.string.wait_text));
        mXQProgressDialog.show();
    }

    /**
     * Cancel loading
     */
    private void cancelXqProgressDialog() {
        // Validity is checked both before posting and again on the UI thread, since the activity
        // can end in between.
        if (!isValid()) {
            return;
        }
        runOnUiThread(() -> {
            if (!isValid()) {
                return;
            }
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        });
    }

    private void startDevicePage() {
        // Reloads the device list first so that the main activity can find mBindDid, then opens it
        // with the enter-device action. On failure it shows the retry toast with the error info.
        IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.comm_network_error_retry) + "(" + e.getInfo() + ")");
            }

            @Override
            public void onSuccess(List<DeviceInfo> deviceInfos) {
                cancelXqProgressDialog();
                Ilog.i(TAG, "queryDevice onSuccess: dev " + IndependentHelper.getCommDeviceManager().getDev(mBindDid).toString());
                Intent startIntent = new Intent(activity(), ImiHomeMainActivity.class);
                startIntent.setAction("start_enter_device_id");
                startIntent.putExtra("key_device_did", mBindDid);
                startActivity(startIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, activity());
        } else if (id == R.id.title_bar_feed_back) {
            // Feedback type 2 with the device-bind location and the device name, sent through the
            // router to the feedback page.
            Bundle feedbackData = BundlePool.obtain();
            feedbackData.putInt("INTENT_KEY_FEEDBACK_TYPE", 2);
            feedbackData.putString("INTENT_KEY_FEEDBACK_LOCATION", getResources().getString(R.string.imi_feedback_device_bind));
            feedbackData.putString("INTENT_KEY_FEEDBACK_DEVICE_NAME", mBindTagetDeviceInfo.getName());
            Router.getInstance().toUrl(activity(), "link://feedback/pages/Feedback", feedbackData);
        } else if (id == R.id.bind_with_wifi_code) {
            // Opens Wi-Fi config again with the QR link type, as the fallback offered on the
            // failure panel.
            startActivity(CommConfigWifiActivity.createIntent(activity(), mBindTagetDeviceInfo, false, ILLinkType.QR.info()));
        }
    }

    /**
     * Marks the failed bind step and offers a retry
     */
    private void bindFail(int step) {
        // For step 5, icons 0 to 4 are finished, icon 5 shows the error and all stop spinning. The
        // animator is only paused and isConnecting stays true, which lets the retry branch of
        // handleBindSuccess run.
        for (int i = 0; i < loadingIcons.size(); i++) {
            if (i < step) {
                loadingIcons.get(i).setImageResource(R.drawable.finish_icon_blue);
            } else if (i == step) {
                loadingIcons.get(i).setImageResource(R.drawable.imi_app_bind_error);
            } else {
                loadingIcons.get(i).setImageResource(R.drawable.ellipse_progress);
            }
            stopLoadRotateAnimation(loadingIcons.get(i));
        }
        mCanUseBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.title_bar_return).setVisibility(View.VISIBLE);
        mCanUseBtn.setText(R.string.binding_device_retry);
        mCanUseBtn.setTag(getString(R.string.binding_device_retry));
        objectAnimator.pause();
        failedStep = step;
    }


    /**
     * -1 until bindFail(int) records a failed step; the retry branch checks it for
     * BIND_STEP_DEVICE_BINDING.
     */
    private int failedStep = -1;

    /**
     * Waits until the bound device reports online, then finishes binding
     */
    private void deviceOnline(String iotId, ILBindError e, DeviceInfo deviceInfo) {
        // An offline or missing device is checked again every 2 s. After 20 tries, about 40 s plus
        // query time, the add fails and the device is removed. Once online, PA confirms through
        // the parent device id, WN goes straight to setup, and other links confirm through the
        // iotId.
        DeviceInfo dev = IndependentHelper.getCommDeviceManager().getDev(iotId);
        if (onlineCount >= 20) {
            doAddDeviceFail(dev, e, true);
            return;
        }
        if (dev == null || !dev.isOnline) {
            mHandler.postDelayed(() -> {
                onlineCount++;
                checkDeviceIsOnLine(iotId, deviceInfo);
            }, 2000);
        } else {
            if (mLinkType == ILLinkType.PA) {
                sendMsgBindSuccess(mBindTagetDeviceInfo.getPrentDevID(), deviceInfo);
            } else if (mLinkType == ILLinkType.WN) {
                doAddDeviceSuccess(iotId);
            } else {
                sendMsgBindSuccess(iotId, deviceInfo);
            }
        }
    }

    private void checkDeviceIsOnLine(String iotId, DeviceInfo deviceInfo) {
        // Both a failed and a successful list query continue into deviceOnline. A failed query's
        // code and info are kept as the error shown if the retry limit is reached.
        IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper
                .getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                ILBindError exception = new ILBindError(ILBindError.ERROR_CHECK_ONLINE, e.getCode(), e.getInfo());
                deviceOnline(iotId, exception, deviceInfo);
            }

            @Override
            public void onSuccess(List<DeviceInfo> deviceInfos) {
                Ilog.d(TAG, "checkDeviceIsOnLine: " + deviceInfos.toString());
                ILBindError exception = new ILBindError(ILBindError.ERROR_CHECK_ONLINE, "");
                deviceOnline(iotId, exception, deviceInfo);
            }
        });
    }

    /**
     * Binding Failure Online Ui
     */
    private void bindFail(@NonNull ILBindError bindException) {
        // Routes every error-based failure through the layout lookup, which picks the server
        // layout or the plain panel.
        getBindErrorText(bindException);
    }

    private void bindFail() {
        // Timeout failure with an empty message. It is raised by the countdown's completion and by
        // a failed bind-key check.
        ILBindError bindException = new ILBindError(ILBindError.ERROR_BIND_TIMEOUT, "");
        bindFail(bindException);
    }

    /**
     * error code update
     */
    private void failUIShow(ILBindError bindException) {
        // Builds the plain failure panel. WN, WN_QR and LOCAL_TCP get their own tip; an errMsg
        // replaces the tip unless the error is an ILBindErrorShowUI, and the formatted error code
        // is always appended. The panel also stops the animator, the countdown and binding.
        Ilog.e(TAG, "bindFail()# bindException " + bindException.toString());
        mFeedBack.setVisibility(View.VISIBLE);
        findViewById(R.id.title_bar_return).setVisibility(View.VISIBLE);
        if (mLinkType == ILLinkType.WN) {
            mBindFailTips.setText(R.string.bind_net_cable_fail_tip);
        } else if (mLinkType == ILLinkType.WN_QR) {
            mBindFailTips.setText(R.string.imi_wnqr_bind_fail);
        } else if (mLinkType == ILLinkType.LOCAL_TCP) {
            mBindFailTips.setText(R.string.imi_local_bind_fail);
        }
        if (!TextUtils.isEmpty(bindException.errMsg) && !(bindException instanceof ILBindErrorShowUI)) {
            mBindFailTips.setText(bindException.errMsg);
        }
        String errText = mBindFailTips.getText().toString();
        errText = errText.concat(String.format(Locale.getDefault(), "%1$s", BindFailUIHelper.getBindErrorCode(bindException.code, bindException.subCode)));
        mBindFailTips.setText(errText);
        mBindFailTips.setVisibility(View.VISIBLE);
        mDeviceNameInput.setVisibility(View.GONE);
        mStateText.setText(R.string.binding_device_fail);
        isConnecting = false;
        mRootBinding.setVisibility(View.GONE);
        mRootBindState.setVisibility(View.VISIBLE);
        mStateIcon.setVisibility(View.VISIBLE);
        mStateIcon.setImageResource(R.drawable.icon_device_bind_fail);
        stopLoadRotateAnimation(mLoadingView);
        stopLoadRotateAnimation(mLoadingBindView);
        // The QR fallback button shows only when the model supports QR and the current link is
        // neither QR nor LOCAL_TCP.
        if (1 == mModelInfosBean.getIsSupportQrCode() && mLinkType != ILLinkType.QR && mLinkType != ILLinkType.LOCAL_TCP) {
            mBindWithWifiCode.setVisibility(View.VISIBLE);
        } else {
            mBindWithWifiCode.setVisibility(View.GONE);
        }
        mCanUseBtn.setVisibility(View.VISIBLE);
        mCanUseBtn.setText(R.string.binding_device_retry);
        mCanUseBtn.setTag(getString(R.string.binding_device_retry));
        if (objectAnimator != null) {
            objectAnimator.removeListener(animatorListenerAdapter);
            objectAnimator.cancel();
        }
        if (countdownDisposable != null) countdownDisposable.dispose();
        mBindStateText.setText(R.string.binding_device_fail);
        mBindLoadText.setText(R.string.bind_result_connecting_timeout);
        IndependentHelper.getCommLink().stopBindDevice();
        Ilog.i(TAG, "   bindFail stopBindDevice()#");
    }


    private void cancelOpenBleDialog() {
        if (mBleEnableShow != null) {
            mBleEnableShow.dismiss();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        isFromRN = intent.getBooleanExtra(IntentConstant.INTENT_KEY_FROM_RN, false);
        mBindKey = intent.getStringExtra("key_bind_key");
        mWifiInfo = (WifiInfo) intent.getSerializableExtra("intent_key_wifi_info");
        mBindTagetDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        // 根据对应类型进行判断
        mModelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(mBindTagetDeviceInfo.getModel());
        mLinkType = mModelInfosBean.getCurLinkType();

        ILLinkType serializableExtra = (ILLinkType) intent.getSerializableExtra(IntentConstant.INTENT_KEY_LINK_TYPE);
        if (serializableExtra != null) {
            mLinkType = serializableExtra;
        }
        if (isFromRN && mLinkType == ILLinkType.BLE_1) {
            mLinkType = ILLinkType.BLE_2;
        }
        Log.d(TAG, "handleIntent mDeviceInfo : " + mLinkType);
    }

    @Override
    public void onBackPressed() {
        if (isConnecting) {
            doCancelConnect();
        } else {
            super.onBackPressed();
        }
    }

    private void doCancelConnect() {
        // Confirming stops binding and closes the screen; declining only closes the dialog and
        // leaves binding running.
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.bind_result_cancel));
        builder.setMessage(R.string.bind_result_cancel_message);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            Ilog.i(TAG, " doCancelConnect onClick stopBindDevice()#");
            IndependentHelper.getCommLink().stopBindDevice();
            dialog.dismiss();
            finish();
        });
        builder.show();
    }


    @SuppressLint("StringFormatInvalid")
    private void doSettingAP() {
        Ilog.i(TAG, " doSettingAP ");
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(getImiApTips());
        dialog.setPositiveButton(R.string.open_setting);
        dialog.setCancelable(false);
        dialog.setCancelButtonColor(Color.rgb(73, 110, 224));
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {
                finish();
            }

            @Override
            public void onClickOk(View v) {
                WifiHelper.startWIFISettingPage(activity());
            }
        });
    }

    private void doSettingOpenBle() {
        // Stored in mBleEnableShow so that a later BLE_ENABLED state can dismiss it. Cancel clears
        // the field and closes the screen, and OK opens Bluetooth settings.
        mBleEnableShow = ImiDialog.show(activity());
        mBleEnableShow.setTitleText(R.string.imi_check_ble_is_open);
        mBleEnableShow.setPositiveButton(R.string.open_setting);
        mBleEnableShow.setCancelable(false);
        mBleEnableShow.setCancelButtonColor(Color.rgb(73, 110, 224));
        mBleEnableShow.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {
                mBleEnableShow = null;
                finish();
            }

            @Override
            public void onClickOk(View v) {
                BleManager.getInstance().startBleSettingPage(activity());
            }
        });
    }

    private void doSettingOpenWifi() {
        ToastUtil.showLongToast(activity(), R.string.comm_config_wifi_ssid_hint1);
    }

    /**
     * Shows the failure and tells the PA parent device, if any. It then removes the device from
     * the account only when isRemoveDevice is true; the removal result is only logged.
     */
    private void doAddDeviceFail(DeviceInfo deviceInfo, ILBindError exception, boolean isRemoveDevice) {
        Ilog.i(TAG, " doAddDeviceFail   bindException  = " + exception.toString() + " mLinkType " + mLinkType);
        bindFail(exception);
        sendMsgBindFail(mBindTagetDeviceInfo.getPrentDevID(), deviceInfo);
        if (!isRemoveDevice) return;
        IndependentHelper.getCommDeviceManager().removeDevice(deviceInfo, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "  doAddDeviceFail  onFailed error " + e.toString());
            }

            @Override
            public void onSuccess(String iotId) {
                Ilog.i(TAG, "  doAddDeviceFail  removeDevice success " + iotId);
            }
        });
    }


    /**
     * Runs any extra setup steps from BindSetupBusiness and adds their views to the binding area.
     * Setup failure removes the device with code 1111. Setup success applies the device settings,
     * records the id and goes to room selection or straight to success.
     */
    private void doAddDeviceSuccess(String deviceId) {
        Ilog.i(TAG, " doAddDeviceSuccess  " + deviceId);

        String deviceMode = mBindTagetDeviceInfo.getModel();
        for (View bindSetupView : mBindDeviceCompat.bindSetupBusiness(activity(), deviceId, deviceMode, new BindSetupBusiness.IBindSetupListener() {
            @Override
            public boolean onFail(int code, String msg) {
                Log.d(TAG, "doAddDeviceSuccess onFail: " + msg);
                DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(deviceId);
                // Code 1111 makes getBindErrorText skip the server layout, so the region tip
                // passed here is shown as the message.
                doAddDeviceFail(deviceInfo, new ILBindError(1111, getResources().getString(R.string.lock_region_tips)), true);
                return false;
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "doAddDeviceSuccess onSuccess: ");
                DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(deviceId);
                new ALSettingBusiness(BindResultActivity.this, deviceInfo).handleDeviceProperty();
                mBindTagetDeviceInfo.setDeviceId(deviceId);
                mBindDid = deviceId;
                if (OEMUtils.getOemUtils().isOpenRoom()) {
                    sortRoom(true, REQUEST_CODE_SELECT_ROOM);
                } else {
                    bindSuccess();
                }
            }
        })) {
            mRootBinding.addView(bindSetupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Confirms the bind to the given device. A failed confirmation is fatal only for PA links,
     * which fail and remove the device; other links go on to setup anyway.
     */
    private void sendMsgBindSuccess(String sendDevId, DeviceInfo deviceInfo) {
        if (mLinkType == ILLinkType.WN) {
            Ilog.e(TAG, "sendMsgBindSuccess api 调用错误,网关设备无需调用此api ");
        }
        mBindDeviceCompat.sendMsgBindSuccess(sendDevId, deviceInfo, new BindDeviceCompat.IBindStateCallback() {
            @Override
            public void onBindSuccess(Object data) {
                Ilog.i(TAG, "  sendMsgBindSuccess onBindSuccess  sendDevID: " + sendDevId + " data " + data);
                doAddDeviceSuccess(deviceInfo.getDeviceId());

            }

            @Override
            public void onBindFail(String errorInfo) {
                Ilog.e(TAG, "sendMsgBindSuccess   onBindFail  errorInfo: " + errorInfo + " sendDevID " + sendDevId);
                ILBindError exception = new ILBindError(1111, "");
                if (mLinkType == ILLinkType.PA) {
                    doAddDeviceFail(deviceInfo, exception, true);
                } else {
                    doAddDeviceSuccess(deviceInfo.getDeviceId());
                }
            }
        });
    }

    /**
     * Only PA links with a non-empty parent device id send the failure notice; other cases log and
     * return.
     */
    private void sendMsgBindFail(String sendDevId, DeviceInfo deviceInfo) {
        if (mLinkType == ILLinkType.WN) {
            Ilog.e(TAG, "api 调用错误,网关设备无需调用此api ");
        }
        if (mLinkType != ILLinkType.PA) {
            Ilog.e(TAG, "api 调用错误, mLinkType " + mLinkType.info());
            return;
        }
        if (TextUtils.isEmpty(mBindTagetDeviceInfo.getPrentDevID())) {
            Ilog.e(TAG, " prentDevID null ");
            return;
        }
        mBindDeviceCompat.sendMsgBindFail(sendDevId, deviceInfo, new BindDeviceCompat.IBindStateCallback() {
            @Override
            public void onBindSuccess(Object data) {
                Ilog.i(TAG, " sendMsgBindFail    DeviceId: " + deviceInfo.getDeviceId() + " data " + data);

            }

            @Override
            public void onBindFail(String errorInfo) {
                Ilog.i(TAG, "  onBindFail  errorInfo: " + errorInfo + " sendDevID " + sendDevId);
            }
        });
    }

    private void getBindErrorText() {
        // Prefetches the "BindError" layout for the model's product key and current link type into
        // textsMap. A failure sets isQueryBindLayoutFailed so that later failures do not query
        // again.
        ArrayList<String> errorText = new ArrayList<>();
        errorText.add("BindError");
        IMIServerConfigApi.getInstance().queryBindLayoutV2(mModelInfosBean.getProductKey(), errorText, mModelInfosBean.getCurLinkType().info(), new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
            @Override
            public void onSuccess(Map<String, List<QueryLayoutPageResult>> map) {
                textsMap = map;
            }

            @Override
            public void onFailed(int code, String msg) {
                isQueryBindLayoutFailed = true;
            }
        });

    }

    private void getBindErrorText(ILBindError bindException) {
        // Code 1111 and a failed prefetch both take the plain panel. An empty cache queries again
        // and uses that result, or the plain panel on error; otherwise the cached layout is used.
        if (1111 == bindException.code || isQueryBindLayoutFailed) {
            failUIShow(bindException);
            return;
        }
        Ilog.d(TAG, "getBindErrorText bindError:" + bindException);
        if (ILCheckUtils.isEmpty(textsMap)) {
            IMIServerConfigApi.getInstance().queryBindLayoutV2(mModelInfosBean.getProductKey(), bindErrorTypes, mModelInfosBean.getCurLinkType().info(), new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
                @Override
                public void onSuccess(Map<String, List<QueryLayoutPageResult>> map) {
                    Log.i(TAG, "onSuccess: " + map);
                    failUIShow(map, bindException);
                }

                @Override
                public void onFailed(int code, String msg) {
                    failUIShow(bindException);
                }
            });
        } else {
            failUIShow(textsMap, bindException);
        }
    }

    private void failUIShow(Map<String, List<QueryLayoutPageResult>> map, ILBindError bindException) {
        // Uses the first "BindError" result's page layout. No result, or a LOCAL_TCP link, falls
        // back to the plain panel.
        List<QueryLayoutPageResult> list = map.get(bindErrorTypes.get(0));
        if (ILCheckUtils.isEmpty(list) || mLinkType == ILLinkType.LOCAL_TCP) {
            failUIShow(bindException);
        } else {
            List<QueryLayoutPageResult.PageLayoutBean> pageLayout = list.get(0).getPageLayout();
            for (int i = 0; i < pageLayout.size(); i++) {
                QueryLayoutPageResult.PageLayoutBean pageLayoutBean = pageLayout.get(i);
                if (pageLayoutBean == null) {
                    continue;
                }
                String content = pageLayoutBean.getContent();
                // Elements of type text, des and img change the screen; the other listed types
                // leave it as is.
                switch (pageLayoutBean.getElementType()) {
                    case "text":
                        mStateText.setText(TextUtils.isEmpty(content) ? getString(R.string.binding_device_fail) : content);
                        break;
                    case "des":
                        // For des, the content is read as HTML with the error code appended, and
                        // LinkMovementMethod makes any links in it clickable.
                        String errText = String.format(Locale.getDefault(), "%1$s", BindFailUIHelper.getBindErrorCode(bindException.code, bindException.subCode));
                        if (TextUtils.isEmpty(content)) {
                            mBindFailTips.setText(errText);
                        } else {
                            Spanned htmlText = Html.fromHtml(content.concat(errText));
                            mBindFailTips.setText(htmlText);
                        }
                        mBindFailTips.setMovementMethod(LinkMovementMethod.getInstance());
                        mBindFailTips.setVisibility(View.VISIBLE);
                        break;
                    case "img":
                        mStateIcon.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(content)) {
                            mStateIcon.setImageResource(R.drawable.icon_device_bind_fail);
                        } else {
                            ImageUtils.getInstance().display(mStateIcon, content);
                        }
                        break;
                    case "link":

                        break;
                    case "check":

                        break;
                    case "button":

                        break;
                    case "button1":

                        break;
                    case "button2":

                        break;
                }
            }
            // After the elements are applied, the screen switches to the failure panel. Spinners,
            // the animator, the countdown and binding are stopped, and the main button becomes
            // retry.
            mDeviceNameInput.setVisibility(View.GONE);
            isConnecting = false;
            mRootBinding.setVisibility(View.GONE);
            mRootBindState.setVisibility(View.VISIBLE);
            mFeedBack.setVisibility(View.VISIBLE);
            stopLoadRotateAnimation(mLoadingView);
            stopLoadRotateAnimation(mLoadingBindView);
            if (1 == mModelInfosBean.getIsSupportQrCode()
                    && mLinkType != ILLinkType.QR
                    && mLinkType != ILLinkType.LOCAL_TCP) {
                mBindWithWifiCode.setVisibility(View.VISIBLE);
            } else {
                mBindWithWifiCode.setVisibility(View.GONE);
            }
            mCanUseBtn.setVisibility(View.VISIBLE);
            mCanUseBtn.setText(R.string.binding_device_retry);
            mCanUseBtn.setTag(getString(R.string.binding_device_retry));
            if (objectAnimator != null) {
                objectAnimator.removeListener(animatorListenerAdapter);
                objectAnimator.cancel();
            }
            if (countdownDisposable != null) countdownDisposable.dispose();
            IndependentHelper.getCommLink().stopBindDevice();
            Ilog.i(TAG, "   bindFail stopBindDevice()#");
        }
    }

    private String getImiApTips() {
        // Builds the hotspot name to show. A 12-character address keeps its last 6 characters, so
        // model "m1" with "AABBCCDDEEFF" gives "imi_m1_DDEEFF", and missing parts become "xxxx".
        // PA uses the raw address without those rules.
        String deviceModel = mBindTagetDeviceInfo.getModel();
        String deviceAddress = mBindTagetDeviceInfo.getAddress();
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = "xxxx";
        }
        if (TextUtils.isEmpty(deviceAddress)) {
            deviceAddress = "xxxx";
        }
        if (deviceAddress.length() == 12) {
            deviceAddress = deviceAddress.substring(6);
        }
        if (mLinkType == ILLinkType.PA) {
            return getResources().getString(R.string.choose_wifi_tip, "imi_" + mBindTagetDeviceInfo.getAddress());
        } else {
            return getResources().getString(R.string.choose_wifi_tip, "imi_" + deviceModel + "_" + deviceAddress);
        }
    }

    public void sortRoom(boolean useRn, int requestCode) {
        // Passes useRn to setAli on the target, then opens the room picker for a result under the
        // given request code.
        mBindTagetDeviceInfo.setAli(useRn);
        Bundle data = new Bundle();
        data.putParcelable("key_device_deviceinfo", mBindTagetDeviceInfo);
        Router.getInstance().toUrlForResult(activity(), "link://room/pages/toSelectRoom", requestCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_ROOM) {
            bindSuccess();
        } else if (requestCode == REQUEST_CODE_SELECT_ROOM_BLE_FAILED) {
            String errorInfoText = mErrorInfoText.concat("\n" + getResources().getString(R.string.door_system_not_bind_tips));
            startActivity(BleDeviceBindResultActivity.createIntent(activity(), 1001, 0, errorInfoText, mBindTagetDeviceInfo, errorInfoText, isFromRN));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        Ilog.i(TAG, "  onDestroy stopBindDevice()#");
        if (objectAnimator != null) {
            objectAnimator.removeListener(animatorListenerAdapter);
            objectAnimator.cancel();
        }
        if (countdownDisposable != null) countdownDisposable.dispose();
        dismissApSelectDialog();
        ILIotKit.getBindCenter().stop();
        super.onDestroy();
    }

    private void dismissApSelectDialog() {
        // Dismisses only a sheet that exists and is still showing, so calling it repeatedly is
        // harmless.
        if (mApSheetDialog != null && mApSheetDialog.isShowing()) {
            mApSheetDialog.dismiss();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
