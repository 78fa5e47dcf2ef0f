/*
 * Lets the user pick a time on hour and minute wheels, a repeat type with its weekdays, and a
 * device sleep or close state, then saves that choice as a timed rule. handleIntent parses the
 * DEVICE extra into sleepTimingInfo and an entrance tag. initView builds the item lists and
 * restores any stored cron into cronToDate, the wheels and the checked flags. The two popups then
 * edit the shared item lists and the week list in cronToDate. OK sets the static TYPE_TAG through
 * refreshSleepType and joins a cron, then either sends trigger and action JSON through the
 * presenter or hands a timer item to the registered listener and routes to the save-automation
 * page.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.custom.Listener;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.custom.contract.OnWheelChangedListener;
import com.veldevan.automationmodule.custom.widget.DeviceSleepStatePopupWindow;
import com.veldevan.automationmodule.custom.widget.SleepTimerPopUpWindow;
import com.veldevan.automationmodule.custom.widget.WheelView;
import com.veldevan.automationmodule.model.bean.DateBean;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.model.mvp.AddTimingModel;
import com.veldevan.automationmodule.present.AddTimingPresenter;
import com.veldevan.automationmodule.tag.AllTAG;
import com.veldevan.automationmodule.utils.CronUtil;
import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.google.gson.Gson;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The activity is its own click listener and wheel listener, so every click and wheel event set up
 * in initListener arrives in the methods of this class.
 */
