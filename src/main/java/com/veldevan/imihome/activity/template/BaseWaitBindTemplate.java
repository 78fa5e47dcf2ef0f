/*
 * Drives one step of a server-defined device binding wizard. Each instance reads a model bean,
 * device info, step number and link-mode index from its Intent, requests page layouts for all of
 * the model's link types, and fills a fixed set of views from the page whose step number matches.
 * handleIntent sets the state that reqLayoutInfo, drawTemplateUIData and drawTemplateUI then read.
 * The fetched map is cached, so switching link mode redraws without a new request. Buttons route
 * through toNextPage, which either starts this same activity for the next step or hands off to
 * scan, BLE, Wi-Fi config, gateway or result screens. Side paths preload FAQ layouts and images,
 * download a script bundle for local connection, and require location services to be on at every
 * resume.
 */
package com.veldevan.imihome.activity.template;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.GpsUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILToastUtil;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.imifeedbackmodule.IMICommFaqActivity;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.BleDeviceListActivityV2;
import com.veldevan.imihome.activity.link.BottomFaqActivity;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.imihome.activity.link.GateWayChooseActivity;
import com.veldevan.imihome.activity.link.bindsuccess.BindAndUseActivity;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.LinkTypeUtils;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.veldevan.rn.core.updatekit.utils.RNUpdate;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.callback.AnimatePageCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zalritec.core.IScanPlugin;

public class BaseWaitBindTemplate extends BaseImiActivity implements View.OnClickListener {

    /**
     * Log tag shared by the scan callback, the request callbacks and the bundle listeners.
     */
    static final String TAG = BaseWaitBindTemplate.class.getSimpleName();
    /**
     * Intent extra keys read in handleIntent and written by the six-argument createIntent; the
     * step and link-mode values are carried forward when the wizard starts its next page.
     */
    public static final String KEY_WORK_TYPE_SORT = "key_WorkTypeSort_index";
    public static final String KEY_LINK_MODE_INDEX = "key_link_mode_index";
    public static final String KEY_ELEMENT_ACTION = "key_element_action";

