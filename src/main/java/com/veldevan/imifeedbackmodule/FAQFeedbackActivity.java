/*
 * Runs the feedback help-center home screen. It shows a grid of the user's devices, one per model,
 * and a grid of app feedback categories. Both loaders post message 1001, and handleMessage then
 * rebuilds both grids through refurbishAdapter. Tapping a device or a category opens the shared
 * FAQ page through the Router, with a bundle that carries a model or code, a display name and a
 * feedback type. Each resume reloads the device list and rechecks unread feedback to show or hide
 * the title-bar red dot.
 */
package com.veldevan.imifeedbackmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.constants.FeedbackConstant;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.CPResourceUtil;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.adapter.FeedbackDeviceAdapter;
import com.veldevan.imifeedbackmodule.adapter.FeedbackMoreAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.BaseItemDecoration;
import com.fentaria.view.recyclerview.CustomGLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈中心首页
 */
public class FAQFeedbackActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * onActivityResult checks this request code; a result with this code and RESULT_OK closes this
     * screen as well.
     */
    public static int INTENT_REQUEST_CODE = 1012;
    private RecyclerView mDeviceRecyclerView;
    private RecyclerView mMoreList;
    private FeedbackDeviceAdapter mDeviceAdapter;
    private FeedbackMoreAdapter mMoreAdapter;
    private View mDefaultView;
    private View mDeviceRootRl;
    private List<FeedBackConfigItem> mFeedBackConfigItems;
    /**
     * Final, and passed to the device adapter and its click listener, so it is cleared and
     * refilled in place rather than replaced; both always see its current contents.
     */
    private final List<DeviceInfo> mListDeviceInfo = new ArrayList<>();
    private ImageView mTitleBarMore;

    /**
     * Builds the device grid on the first call and only refreshes its data afterwards, so the
     * layout manager, adapter, listener and spacing decoration are attached once; adding the
     * decoration again would stack the spacing.
     */
    private void createDeviceItemView(final List<DeviceInfo> deviceInfos) {
        if (mDeviceAdapter == null) {
            mDeviceAdapter = new FeedbackDeviceAdapter(activity(),deviceInfos);
            CustomGLayoutManager layoutManager = new CustomGLayoutManager(activity(), 3);
            mDeviceRecyclerView.setLayoutManager(layoutManager);
            mDeviceRecyclerView.setAdapter(mDeviceAdapter);
            mDeviceRecyclerView.addItemDecoration(new BaseItemDecoration(DisplayUtils.dip2px(activity(), 7)));

            mDeviceAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View itemView, int position) {
                    // The position indexes the list passed on the first call, which is always
                    // mListDeviceInfo, so it matches what the adapter shows.
                    DeviceInfo deviceInfo = deviceInfos.get(position);
                    Bundle bundle = BundlePool.obtain();
                    bundle.putString("key_device_model", deviceInfo.getModel());
                    bundle.putString("key_device_name", deviceInfo.getName());
                    // The device's model and name go to the FAQ page, which is marked as device
                    // feedback.
                    bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", FeedbackConstant.FEEDBACK_TYPE_DEVICE);
                    Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundle);
                }
            });
        } else {
            mDeviceAdapter.refurbishData(deviceInfos);
        }
    }

    /**
     * Adds no extras; this screen reads nothing from its intent.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FAQFeedbackActivity.class);
        return intent;
    }


    /**
     * Same build-once, refresh-later pattern as the device grid; the click listener indexes the
     * list given on the first call.
     */
    private void createMoreItemView(final List<FeedBackConfigItem> configItems) {
        if (mMoreAdapter == null) {
            mMoreAdapter = new FeedbackMoreAdapter(activity(),configItems);
            CustomGLayoutManager layoutManager = new CustomGLayoutManager(activity(), 3);
            mMoreList.setLayoutManager(layoutManager);
            mMoreList.setAdapter(mMoreAdapter);
            mMoreList.addItemDecoration(new BaseItemDecoration(DisplayUtils.dip2px(activity(), 7)));

            mMoreAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View itemView, int position) {

                    FeedBackConfigItem configItem = configItems.get(position);
                    // The item name is looked up as a string resource name; when that gives 0, the
                    // label is chosen by item code, and any unlisted code falls back to the
                    // general UX string.
                    int typeResId = CPResourceUtil.getStringId(activity(),configItem.getName());
                    if(typeResId == 0){
                        switch (configItem.getCode()){
                            case "QT":
                                typeResId = R.string.imi_feedback_other;
                                break;
                            case "SBBD":
                                typeResId = R.string.imi_feedback_device_bind;
                                break;
                            case "ZH":
                                typeResId = R.string.account_name_hint;
                                break;
                            default:
                                typeResId = R.string.imi_feedback_more_ux;
                                break;
                        }
                    }

                    Bundle bundle = BundlePool.obtain();
                    // For app items the model key carries the item code and the name key the
                    // resolved label; for example, code "SBBD" with no resource matching its name
                    // sends the device-bind string.
                    bundle.putString("key_device_model", configItem.getCode());

                    bundle.putString("key_device_name", activity().getResources().getString(typeResId));
                    bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", FeedbackConstant.FEEDBACK_TYPE_APP);
                    Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundle);
                }
            });
        } else {
            mMoreAdapter.refurbishData(configItems);
        }
    }

    /**
     * Shows or hides the title-bar red dot from the unread flag; on failure the dot keeps its
     * previous state.
     */
    private void doCheckFeedbackMessage(){
        FeedbackManager.getInstance().readHot(new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean hasUnread) {
                if (hasUnread){
                    findView(R.id.title_bar_redpoint).setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.title_bar_redpoint).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(ILException error) {

            }
        });
    }

    /**
     * Reads the device list synchronously, keeps one device per model, then posts message 1001 so
     * that handleMessage redraws the grid.
     */
    private void getDeviceList() {
        List<DeviceInfo> list = IndependentHelper.getCommDeviceManager().getDevList();

        // 去重
        HashMap<String, DeviceInfo> map = new HashMap<>();
        // Later devices overwrite earlier ones with the same model: models A, B, A give two
        // entries, and the A entry is the third device. The result follows HashMap iteration
        // order, not the source order.
        for (int i = 0; i < list.size(); i++) {
            map.put(list.get(i).getModel(), list.get(i));
        }
        mListDeviceInfo.clear();

        for (Map.Entry<String, DeviceInfo> entry : map.entrySet()) {
            mListDeviceInfo.add(entry.getValue());
        }
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * Loads the categories asynchronously; on success it stores the list and posts the same 1001
     * refresh, while a failure is ignored and leaves the category grid unbuilt.
     */
    private void getFeedBackConfigItem(){
        FeedbackManager.getInstance().getFeedBackConfigItemV2(new ILCallback<List<FeedBackConfigItem>>() {
            @Override
            public void onSuccess(List<FeedBackConfigItem> configItems) {
                mFeedBackConfigItems = configItems;
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(ILException error) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq_feedback;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1001 comes from both loaders and redraws both sections; -1001 shows a request-failure
        // toast.
        switch (msg.what) {

            case 1001:
                refurbishAdapter();
                break;

            case -1001:
                ToastUtil.showMessage(activity(), R.string.request_fail);
                break;
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {
        // get data
        getDeviceList();
        // The two loaders post 1001 independently, so the first to finish renders a partial page
        // and the second renders it again.
        getFeedBackConfigItem();
    }


    /**
     * Must run before setListener, which attaches a click listener to the mTitleBarMore view
     * assigned here.
     */
    @Override
    public void initView() {
        TextView titleTxt = findView(R.id.title_bar_title);
        mTitleBarMore = findView(R.id.title_bar_more);

        titleTxt.setText(R.string.imi_feedback_help);
        mTitleBarMore.setVisibility(View.VISIBLE);
        mTitleBarMore.setImageResource(R.drawable.imi_feedback_icon_message);
        titleTxt.setTextColor(getResources().getColor(R.color.settings_title_text_color_v2));

        mDeviceRecyclerView = findView(R.id.device_list);
        mMoreList = findView(R.id.more_list);
        mDefaultView = findView(R.id.device_default);

        TextView tvDefault = findView(R.id.imi_tv_empty);
        tvDefault.setText(R.string.add_device_default_text);
        mDeviceRootRl = findView(R.id.show_device_root_rl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a screen started with request code 1012 reports RESULT_OK.
        if (requestCode == INTENT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Return closes the screen, next_step opens the feedback form, and the message icon opens
        // the feedback record list.
        int id = v.getId();
        if (R.id.title_bar_return == id) {
            finish();
        } else if (R.id.next_step == id) {
            Router.getInstance().toUrl(activity(), "link://feedback/pages/Feedback");
        } else if(R.id.title_bar_more == id){
            Router.getInstance().toUrl(activity(), "link://feedback/pages/FeedbackRecordList");
        }
    }


    private void refurbishAdapter() {
        // Runs even for an empty list so that the adapter exists; an empty list swaps the grid for
        // the default placeholder view.
        createDeviceItemView(mListDeviceInfo);
        if (mListDeviceInfo == null || mListDeviceInfo.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
            mDeviceRecyclerView.setVisibility(View.GONE);
        } else {
            mDefaultView.setVisibility(View.GONE);
            mDeviceRecyclerView.setVisibility(View.VISIBLE);
        }

        // The category grid is built only after its items have arrived; until then only the device
        // section updates.
        if (mFeedBackConfigItems != null){
            createMoreItemView(mFeedBackConfigItems);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads devices on every resume so the grid matches the device manager's current list,
        // and rechecks unread feedback for the red dot.
        getDeviceList();

        // 检测信息
        doCheckFeedbackMessage();
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.next_step).setOnClickListener(this);
        mTitleBarMore.setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen uses no presenter.
        return null;
    }
}