public class AddTimingActivity extends BaseMvpActivity<AddTimingPresenter, AddTimingModel> implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Filled by initWheelData with zero-padded strings, "00".."23" and "00".."59", so a wheel
     * index equals the number it shows.
     */
    private List hourList = new ArrayList();
    private List minuteList = new ArrayList();


    private ImageView titleBarReturn;
    private ImageView titleBarAdd;
    private TextView titleBarOk;
    private TextView titleBarTitle;
    private View settingSleepLayout;
    private WheelView hourWheel;
    private XQProgressDialog mXQProgressDialog;

    private WheelView minuteWheel;
    private TextView mSleepTimerDate;
    private View mActionLayout;
    private TextView mDeviceStateTv;
    /**
     * Seven day items at positions 0..6, Monday to Sunday; the popups, initTypeAndDays and
     * initTypeAndState toggle their isCheckout flags.
     */
    private List<SleepTimerItem> mSleepDaysList = new ArrayList<>();

    /**
     * Five repeat-type items at the EXECUTE_* positions 0..4; position 0 is read by
     * refreshSleepType to choose the cron type.
     */
    private ArrayList<SleepTimerItem> mSleepTypesList = new ArrayList<>();
    /**
     * Two items: position 0 is sleep and position 1 is close; setActionParam and
     * isSelectDeviceState read their flags by these positions.
     */
    private List<SleepTimerItem> mDeviceStatesList = new ArrayList<>();
    private DeviceSleepStatePopupWindow deviceSleepStatePopupWindow;

    /**
     * Wheel indices used to scroll the wheels on start; onWheelSelected updates them, but the save
     * paths read the wheels' current item strings instead.
     */
    private int hour = 0;
    private int minute = 0;

    private SleepTimerItem only;
    private SleepTimerItem everyDay;
    private SleepTimerItem week;
    private SleepTimerItem weekend;
    private SleepTimerItem custom;
    private SleepTimerItem deviceSleep;
    private SleepTimerItem deviceClose;


    /**
     * Positions in mSleepDaysList, also stored as each day item's value.
     */
    public static final Integer MONDAY_INDEX = 0;
    public static final Integer TUESDAY_INDEX = 1;
    public static final Integer WEDNESDAY_INDEX = 2;
    public static final Integer THURSDAY_INDEX = 3;
    public static final Integer FRIDAY_INDEX = 4;
    public static final Integer SATURDAY_INDEX = 5;
    public static final Integer SUNDAY_INDEX = 6;

    /**
     * The same numbers 0..4 reused as positions in mSleepTypesList; they index a different list
     * than the day constants they alias.
     */
    public static final Integer EXECUTE_ONLY_INDEX = MONDAY_INDEX;
    public static final Integer EXECUTE_EVERY_DAY_INDEX = TUESDAY_INDEX;
    public static final Integer EXECUTE_WEEK_INDEX = WEDNESDAY_INDEX;
    public static final Integer EXECUTE_WEEKEND_INDEX = THURSDAY_INDEX;
    public static final Integer EXECUTE_CUSTOM_INDEX = FRIDAY_INDEX;


    /**
     * Cron weekday numbers, each one more than the matching day index: Monday 0 becomes 1 and
     * Sunday 6 becomes 7. The week list in cronToDate holds these numbers.
     */
    public static final int CRON_MONDAY_INDEX = 1;
    public static final int CRON_TUESDAY_INDEX = 2;
    public static final int CRON_WEDNESDAY_INDEX = 3;
    public static final int CRON_THURSDAY_INDEX = 4;
    public static final int CRON_FRIDAY_INDEX = 5;
    public static final int CRON_SATURDAY_INDEX = 6;
    public static final int CRON_SUNDAY_INDEX = 7;

    /**
     * Positions in mDeviceStatesList and also the values sent in setActionParam and read back as
     * sleepStatus: 0 for sleep, 1 for close.
     */
    private static final int DEVICE_STATE_SLEEP_INDEX = 0;
    private static final int DEVICE_STATE_CLOSE_INDEX = 1;

    /**
     * Holds hour, minute and the week list parsed from a stored cron; the popups and
     * initTypeAndDays rewrite its week, which CronUtil.jointCron reads on save.
     */
    private DateBean cronToDate;
    /**
     * Static, so it is shared by every instance of this activity; each save path calls
     * refreshSleepType before joining a cron, which overwrites it.
     */
    private static String TYPE_TAG = "quartz_cron";
    private static final String LINUX_TAG = "linux";
    private static final String QUARTZ_TAG = "quartz_cron";
    public static final String DEVICE = "DEVICE";

    /**
     * Reset and recounted on each call of selectSleepDay; a count of zero blocks that
     * confirmation.
     */
    private int selectedDayCount = 0;

    /**
     * Null when the intent has no DEVICE extra; initTime and initTypeAndState then leave the
     * defaults in place.
     */
    private SleepTimingInfoBean sleepTimingInfo;

    private int mEntranceTag = 0;
    private static final int HOUR_CONSTANT = 24;
    private static final int MINUTE_CONSTANT = 60;


    /**
     * The JSON string is read back in handleIntent with Gson as a SleepTimingInfoBean.
     */
    public static Intent createIntent(Context context, String deviceJson) {
        Intent intent = new Intent(context, AddTimingActivity.class);
        intent.putExtra(DEVICE, deviceJson);
        return intent;
    }

    /**
     * No extra is added, so handleIntent leaves sleepTimingInfo null and the entrance tag at 0.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AddTimingActivity.class);
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_add_timing;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String deviceStr = intent.getStringExtra(DEVICE);
        if (!TextUtils.isEmpty(deviceStr)) {
            sleepTimingInfo = new Gson().fromJson(deviceStr, SleepTimingInfoBean.class);
            // mEntranceTag selects the save path in saveForEntrance(). 1001 creates a scene, 10011
            // changes one, and 1002 and 1003 hand the timer to the listener. With no DEVICE extra
            // it stays 0, and OK then does nothing.
            mEntranceTag = sleepTimingInfo.isEntranceTag();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Hands the string lists filled by initWheelData to the two wheels.
        hourWheel.setData(hourList);
        minuteWheel.setData(minuteList);

    }

    @Override
    public void initListener() {
        super.initListener();
        // Clicks on these four views all land in onClick, which dispatches by view id.
        mActionLayout.setOnClickListener(this);
        titleBarOk.setOnClickListener(this);
        titleBarReturn.setOnClickListener(this);

        settingSleepLayout.setOnClickListener(this);

        hourWheel.setOnWheelChangedListener(this);
        minuteWheel.setOnWheelChangedListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarReturn = findViewById(R.id.title_bar_return);
        titleBarAdd = findViewById(R.id.title_bar_add);
        titleBarOk = findViewById(R.id.title_bar_ok);
        titleBarTitle = findViewById(R.id.title_bar_title);
        settingSleepLayout = findViewById(R.id.setting_sleep_layout);
        hourWheel = findViewById(R.id.hour_selector);
        minuteWheel = findViewById(R.id.minute_selector);
        mSleepTimerDate = findViewById(R.id.sleep_timer_date);
        mActionLayout = findViewById(R.id.action_layout);
        mDeviceStateTv = findViewById(R.id.imi_device_state);

        titleBarTitle.setText(getResources().getString(R.string.imi_device_sleep_timing_title));
        titleBarAdd.setVisibility(View.GONE);

        // Order matters: initStateAndTypeData must fill the lists and initTime must set cronToDate
        // before initTypeAndState marks items from the week list.
        initWheelData();
        initStateAndTypeData();
        initTime();
        initTypeAndState();
        // Because index equals value, a restored hour of 7 scrolls the hour wheel to "07".
        hourWheel.scrollTo(hour);
        minuteWheel.scrollTo(minute);
        // With the custom type checked the label shows that type's key; otherwise it shows the key
        // of the last checked type, and with none checked it keeps its layout text.
        SleepTimerItem sleepTimerItem = mSleepTypesList.get(EXECUTE_CUSTOM_INDEX);
        if (sleepTimerItem.isCheckout) {
            mSleepTimerDate.setText(sleepTimerItem.key);
            return;
        } else {
            for (int i = 0; i < mSleepTypesList.size(); i++) {
                if (mSleepTypesList.get(i).isCheckout) {
                    mSleepTimerDate.setText(mSleepTypesList.get(i).key);
                }
            }
        }
        // In the two scene entrances the device-state row is hidden; those paths save through
        // createTimer, which sends no device action.
        if (mEntranceTag == AllTAG.CREATE_SCENE_TAG || mEntranceTag == AllTAG.UPDATE_SCENE_TAG) {
            mActionLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Separate ifs, but the ids differ, so at most one branch runs per click.
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        }
        if (id == R.id.title_bar_ok) {
            saveForEntrance();
        }
        if (id == R.id.setting_sleep_layout) {
            showSelectSelectTypePop();
        }
        if (id == R.id.action_layout) {
            showSleepStatePop();
        }
    }

    /**
     * The two device entrances need a chosen state and then call the presenter; the two scene
     * entrances hand the timer to the listener and route to the save page. Any other tag matches
     * no branch.
     */
    private void saveForEntrance() {
        if (mEntranceTag == AllTAG.CREATE_DEVICE_TAG) {
            if (deviceStateIsSelect()) return;
            createNewScene();
        } else if (mEntranceTag == AllTAG.CHANGE_DEVICE_TAG) {
            if (deviceStateIsSelect()) return;
            changeSceneData();
        } else if (mEntranceTag == AllTAG.CREATE_SCENE_TAG) {
            createTimer();
            toCreateSceneActivity("link://automation/pages/SaveAutomation");
        } else if (mEntranceTag == AllTAG.UPDATE_SCENE_TAG) {
            updateSceneTimer();
            toCreateSceneActivity("link://automation/pages/SaveAutomation");
        }
    }

    /**
     * Shows a toast and returns true when neither state is checked; both callers return on true,
     * so no request goes out.
     */
    private boolean deviceStateIsSelect() {
        if (isSelectDeviceState()) {
            ToastUtil.showMessage(activity(), getResourcesString(R.string.imi_please_select_device_action));
            return true;
        }
        return false;
    }

    private void createTimer() {
        // Runs first so TYPE_TAG matches the currently checked type before the cron is joined.
        refreshSleepType();
        // The String casts rely on the wheel items being the strings built in initWheelData.
        StringBuilder cron = CronUtil.jointCron(cronToDate.getWeek(), TYPE_TAG, (String) hourWheel.getCurrentItem(), (String) minuteWheel.getCurrentItem());
        // With no listener registered, nothing is handed over, but saveForEntrance still routes to
        // the save page.
        Listener timerListener = ListenerCallBackManager.getInstance().getListener();
        if (timerListener != null) {
            TriggerBean.ItemsBean.ParamsBeanX paramsBean = new TriggerBean.ItemsBean.ParamsBeanX();
            paramsBean.setCron(cron.toString());
            paramsBean.setCronType(TYPE_TAG);
            paramsBean.setTimezoneID(TimeZone.getDefault().getID());
            TriggerBean.ItemsBean itemsBean = new TriggerBean.ItemsBean();
            itemsBean.setParams(paramsBean);
            Bundle arguments = new Bundle();
            String json = JSON.toJSONString(itemsBean);
            arguments.putString("json", json);
            // Hands the item, holding cron, cron type and the default time zone ID, to the
            // listener.
            timerListener.onCommonTimerListener(itemsBean);
        }
    }

    private void toCreateSceneActivity(String link) {
        Bundle mBundle = new Bundle();
        mBundle.putString("SCENE_ID_TAG", "");
        Router.getInstance().toUrl(activity(), link, mBundle);
    }


    private void showSelectSelectTypePop() {
        // A new popup is built on each click over the same shared lists, so flags set earlier show
        // up again. The OK callback goes to userSelectSleepType and the confirmation callback to
        // selectSleepDay.
        new SleepTimerPopUpWindow(activity()).setTypeList(mSleepTypesList).setDaySelectList(mSleepDaysList).setOnPopUpWindowClickListener(new SleepTimerPopUpWindow.OnPopUpWindowClickListener() {

            @Override
            public void onCancelListener(CustomPopWindow window) {
                window.dissmiss();
            }

            @Override
            public void onOkListener(List<SleepTimerItem> topTypesList, List<SleepTimerItem> typeList, List<SleepTimerItem> topDaysList, List<SleepTimerItem> daysList, CustomPopWindow window) {
                userSelectSleepType(topTypesList, typeList, topDaysList, daysList, window);
            }

            @Override
            public void onConfirmationListener(List<SleepTimerItem> topTypesList, List<SleepTimerItem> typeList, List<SleepTimerItem> topDaysList, List<SleepTimerItem> daysList, CustomPopWindow window) {
                selectSleepDay(topTypesList, typeList, topDaysList, daysList, window);
            }
        }).build().showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showSleepStatePop() {
        // Built once and kept; later clicks re-show the same window without setting its list
        // again.
        if (deviceSleepStatePopupWindow == null) {
            deviceSleepStatePopupWindow = new DeviceSleepStatePopupWindow(activity());
            deviceSleepStatePopupWindow.setOKButtonVisibility(View.VISIBLE).setList(mDeviceStatesList).setOnPopUpWindowClickListener(new DeviceSleepStatePopupWindow.OnPopUpWindowClickListener() {
                @Override
                public void onCancel(CustomPopWindow window) {
                    // Cancel changes the label text and closes the window; the flags in
                    // mDeviceStatesList are not touched here.
                    mDeviceStateTv.setText(getResourcesString(R.string.nobody_no_set));
                    window.dissmiss();
                }

                @Override
                public void onOk(SleepTimerItem item, CustomPopWindow window) {
                    // A null item leaves the window open and the label unchanged.
                    if (item == null){
                        return;
                    }
                    String text = item.key;
                    mDeviceStateTv.setText(text);
                    window.dissmiss();
                }

                @Override
                public void onItemClick(SleepTimerItem item, CustomPopWindow window) {

                }
            }).build().showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            return;
        } else {
            deviceSleepStatePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void selectSleepDay(List<SleepTimerItem> topTypesList, List<SleepTimerItem> typeList, List<SleepTimerItem> topDaysList, List<SleepTimerItem> daysList, CustomPopWindow window) {
        selectedDayCount = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < daysList.size(); i++) {
            SleepTimerItem sleepTimerItem = daysList.get(i);
            if (sleepTimerItem.isCheckout) {
                builder.append(sleepTimerItem.key);
                builder.append(" ");
                selectedDayCount++;
            }
        }
        Log.i(TAG, "selectSleepDay: " + selectedDayCount);
        // With no day checked a toast is shown and the method returns before dismiss, so the popup
        // stays open and cronToDate keeps its old week.
        if (selectedDayCount == 0) {
            Toast.makeText(activity(), getResourcesString(R.string.select_title_1), Toast.LENGTH_SHORT).show();
            return;
        }

        // Clears the top lists and refills them from the working lists.
        topTypesList.clear();
        topDaysList.clear();
        topTypesList.addAll(typeList);
        topDaysList.addAll(daysList);
        List<Integer> week = new ArrayList<>();
        StringBuilder sleepDaysText = new StringBuilder();
        for (SleepTimerItem sleepTimerItem : topDaysList) {
            if (sleepTimerItem.isCheckout) {

                sleepDaysText.append(" ").append(sleepTimerItem.key);
                // Converts a day index to a cron weekday: Monday and Friday checked give week [1,
                // 5] and the label " Mon Fri", each name led by a space.
                week.add((int) sleepTimerItem.value + 1);
            }
        }
        cronToDate.setWeek(week);
        mSleepTimerDate.setText(sleepDaysText.toString());
        window.dissmiss();
    }

    /**
     * 选择一周的哪天
     */
    private void userSelectSleepType(List<SleepTimerItem> topTypesList, List<SleepTimerItem> typeList, List<SleepTimerItem> topDaysList, List<SleepTimerItem> daysList, CustomPopWindow window) {
        topTypesList.clear();
        topTypesList.addAll(typeList);
        topDaysList.clear();
        topDaysList.addAll(daysList);
        // Sets TYPE_TAG from position 0 of mSleepTypesList; the save paths call it again before
        // building the cron.
        refreshSleepType();
        //展示类型
        for (SleepTimerItem item : topTypesList) {
            if (item.isCheckout) {
                mSleepTimerDate.setText(item.key);
            }
        }
        //设置星期值
        SleepTimerItem everyDayItem = topTypesList.get(EXECUTE_EVERY_DAY_INDEX);
        // Reads the four repeating types by position; the first checked one in the order every
        // day, weekdays, weekend, custom decides the week.
        SleepTimerItem weekItem = topTypesList.get(EXECUTE_WEEK_INDEX);
        SleepTimerItem weekendItem = topTypesList.get(EXECUTE_WEEKEND_INDEX);
        SleepTimerItem customItem = topTypesList.get(EXECUTE_CUSTOM_INDEX);
        List<Integer> week = new ArrayList<>();
        if (everyDayItem.isCheckout) {
            week.add(CRON_MONDAY_INDEX);
            week.add(CRON_TUESDAY_INDEX);
            week.add(CRON_WEDNESDAY_INDEX);
            week.add(CRON_THURSDAY_INDEX);
            week.add(CRON_FRIDAY_INDEX);
            week.add(CRON_SATURDAY_INDEX);
            week.add(CRON_SUNDAY_INDEX);
            // initTypeAndDays also checks the matching day items and writes the same week to
            // cronToDate; the setWeek call below writes it again.
            initTypeAndDays(EXECUTE_EVERY_DAY_INDEX, MONDAY_INDEX, SUNDAY_INDEX);
        } else if (weekItem.isCheckout) {
            week.add(CRON_MONDAY_INDEX);
            week.add(CRON_TUESDAY_INDEX);
            week.add(CRON_WEDNESDAY_INDEX);
            week.add(CRON_THURSDAY_INDEX);
            week.add(CRON_FRIDAY_INDEX);
            initTypeAndDays(EXECUTE_WEEK_INDEX, MONDAY_INDEX, FRIDAY_INDEX);
        } else if (weekendItem.isCheckout) {
            week.add(CRON_SATURDAY_INDEX);
            week.add(CRON_SUNDAY_INDEX);
            initTypeAndDays(EXECUTE_WEEKEND_INDEX, SATURDAY_INDEX, SUNDAY_INDEX);
        } else if (customItem.isCheckout) {
            for (int i = 0; i < daysList.size(); i++) {
                // The custom branch adds only the entries of daysList that are checked, as
                // selectSleepDay does.
                if (daysList.get(i).isCheckout) {
                    week.add((int) daysList.get(i).value + 1);
                }
            }
        }
        // With "only once" checked no branch matches, so the week list set here is empty.
        cronToDate.setWeek(week);
        window.dissmiss();
    }


    @Override
    public void onWheelScrolled(WheelView wheel, int selectedIndex) {
        Log.i(TAG, "onWheelScrolled: " + wheel.getCurrentItem());
    }

    @Override
    public void onWheelSelected(WheelView wheel, int selectedIndex) {
        int id = wheel.getId();
        if (id == R.id.hour_selector) {
            // The wheel index is the value, so index 9 on the hour wheel means 9 o'clock.
            hour = selectedIndex;
        } else if (id == R.id.minute_selector) {
            minute = selectedIndex;
        }
    }

    @Override
    public void onWheelScrollStateChanged(WheelView wheel, int state) {

    }

    @Override
    public void onWheelLoopFinished(WheelView wheel) {

    }


    private void initWheelData() {
        // Values under 10 get a leading zero so every item has two digits, e.g. 5 becomes "05".
        for (int i = 0; i < HOUR_CONSTANT; i++) {
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add("" + i);
            }

        }
        for (int j = 0; j < MINUTE_CONSTANT; j++) {
            if (j < 10) {
                minuteList.add("0" + j);
            } else {
                minuteList.add("" + j);
            }
        }
    }


    /**
     * 初始化设备状态和设备定时类型
     */
    private void initStateAndTypeData() {
        // Each day item holds its localized name as key and its day index as value, starting
        // unchecked.
        SleepTimerItem monday = new SleepTimerItem(getResourcesString(R.string.plug_timer_monday), MONDAY_INDEX, false);
        SleepTimerItem tuesday = new SleepTimerItem(getResourcesString(R.string.plug_timer_tuesday), TUESDAY_INDEX, false);
        SleepTimerItem wednesday = new SleepTimerItem(getResourcesString(R.string.plug_timer_wednesday), WEDNESDAY_INDEX, false);
        SleepTimerItem thursday = new SleepTimerItem(getResourcesString(R.string.plug_timer_thursday), THURSDAY_INDEX, false);
        SleepTimerItem friday = new SleepTimerItem(getResourcesString(R.string.plug_timer_friday), FRIDAY_INDEX, false);
        SleepTimerItem saturday = new SleepTimerItem(getResourcesString(R.string.plug_timer_saturday), SATURDAY_INDEX, false);
        SleepTimerItem sunday = new SleepTimerItem(getResourcesString(R.string.plug_timer_sunday), SUNDAY_INDEX, false);

        only = new SleepTimerItem(getResourcesString(R.string.imi_device_sleep_timing_frequency_only), EXECUTE_ONLY_INDEX, false);
        everyDay = new SleepTimerItem(getResourcesString(R.string.imi_device_sleep_timing_frequency_every_day), EXECUTE_EVERY_DAY_INDEX, false);
        week = new SleepTimerItem(getResourcesString(R.string.imi_device_sleep_timing_frequency_week), EXECUTE_WEEK_INDEX, false);
        weekend = new SleepTimerItem(getResourcesString(R.string.imi_device_sleep_timing_frequency_weekend), EXECUTE_WEEKEND_INDEX, false);
        custom = new SleepTimerItem(getResourcesString(R.string.imi_device_sleep_timing_frequency_custom), EXECUTE_CUSTOM_INDEX, false);


        // Clearing first keeps a second call from adding a second set of items.
        mSleepDaysList.clear();
        mSleepTypesList.clear();
        mDeviceStatesList.clear();

        mSleepDaysList.add(monday);
        mSleepDaysList.add(tuesday);
        mSleepDaysList.add(wednesday);
        mSleepDaysList.add(thursday);
        mSleepDaysList.add(friday);
        mSleepDaysList.add(saturday);
        mSleepDaysList.add(sunday);

        // Inserting at 0, 1, 2, 3, 4 in order acts as appending, so each item sits at the position
        // named by its constant.
        mSleepTypesList.add(EXECUTE_ONLY_INDEX, only);
        mSleepTypesList.add(EXECUTE_EVERY_DAY_INDEX, everyDay);
        mSleepTypesList.add(EXECUTE_WEEK_INDEX, week);
        mSleepTypesList.add(EXECUTE_WEEKEND_INDEX, weekend);
        mSleepTypesList.add(EXECUTE_CUSTOM_INDEX, custom);

        deviceSleep = new SleepTimerItem(getResourcesString(R.string.settings_sleep), DEVICE_STATE_SLEEP_INDEX, true, false);
        deviceClose = new SleepTimerItem(getResourcesString(R.string.imi_device_sleep_state_close), DEVICE_STATE_SLEEP_INDEX, true, false);

        mDeviceStatesList.add(deviceSleep);
        mDeviceStatesList.add(deviceClose);

    }

    /**
     * 初始化时间，并且和返回结果 匹配
     */
    private void initTime() {
        // Starts from the default date built from null params; a stored trigger then replaces it.
        cronToDate = CronUtil.getCronToDate(null);
        if (sleepTimingInfo != null) {
            SleepTimingInfoBean.TriggersBean triggers = sleepTimingInfo.getTriggers();
            if (triggers != null) {
                List<SleepTimingInfoBean.TriggersBean.ItemsBean> itemsBeans = triggers.getItems();
                if (itemsBeans != null) {
                    for (int i = 0; i < itemsBeans.size(); i++) {
                        SleepTimingInfoBean.TriggersBean.ItemsBean itemsBean = itemsBeans.get(i);
                        SleepTimingInfoBean.TriggersBean.ItemsBean.Params params = itemsBean.getParams();
                        // With several trigger items, the last one's cron and time win.
                        cronToDate = CronUtil.getCronToDate(params);
                        // Parses the hour string, e.g. "07" gives 7; a non-numeric string throws
                        // NumberFormatException.
                        hour = Integer.parseInt(cronToDate.getHour());
                        minute = Integer.parseInt(cronToDate.getMinute());
                    }
                }
            } else {
                // With no triggers in the stored info, the update-scene entrance reads cron and
                // cron type from the CRON_TAG and CRON_TYPE_TAG extras.
                if (mEntranceTag == AllTAG.UPDATE_SCENE_TAG) {
                    String cronType = getIntent().getStringExtra("CRON_TYPE_TAG");
                    String cron = getIntent().getStringExtra("CRON_TAG");
                    cronToDate = CronUtil.getDate(cron, cronType);
                    hour = Integer.parseInt(cronToDate.getHour());
                    minute = Integer.parseInt(cronToDate.getMinute());
                }
            }
        }
    }

    /**
     * 初始化 设置的类型，定时的类型 和进入页面 需要和服务器 结果匹配
     */
    private void initTypeAndState() {
        // Without stored info no type, day or state is marked.
        if (sleepTimingInfo == null) {
            return;
        }
        List<Integer> week = cronToDate.getWeek();
        if (week.contains(CRON_MONDAY_INDEX) &&
                week.contains(CRON_TUESDAY_INDEX) &&
                week.contains(CRON_WEDNESDAY_INDEX) &&
                week.contains(CRON_THURSDAY_INDEX) &&
                week.contains(CRON_FRIDAY_INDEX) &&
                week.contains(CRON_SATURDAY_INDEX) &&
                week.contains(CRON_SUNDAY_INDEX) &&
                week.size() == 7) {
            // All seven cron days and nothing else select "every day"; initTypeAndDays checks
            // Monday through Sunday.
            initTypeAndDays(EXECUTE_EVERY_DAY_INDEX, MONDAY_INDEX, SUNDAY_INDEX);
        } else if (week.contains(CRON_MONDAY_INDEX) &&
                week.contains(CRON_TUESDAY_INDEX) &&
                week.contains(CRON_WEDNESDAY_INDEX) &&
                week.contains(CRON_THURSDAY_INDEX) &&
                week.contains(CRON_FRIDAY_INDEX) &&
                week.size() == 5) {
            // Exactly the days 1 to 5 select weekdays.
            initTypeAndDays(EXECUTE_WEEK_INDEX, MONDAY_INDEX, FRIDAY_INDEX);
        } else if (week.contains(CRON_SATURDAY_INDEX) &&
                week.contains(CRON_SUNDAY_INDEX) &&
                week.size() == 2) {
            // Exactly days 6 and 7 select the weekend.
            initTypeAndDays(EXECUTE_WEEKEND_INDEX, SATURDAY_INDEX, SUNDAY_INDEX);
        } else {
            // An empty week means "only once"; any other set of days is shown as custom.
            if (week.size() < 1) {
                mSleepTypesList.get(EXECUTE_ONLY_INDEX).isCheckout = true;
            } else {
                mSleepTypesList.get(EXECUTE_CUSTOM_INDEX).isCheckout = true;
                for (int i = 0; i < week.size(); i++) {
                    Log.i(TAG, "initTypeAndState: " + week.get(i));
                    // Cron day n marks position n - 1, so week [2, 4] checks Tuesday and Thursday;
                    // an entry outside 1..7 throws IndexOutOfBoundsException.
                    mSleepDaysList.get(week.get(i) - 1).isCheckout = true;
                }

            }
        }
        //设备修改状态问题
        List<SleepTimingInfoBean.ActionsBean> actions = sleepTimingInfo.getActions();
        // A sleepStatus of 0 or 1 sets the two state flags to match; other values leave them. The
        // label always shows the stored localized name, and with several actions the last one
        // wins.
        if (actions != null && !actions.isEmpty()) {
            for (int i = 0; i < actions.size(); i++) {
                SleepTimingInfoBean.ActionsBean actionsBean = actions.get(i);
                SleepTimingInfoBean.ActionsBean.Params params = actionsBean.getParams();
                int sleepStatus = params.getPropertyItems().getSleepStatus();
                Log.i(TAG, "initTypeAndState: " + params.toString());
                String localizedCompareValueName = params.getLocalizedCompareValueName();
                if (sleepStatus == DEVICE_STATE_SLEEP_INDEX) {
                    mDeviceStatesList.get(DEVICE_STATE_SLEEP_INDEX).isCheckout = true;
                    mDeviceStatesList.get(DEVICE_STATE_CLOSE_INDEX).isCheckout = false;
                } else if (sleepStatus == DEVICE_STATE_CLOSE_INDEX) {
                    mDeviceStatesList.get(DEVICE_STATE_SLEEP_INDEX).isCheckout = false;
                    mDeviceStatesList.get(DEVICE_STATE_CLOSE_INDEX).isCheckout = true;
                }
                mDeviceStateTv.setText(localizedCompareValueName);
            }
        } else {
            // Without stored actions the label shows the key of a checked state if there is one.
            for (SleepTimerItem sleepTimerItem : mDeviceStatesList) {
                if (sleepTimerItem.isCheckout) {
                    mDeviceStateTv.setText(sleepTimerItem.key);
                }
            }

        }

    }

    /**
     * Checks the type at index and the days whose positions lie in startDay..endDay, then stores
     * their cron days: EXECUTE_WEEK_INDEX with 0 and 4 gives week [1, 2, 3, 4, 5].
     */
    private void initTypeAndDays(int index, int startDay, int endDay) {
        mSleepTypesList.get(index).isCheckout = true;
        List<Integer> week = new ArrayList<>();
        for (int i = 0; i < mSleepDaysList.size(); i++) {
            SleepTimerItem sleepTimerItem = mSleepDaysList.get(i);
            if (i >= startDay && i <= endDay) {
                sleepTimerItem.isCheckout = true;
                week.add(Integer.parseInt(sleepTimerItem.value.toString()) + 1);
            } else {
                sleepTimerItem.isCheckout = false;
            }
        }
        cronToDate.setWeek(week);
    }

    /**
     * The update path builds and hands over the timer the same way as the create path.
     */
    private void updateSceneTimer() {
        createTimer();
    }

    /**
     * 改变场景，上传数据
     */
    private void changeSceneData() {
        // The dialog is shown before the request and dismissed in both callbacks.
        showXqProgressDialog();
        refreshSleepType();
        Log.i(TAG, "changeSceneData: " + hourWheel.getCurrentItem());
        StringBuilder cron = CronUtil.jointCron(cronToDate.getWeek(), TYPE_TAG, (String) hourWheel.getCurrentItem(), (String) minuteWheel.getCurrentItem());
        Object triggersParam = setTriggersParam(cron.toString(), TYPE_TAG);
        Object actionsBeans = setActionParam();
        Log.i(TAG, "triggersParam: " + triggersParam);
        Log.i(TAG, "actionsBeans: " + actionsBeans);
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("triggers", triggersParam);
        // Same body as createNewScene, plus the sceneId of the stored rule.
        paramsMap.put("associatedId", sleepTimingInfo.getDeviceID());
        paramsMap.put("actions", actionsBeans);
        paramsMap.put("idType", "DEVICE");
        paramsMap.put("enable", true);
        paramsMap.put("name", "coludTime");
        paramsMap.put("sceneId", sleepTimingInfo.getSceneId());
        paramsMap.put("icon", "https:\\/\\/g.aliplus.com\\/scene_icons\\/default.png");
        mPresenter.changeDeviceSleepInfo(paramsMap, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                // On failure the dialog closes and the activity stays open with no message shown.
                mXQProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess: " + result);
                mXQProgressDialog.dismiss();
                Intent intent = new Intent();
                // AMEND_RESULT_CODE lets the caller tell a changed rule from a new one.
                setResult(AddTimingPresenter.AMEND_RESULT_CODE, intent);
                finish();
            }
        });
    }

    /**
     * 创建一个新的场景
     */
    private void createNewScene() {
        // Shows a blocking dialog, then builds the cron, trigger and action JSON as
        // changeSceneData does, but without a sceneId.
        showXqProgressDialog();
        refreshSleepType();
        StringBuilder cron = CronUtil.jointCron(cronToDate.getWeek(), TYPE_TAG, (String) hourWheel.getCurrentItem(), (String) minuteWheel.getCurrentItem());
        Log.i(TAG, "cron:----" + cron);
        Object triggersParam = setTriggersParam(cron.toString(), TYPE_TAG);
        Object actionsBeans = setActionParam();
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("triggers", triggersParam);
        paramsMap.put("associatedId", sleepTimingInfo.getDeviceID());
        paramsMap.put("actions", actionsBeans);
        paramsMap.put("idType", "DEVICE");
        paramsMap.put("enable", true);
        paramsMap.put("name", "coludTime");
        paramsMap.put("icon", "https:\\/\\/g.aliplus.com\\/scene_icons\\/default.png");
        mPresenter.createNewScene(paramsMap, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                // On failure the dialog closes and the screen stays open for another try.
                mXQProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                mXQProgressDialog.dismiss();
                Intent intent = new Intent();
                // SAVE_RESULT_CODE marks a newly created rule to the caller.
                setResult(AddTimingPresenter.SAVE_RESULT_CODE, intent);
                finish();
            }
        });

    }

    /**
     * 仅一次用 quartz_cron，其余重复类型用 linux
     */
    private void refreshSleepType() {
        // Reads position 0 of mSleepTypesList, the "only once" item.
        if (mSleepTypesList.get(EXECUTE_ONLY_INDEX).isCheckout) {
            TYPE_TAG = QUARTZ_TAG;
        } else {
            TYPE_TAG = LINUX_TAG;
        }
    }


    /**
     * 设备动作设置
     */
    private Object setActionParam() {
        // Builds one setProperty action on SleepStatus for the device, compared with "==".
        SleepTimingInfoBean.ActionsBean actionsBean = new SleepTimingInfoBean.ActionsBean();
        actionsBean.setUri("action/device/setProperty");
        SleepTimingInfoBean.ActionsBean.Params paramsBean = new SleepTimingInfoBean.ActionsBean.Params();
        paramsBean.setPropertyName("SleepStatus");
        paramsBean.setCompareType("==");
        boolean sleepState = mDeviceStatesList.get(DEVICE_STATE_SLEEP_INDEX).isCheckout;
        boolean closeState = mDeviceStatesList.get(DEVICE_STATE_CLOSE_INDEX).isCheckout;
        // Sleep wins if both flags are set; with neither set both values stay unset, which the
        // device paths rule out through deviceStateIsSelect.
        if (sleepState) {
            paramsBean.setCompareValue(0);
            paramsBean.setPropertyValue(0);
        } else if (closeState) {
            paramsBean.setCompareValue(1);
            paramsBean.setPropertyValue(1);
        }
        paramsBean.setIotId(sleepTimingInfo.getDeviceID());
        actionsBean.setParams(paramsBean);
        List<SleepTimingInfoBean.ActionsBean> actionsBeans = new ArrayList<>();
        actionsBeans.add(actionsBean);
        // JSON.toJSON returns fastjson's object form, a JSONArray here, not a string, and that
        // form goes into the request map.
        return JSON.toJSON(actionsBeans);
    }

    private Object setTriggersParam(String cron, String cronType) {
        SleepTimingInfoBean.TriggersBean triggersBean = new SleepTimingInfoBean.TriggersBean();
        // If cron or cronType is null, an empty TriggersBean is converted and returned.
        if (cron != null && cronType != null) {
            SleepTimingInfoBean.TriggersBean.ItemsBean itemsBean = new SleepTimingInfoBean.TriggersBean.ItemsBean();
            List<SleepTimingInfoBean.TriggersBean.ItemsBean> triggersParamBeans = new ArrayList<>();
            SleepTimingInfoBean.TriggersBean.ItemsBean.Params params = new SleepTimingInfoBean.TriggersBean.ItemsBean.Params();
            params.setCron(cron.toString());
            params.setCronType(cronType);
            params.setTimezoneID(TimeZone.getDefault().getID());

            itemsBean.setUri("trigger/timer");
            itemsBean.setStatus(1);
            itemsBean.setParams(params);
            triggersParamBeans.add(itemsBean);
            triggersBean.setItems(triggersParamBeans);
            // The single timer trigger, with status 1, is wrapped in a "logical/or" group with
            // empty params.
            triggersBean.setUri("logical/or");
            triggersBean.setParams(new SleepTimingInfoBean.TriggersBean.Params());
        }
        return JSON.toJSON(triggersBean);
    }

    /**
     * Returns true when neither state is checked.
     */
    private boolean isSelectDeviceState() {
        boolean sleepState = mDeviceStatesList.get(DEVICE_STATE_SLEEP_INDEX).isCheckout;
        boolean closeState = mDeviceStatesList.get(DEVICE_STATE_CLOSE_INDEX).isCheckout;
        if (sleepState == false && closeState == false) {
            return true;
        }
        return false;
    }

    private String getResourcesString(int id) {
        return getResources().getString(id);
    }


    @Override
    public AddTimingPresenter getPresenter() {
        // Builds a new presenter on each call.
        return new AddTimingPresenter();
    }

    protected void showXqProgressDialog() {
        // Runs on the UI thread; any earlier dialog is cancelled first so at most one shows, and
        // it cannot be cancelled by the user until a callback dismisses it.
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
            mXQProgressDialog = new XQProgressDialog(activity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }
}