    /**
     * Wraps the layout root registered in initData; the layout requests switch it between the
     * animated loading page, the error page and the real content.
     */
    LoadService mLoadService;
    /**
     * Holds the three state pages the wrapper can show; this code only ever shows
     * AnimatePageCallback and ErrorCallback.
     */
    private LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimatePageCallback())
            .addCallback(new ErrorCallback()).build();

    private TextView mBindTitle;
    private TextView mBindSubTitle;
    private ImageView mBindDevIcon;
    private TextView mBindLink;
    private CheckBox mBindCheckBok1;
    private Button mBindButton1;
    private Button mBindButton2;
    private TextView mTvLocalDevConnect;

    /**
     * The seven template views that drawTemplateUI hides before each redraw; the local-connect
     * link is kept out of this list so that only the device flag controls it.
     */
    private final List<View> mTemplateViewList = new ArrayList<>();

    private ILModels.ModelInfosBean modelInfosBean;
    /**
     * Server link-type names taken from the model bean, in the order the mode switch cycles
     * through them; they are also the keys of mBindPageLayoutMap.
     */
    private List<String> mLinkTypeArray; // 绑定类型
    /**
     * Counts from 1 and is matched against each page's workTypeSort, not against its position in
     * the list.
     */
    private int mWorkTypeSort = 1;  //当前步骤
    /**
     * Kept within mLinkTypeArray by changeBindMode, which wraps it modulo the list size.
     */
    private int mLinkModeIndex = 0; //连接方式下标
    private TextView tvBindModeChange;
    /**
     * Last successful layout response keyed by link type; it is null until the first request
     * succeeds.
     */
    private Map<String, List<QueryLayoutPageResult>> mBindPageLayoutMap;
    /**
     * True when the current link type has more pages than the current step number; the next
     * actions in toNextPage depend on it.
     */
    private boolean mExistNextPage;
    /**
     * Action string of the button that opened this step; drawTemplateUI uses it to rewrite the
     * numbers in the description.
     */
    private String mElementAction;

    private DeviceInfo mDeviceInfo;
    private XQProgressDialog mXQProgressDialog;
    /**
     * Last percentage logged by the bundle download listener, used to skip small changes.
     */
    private int mPercent;

    /**
     * Scan result handler: turns a scanned link into a DeviceInfo and hands it to the bind-and-use
     * page.
     */
    private final AddDeviceScanPlugin mAddDeviceScanPlugin = new AddDeviceScanPlugin(new IScanPlugin() {
        /**
         * codeContent: 扫码得到的链接，包含 pk、dn、token 等参数
         */
        @Override
        public void dealCode(Context context, String codeContent) {
            // getQueryParameter returns null for an absent parameter, and that field then stays
            // null; dn fills both the display name and the device name.
            Uri uri = Uri.parse(codeContent);

            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.mModel = uri.getQueryParameter("pk");
            deviceInfo.name = uri.getQueryParameter("dn");
            deviceInfo.mDeviceName = uri.getQueryParameter("dn");
            deviceInfo.token = uri.getQueryParameter("token");
            Log.d(TAG, "IScanPlugin dealCode "
                    + " mModel : " + deviceInfo.getModel()
                    + "-  name --  " + deviceInfo.name
                    + "--- token --" + deviceInfo.token);

            //跳转到连接绑定页面
            startActivity(BindAndUseActivity.createIntent(activity(), deviceInfo));
            finish();
        }

        @Override
        public boolean executePlugin(Context context, String codeContent) {
            // Logs the scanned text and returns false without acting on it.
            Log.d(TAG, "IScanPlugin executePlugin  s : " + codeContent);
            return false;
        }
    }, "AddDeviceScanPlugin");

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        // Both parcelables are required, because later methods dereference them without a check;
        // if either is missing the activity ends here.
        modelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        // When these extras are absent the defaults select the first step and the first link type.
        mWorkTypeSort = intent.getIntExtra(KEY_WORK_TYPE_SORT, 1);
        mLinkModeIndex = intent.getIntExtra(KEY_LINK_MODE_INDEX, 0);
        mElementAction = intent.getStringExtra(KEY_ELEMENT_ACTION);
        String mac = intent.getStringExtra("mac");
        if (modelInfosBean == null || mDeviceInfo == null) {
            Log.d(TAG, "handleIntent: " + modelInfosBean + " " + mDeviceInfo);
            finish();
            return;
        }

        // An optional mac extra overrides the address on the received device info.
        if (!TextUtils.isEmpty(mac)) {
            mDeviceInfo.setAddress(mac);
        }
        Ilog.i(TAG, " mDeviceInfo " + mDeviceInfo.toString());
        // reqLayoutInfo requests a layout for each of these link types and does nothing if the
        // list is empty.
        mLinkTypeArray = modelInfosBean.getConnectMethodArray();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wait_bind_template;
    }

    @Override
    public void initData() {
        // Wrapping the root lets the error page's reload re-run the same layout request.
        mLoadService = mLoadSir.register(findView(R.id.bind_template_root), new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                reqLayoutInfo();
            }
        });
        reqLayoutInfo();
    }

    @Override
    public void initView() {
        mBindTitle = (TextView) findView(R.id.tv_wait_bind_title);
        mBindSubTitle = (TextView) findView(R.id.tv_wait_bind_subTitle);
        mBindDevIcon = (ImageView) findView(R.id.iv_wait_bind_dev_icon);
        mBindLink = (TextView) findView(R.id.iv_wait_bind_link_1);
        mBindCheckBok1 = (CheckBox) findView(R.id.cb_wait_bind_bottom_1);
        mBindButton1 = (Button) findView(R.id.btn_wait_bind_bottom_1);
        mBindButton2 = (Button) findView(R.id.btn_wait_bind_bottom_2);
        mTvLocalDevConnect = (TextView) findView(R.id.tv_local_dev_connect);
        // Underlines the local-connect text so it reads as a link; drawTemplateUI sets its
        // visibility.
        mTvLocalDevConnect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The order of this list does not matter: drawTemplateUI matches layout elements by their
        // type, not by position.
        mTemplateViewList.add(mBindTitle);
        mTemplateViewList.add(mBindSubTitle);
        mTemplateViewList.add(mBindDevIcon);
        mTemplateViewList.add(mBindLink);
        mTemplateViewList.add(mBindCheckBok1);
        mTemplateViewList.add(mBindButton1);
        mTemplateViewList.add(mBindButton2);


    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        // The local-connect link downloads the device's script bundle first and binds only after
        // the bundle is handled.
        findView(R.id.tv_local_dev_connect).setOnClickListener(v -> preloadRN());
    }

    /**
     * There is no presenter; every request is made directly from this activity.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the location settings screen checks again and
        // prompts again while the provider is still off.
        super.onResume();
        // 检测定位服务是否开启
        checkLocationSetting();
    }

    /**
     * 根据模板填充页面数据
     */
    private void drawTemplateUI(QueryLayoutPageResult mQueryLayoutPageResult) {
        // A null page means no layout had the requested step, and the views keep what they already
        // showed.
        if (mQueryLayoutPageResult == null) {
            return;
        }
        List<QueryLayoutPageResult.PageLayoutBean> pageLayoutBeans = mQueryLayoutPageResult.getPageLayout();

        //隐藏所有元素
        for (int index = 0, size = mTemplateViewList.size(); index < size; index++) {
            // Hides every template view first. The checkbox and the second button collapse with
            // GONE, while the rest keep their space with INVISIBLE, so only elements named by the
            // layout reappear.
            View view = mTemplateViewList.get(index);
            if (view == mBindButton2 || view == mBindCheckBok1) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }

        //为页面元素赋值
        for (int index = 0, size = pageLayoutBeans.size(); index < size; index++) {
            // Each element is matched by its type string. Unknown types are ignored, and a type
            // seen twice overwrites the earlier text and listener.
            QueryLayoutPageResult.PageLayoutBean pageLayoutBean = pageLayoutBeans.get(index);
            String action = pageLayoutBean.getAction();
            final String content = pageLayoutBean.getContent();
            // Empty content hides the target view, but its content and listener are still applied.
            boolean isStrEmptyStr = TextUtils.isEmpty(content) ? true : false;
            switch (pageLayoutBean.getElementType()) {
                case "text":
                    if (isStrEmptyStr) mBindTitle.setVisibility(View.INVISIBLE);
                    else mBindTitle.setVisibility(View.VISIBLE);
                    mBindTitle.setText(content);
                    break;
                case "des":
                    String tempContent = "";
                    //处理描述文案
                    if (!TextUtils.isEmpty(mElementAction) && mElementAction.contains("next_031") && !isStrEmptyStr) {
                        // Example: with an action of next_031_2 and a description of Step 1 of 3,
                        // the last underscore part is 2 and every run of digits is replaced,
                        // giving Step 2 of 2.
                        String[] actions = mElementAction.split("_");
                        String index2 = actions[actions.length - 1];
                        tempContent = content.replaceAll("\\d+", index2);
                    } else {
                        tempContent = content;
                    }
                    if (isStrEmptyStr) mBindSubTitle.setVisibility(View.INVISIBLE);
                    else mBindSubTitle.setVisibility(View.VISIBLE);
                    mBindSubTitle.setText(tempContent);
                    break;
                case "img":
                    if (isStrEmptyStr) mBindDevIcon.setVisibility(View.INVISIBLE);
                    else mBindDevIcon.setVisibility(View.VISIBLE);
                    // The image loader is still called when the content is empty, after the view
                    // has been hidden.
                    ImageUtils.getInstance().display(mBindDevIcon, content);
                    break;
                case "link":
                    if (isStrEmptyStr) mBindLink.setVisibility(View.INVISIBLE);
                    else mBindLink.setVisibility(View.VISIBLE);
                    mBindLink.setText(content);
                    mBindLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    mBindLink.getPaint().setAntiAlias(true);
                    mBindLink.setOnClickListener(v -> {
                        // The action is captured for each element when the page is drawn, so a
                        // redraw after a mode switch rebinds the click.
                        if (TextUtils.isEmpty(action)) {
                            return;
                        }
                        // An action starting with tip loads an FAQ layout for the text after the
                        // first underscore, so tip_X gives X; with no underscore, indexOf returns
                        // -1 and the whole action is passed. Any other action opens the shared FAQ
                        // page with the model id and name.
                        if (action.startsWith("tip")) {
                            reqFAQLayoutInfo(action.substring(action.indexOf("_") + 1));
                        } else {
                            startActivity(IMICommFaqActivity.createIntent(activity(), action, modelInfosBean.getModel(), modelInfosBean.getName()));
                        }
                    });
                    break;
                case "check":
                    if (isStrEmptyStr) mBindCheckBok1.setVisibility(View.GONE);
                    else mBindCheckBok1.setVisibility(View.VISIBLE);
                    mBindCheckBok1.setText(content);
                    // Checking or unchecking changes both button1 and button2.
                    mBindCheckBok1.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        mBindButton1.setEnabled(isChecked);
                        mBindButton2.setEnabled(isChecked);
                    });
                    break;
                case "button":
                // Both button and button1 drive the first button.
                case "button1":
                    if (isStrEmptyStr) mBindButton1.setVisibility(View.INVISIBLE);
                    else {
                        mBindButton1.setVisibility(View.VISIBLE);
                        // When the checkbox is shown, the button starts enabled only if the box is
                        // ticked; when it is hidden, the button is enabled. The hide loop runs
                        // first, so a button element listed before the check element sees the
                        // checkbox hidden and is enabled.
                        mBindButton1.setEnabled(mBindCheckBok1.isChecked());
                        if (mBindCheckBok1.getVisibility() != View.VISIBLE) {
                            mBindButton1.setEnabled(true);
                        }
                    }
                    mBindButton1.setText(content);
                    // Both buttons forward their element's action to toNextPage.
                    mBindButton1.setOnClickListener(v -> toNextPage(action));
                    break;
                case "button2":
                    if (isStrEmptyStr) mBindButton2.setVisibility(View.GONE);
                    else {
                        mBindButton2.setVisibility(View.VISIBLE);
                        mBindButton2.setEnabled(mBindCheckBok1.isChecked());
                        if (mBindCheckBok1.getVisibility() != View.VISIBLE) {
                            mBindButton2.setEnabled(true);
                        }
                    }
                    mBindButton2.setText(content);
                    mBindButton2.setOnClickListener(v -> toNextPage(action));
                    break;
            }
        }

        // 本地连接的设备 显示本地连接按钮
        mTvLocalDevConnect.setVisibility(mDeviceInfo.getIsLocalConnect() ? View.VISIBLE : View.GONE);
    }

    private void drawTemplateUIData(Map<String, List<QueryLayoutPageResult>> map) {
        if (map == null) return;
        // Picks the pages for the selected link type; a missing or empty list leaves the page as
        // it was.
        List<QueryLayoutPageResult> list = map.get(getLinkTypeCloud());
        if (!ILCheckUtils.isEmpty(list)) {
            //通过判断返回的结果长度判断是否还有下一步数据
            mExistNextPage = list.size() - mWorkTypeSort >= 1;
            // Guards against a step beyond the list size; getLayoutPage can still return null if
            // no page carries this step number.
            if (list.size() >= mWorkTypeSort) {
                QueryLayoutPageResult mQueryLayoutPageResult = getLayoutPage(list, mWorkTypeSort);
                drawTemplateUI(mQueryLayoutPageResult);
            }
        }
    }

    /**
     * Linear search by the page's own step number; the first match wins, and null means no page
     * matched.
     */
    private QueryLayoutPageResult getLayoutPage(List<QueryLayoutPageResult> list, int workTypeSort) {
        for (QueryLayoutPageResult mQueryLayoutPageResult : list) {
            if (mQueryLayoutPageResult.getWorkTypeSort() == workTypeSort) {
                return mQueryLayoutPageResult;
            }
        }
        return null;
    }

    private String getLinkTypeCloud() {
        // List.get throws IndexOutOfBoundsException if the index passed in the Intent does not fit
        // the model's link types.
        return mLinkTypeArray.get(mLinkModeIndex);
    }

    /**
     * 请求各绑定方式的模板布局数据
     */
    private void reqLayoutInfo() {
        // With no link types there is nothing to request, and the loading page is never shown.
        if (ILCheckUtils.isEmpty(mLinkTypeArray)) return;
        mLoadService.showCallback(AnimatePageCallback.class);
        // 设置修改绑定方式
        if (mLinkTypeArray.size() > 1 && mWorkTypeSort == 1) {
            // The title-bar text becomes the mode switch only on the first step of a model with
            // several link types; later steps keep the mode passed in their Intent.
            tvBindModeChange = findViewById(R.id.title_bar_text);
            tvBindModeChange.setVisibility(View.VISIBLE);
            tvBindModeChange.setTextColor(ContextCompat.getColor(activity(), R.color.main_color));
            tvBindModeChange.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvBindModeChange.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            setChangeButtonText();
            tvBindModeChange.setOnClickListener(v -> changeBindMode());
        }
        Log.d(TAG, "reqLayoutInfo mList: " + mLinkTypeArray);
        // One request covers every link type, so later mode switches need no network call.
        IMIServerConfigApi.getInstance().queryBindLayout(
                modelInfosBean.getProductKey(), mLinkTypeArray,
                new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Log.e(TAG, "reqLayoutInfo failed :" + errorMsg);
                        mLoadService.showCallback(ErrorCallback.class);
                    }

                    @Override
                    public void onSuccess(final Map<String, List<QueryLayoutPageResult>> layoutMap) {
                        // Drawing touches views, so the map is cached and drawn on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "reqLayoutInfo onSuccess :" + layoutMap.toString());
                                mBindPageLayoutMap = layoutMap;
                                drawTemplateUIData(mBindPageLayoutMap);
                                // The content replaces the loading page even when the current link
                                // type had no usable page.
                                mLoadService.showSuccess();
                            }
                        });
                    }
                });
    }

    private void changeBindMode() {
        // With a single link type there is nothing to switch to.
        if (mLinkTypeArray.size() < 2) {
            Ilog.w(TAG, "Cannot support change bind mode!");
            return;
        }
        Ilog.d(TAG, "change start LinkModeIndex " + mLinkModeIndex + " LinkType " + mLinkTypeArray.get(mLinkModeIndex));
        // Cycles through the link types: with three types, index 2 wraps to 0.
        mLinkModeIndex = (mLinkModeIndex + 1) % mLinkTypeArray.size();
        Ilog.d(TAG, "change end  LinkModeIndex " + mLinkModeIndex + " LinkType " + mLinkTypeArray.get(mLinkModeIndex));
        setChangeButtonText();
        // Redraws from the cached map; before the first success the map is null and nothing
        // changes.
        drawTemplateUIData(mBindPageLayoutMap);
    }

    private void setChangeButtonText() {
        ILLinkType type = getLinkType();
        // The label depends on the current link type: Wi-Fi text for the two WN types, wired text
        // for every other type.
        if (type == ILLinkType.WN || type == ILLinkType.WN_QR) {
            tvBindModeChange.setText(getResources().getString(R.string.imi_bind_by_WIFI));
        } else {
            tvBindModeChange.setText(getResources().getString(R.string.imi_bind_by_wired));
        }
    }

    private ILLinkType getLinkType() {
        String type = getLinkTypeCloud();
        // Two server names map to enum constants with different names. Any other string must equal
        // a constant name exactly, because valueOf throws IllegalArgumentException otherwise.
        if ("IMI_AP_PAIR_BIND".equals(type)) {
            return ILLinkType.AP_PAIR_BIND;
        } else if ("IMI_BLE_PAIR_BIND".equals(type)) {
            return ILLinkType.BLE_1;
        } else {
            return ILLinkType.valueOf(type);
        }
    }

    /**
     * 简单处理页面跳转动作
     */
    private void toNextPage(String action) {
        // An action that matches no branch, or a next action on the last step, does nothing.
        Log.d(TAG, "toNextPage: action " + action);
        // Some finish actions close this step; others keep it open and register it under
        // activity_stack_bind.
        if ("finish_SelectParentDevice".equals(action)) {
            //只有设备的parentDevID为空的时候才进行网关选择页面的流程
            if (TextUtils.isEmpty(mDeviceInfo.getPrentDevID())) {
                // The gateway chooser opens only for devices without a parent id; otherwise the
                // host API opens its BindResult home page.
                startActivity(GateWayChooseActivity.createIntent(activity(), mDeviceInfo));
            } else {
                //进行父类绑定额后，不需要进行任何的操作，直接打开首页即可
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.BindResult, activity(), mDeviceInfo);
            }
            //绑定页面加入栈
            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        } else if ("finish_Bind".equals(action)) {
            // Passes null as the second argument; the link type comes from the current mode.
            startActivity(BindResultActivity.createIntent(activity(), null, getLinkType(), mDeviceInfo));
            finish();
        } else if ("finish_ConfigWIFI".equals(action)) {
            // The boolean tells the Wi-Fi config page whether the current mode is BLE_1.
            startActivity(CommConfigWifiActivity.createIntent(
                    activity(), mDeviceInfo, ILLinkType.BLE_1 == getLinkType()));
            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        } else if ("finish_QR".equals(action)) {
            // Opens the scanner; results arrive in mAddDeviceScanPlugin's dealCode.
            mAddDeviceScanPlugin.toScanPage(activity());
        } else if ("finish_Ble".equals(action)) {
            // Both fine and coarse location must already be granted; this code does not request
            // them and shows only a toast.
            if (ContextCompat.checkSelfPermission(activity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showLongToast(activity(), "no Permission");
                return;
            }
            startActivity(BleDeviceListActivityV2.createIntent(activity(), mDeviceInfo));
            finish();
        } else if (mExistNextPage && "next".equals(action)) {
            // Starts this same activity for the next step with the same link mode, passing the
            // action so the next page can rewrite its description.
            startActivity(createIntent(
                    activity(), modelInfosBean, mDeviceInfo, mWorkTypeSort + 1, mLinkModeIndex, action));
            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        } else if (mExistNextPage && !TextUtils.isEmpty(action) && action.contains("next_031")) {
            // Same as next, but for actions containing next_031, whose last underscore part feeds
            // the description rewrite.
            startActivity(createIntent(
                    activity(), modelInfosBean, mDeviceInfo, mWorkTypeSort + 1, mLinkModeIndex, action));
            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        } else if ("bind_mode_AP".equals(action)) {
            // Configures Wi-Fi with the AP link type info and closes this step.
            startActivity(CommConfigWifiActivity.createIntent(activity(), mDeviceInfo, false, ILLinkType.AP.info()));
            finish();
        } else if ("index_pag_3".equals(action)) {
            // Jumps to step 2 with this action and finishes the current page.
            startActivity(createIntent(
                    activity(), modelInfosBean, mDeviceInfo, 2, mLinkModeIndex, action));
            finish();
        }
    }

    /**
     * Entry point for the first step, with the first link type and an empty action.
     */
    public static Intent createIntent(
            Context context, ILModels.ModelInfosBean connectType, DeviceInfo deviceInfo) {
        return createIntent(context, connectType, deviceInfo, 1, 0);
    }

    public static Intent createIntent(
            Context context, ILModels.ModelInfosBean connectType, DeviceInfo deviceInfo,
            int setpIndex, int linkIndex) {
        return createIntent(context, connectType, deviceInfo, setpIndex, linkIndex, "");
    }

    /**
     * Builds the Intent that handleIntent reads; the parameter named connectType is the model
     * bean.
     */
    public static Intent createIntent(
            Context context, ILModels.ModelInfosBean connectType, DeviceInfo deviceInfo,
            int setpIndex, int linkIndex, String action) {
        Intent intent = new Intent(context, BaseWaitBindTemplate.class);
        intent.putExtra("key_device_modelInfosBean", connectType);
        intent.putExtra(KEY_WORK_TYPE_SORT, setpIndex);
        intent.putExtra(KEY_LINK_MODE_INDEX, linkIndex);
        intent.putExtra(KEY_ELEMENT_ACTION, action);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Dismisses the progress dialog shown by reqFAQLayoutInfo, then opens the FAQ sheet with the
     * fetched page and the tip's link-type text.
     */
    final void intoFAQ(QueryLayoutPageResult result, String linkTypeAction) {
        cancelXqProgressDialog();
        startActivity(BottomFaqActivity.createIntent(activity(),
                modelInfosBean, mDeviceInfo, linkTypeAction, result));
    }

    private void checkLocationSetting() {
        // When the GPS provider is off, a dialog is shown on every call; cancel closes this page,
        // while OK opens the system location settings.
        boolean isPermissionSkip = GpsUtils.checkGpsProviderEnabled(activity());
        Ilog.i(TAG, "checkLocationSetting: checkGpsProviderEnabled :  " + isPermissionSkip);
        if (isPermissionSkip) return;

        ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.device_link_permission_wifi_location);
        imiDialog.setPositiveButton(R.string.open_setting);
        imiDialog.setCancelButtonColor(Color.rgb(0x49, 0x6e, 0xe0));
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {
                finish();
            }

            @Override
            public void onClickOk(View v) {
                GpsUtils.openLocationSetting(activity());
            }
        });
    }

    protected void showXqProgressDialog() {
        // Runs on the UI thread so request callbacks can call it; any earlier dialog is cancelled
        // first, so at most one is referenced.
        runOnUiThread(() -> {
            if (this.mXQProgressDialog != null) {
                this.mXQProgressDialog.cancel();
                this.mXQProgressDialog = null;
            }
            this.mXQProgressDialog = new XQProgressDialog(activity());
            this.mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            this.mXQProgressDialog.setCancelable(false);
            this.mXQProgressDialog.show();
        });
    }

    protected void cancelXqProgressDialog() {
        // Does nothing when no dialog is referenced, so several paths can call it one after
        // another.
        runOnUiThread(() -> {
            if (this.mXQProgressDialog != null) {
                this.mXQProgressDialog.cancel();
                this.mXQProgressDialog = null;
            }
        });
    }

    private void preloadRN() {
        // Connectivity is checked before the dialog appears, so an offline tap shows only a toast.
        if (!ILNetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showLongToastSafe(this, R.string.comm_network_error_retry);
            return;
        }
        showXqProgressDialog();
        // Loads the bundle for the device's model, passing false as the second argument.
        RNBundle rnBundle = RNBundle.createLoad(mDeviceInfo.getModel(), false);
        RNUpdate rnUpdate = new RNUpdate();
        rnUpdate.startPlugin(rnBundle);
        rnUpdate.setOnRNDownloadListener(new RNUpdate.onRNDownloadListener() {

            @Override
            public void onDownloading(long total, long progress) {
                // Example: 250 of 1000 gives 25; a line is logged only when the value moves more
                // than 2 points from the last logged one.
                int percent = (int) (progress * 1.0f * 100 / total);
                if (Math.abs(percent - mPercent) <= 2) return;
                mPercent = percent;
                Log.d(TAG, MessageFormat.format("{0}%", mPercent));
            }

            @Override
            public void onDownloadComplete(String filePath) {

            }

            @Override
            public void onError(String msg) {
                Log.e(TAG, "onError: " + msg);
            }
        });
        rnUpdate.setOnHandleListener(new RNUpdate.onHandleListener() {

            @Override
            public void onHandleComplete() {
                // Posts the bind step to the activity's handler after the dialog is dismissed.
                cancelXqProgressDialog();
                Ilog.d(TAG, "ILReactActivity onHandleComplete: ");
                mHandler.post(() -> {
                    bindLocalDevice();
                });
            }

            @Override
            public void onHandleError(RNBundleStartException exception) {
                // A no-permission error also shows a toast and closes the page; every error is
                // logged and dismisses the dialog.
                if (exception.errorCode == RNUpdate.IMI_NO_PERMISSION_CALL_ADMIN) {
                    ILToastUtil.showLongToast(activity(), R.string.imi_no_permission_call_admin);
                    finish();
                }
                Ilog.e(TAG, "ILReactActivity onHandleError " + exception.toString());
                cancelXqProgressDialog();
            }
        });
    }

    /**
     * Opens the bind result page with the local TCP link type and finishes the template page.
     */
    private void bindLocalDevice() {
        startActivity(BindResultActivity.createIntent(
                this,
                ILLinkType.LOCAL_TCP,
                mDeviceInfo));
        finish();
    }

    private void reqFAQLayoutInfo(String fAQTypeStr) {
        showXqProgressDialog();
        // Requests the layout for the tip's link type only, parsed from the text after tip_.
        List<String> linkTypes = new ArrayList<>();
        linkTypes.add(LinkTypeUtils.parseLinkType(fAQTypeStr));
        IMIServerConfigApi.getInstance().queryBindLayout(modelInfosBean.getProductKey(),
                linkTypes, new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Log.e(TAG, "reqFAQLayoutInfo failed :" + errorMsg);
                        cancelXqProgressDialog();
                        // A failure dismisses the dialog and switches the whole page to the error
                        // view, whose reload re-runs reqLayoutInfo rather than this request.
                        mLoadService.showCallback(ErrorCallback.class);
                    }

                    @Override
                    public void onSuccess(final Map<String, List<QueryLayoutPageResult>> layoutMap) {
                        Log.d(TAG, "reqFAQLayoutInfo onSuccess :" + layoutMap.toString());
                        //预加载图片后进入FAQ页面
                        List<QueryLayoutPageResult> layoutList = layoutMap.get(LinkTypeUtils.parseLinkType(fAQTypeStr));
                        // If there is no list for the parsed type, the spinner stops and nothing
                        // opens.
                        if (layoutList == null) {
                            cancelXqProgressDialog();
                            return;
                        }
                        if (layoutList.size() > 0) {
                            // Only the first page of the FAQ layout is used.
                            QueryLayoutPageResult result = layoutList.get(0);
                            List<QueryLayoutPageResult.PageLayoutBean> pageLayoutBeans = result.getPageLayout();
                            for (int index = 0, size = pageLayoutBeans.size(); index < size; index++) {
                                QueryLayoutPageResult.PageLayoutBean mBean = pageLayoutBeans.get(index);
                                final String content = mBean.getContent();
                                if ("img".equals(mBean.getElementType())) {
                                    // Downloads the first image element with Glide, then opens the
                                    // FAQ from either listener, so a failed download still leads
                                    // to the FAQ; returning false leaves Glide's normal handling
                                    // in place.
                                    Glide.with(activity()).downloadOnly().load(content)
                                            .listener(new RequestListener<File>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                                    intoFAQ(result, fAQTypeStr);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                                    intoFAQ(result, fAQTypeStr);
                                                    return false;
                                                }
                                            }).preload();
                                    // Returning here means only the first image is preloaded, and
                                    // intoFAQ runs once, from its listener.
                                    return;
                                }
                            }
                            // Pages without an image open the FAQ at once.
                            intoFAQ(result, fAQTypeStr);
                            return;
                        }
                        // An empty list stops the spinner without opening anything.
                        cancelXqProgressDialog();
                    }
                });
    }
}
