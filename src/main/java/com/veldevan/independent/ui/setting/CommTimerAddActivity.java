/*
 * Screen for creating a timed device automation with a start and an end time, plus optional
 * weekday repeats. handleIntent reads the device and page info and supplies an AutomationInfo.
 * initView builds the time picker and the repeat row, and setListener wires the clicks. Weekday
 * flags live in mWeekDayArray. The repeat page can replace them through onActivityResult, and the
 * picker's month and year wheels redraw the row text. Saving fills the AutomationInfo with two
 * cron-style timers and the page's on/off methods and params. It then sends the info, closing only
 * on success.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.veldevan.independent.bean.timer.DayOfWeek;
import com.veldevan.independent.bean.timer.Repeat;
import com.veldevan.independent.utils.CorntabUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.wheelview.OnWheelChangedListener;
import com.fentaria.view.wheelview.PickType;
import com.fentaria.view.wheelview.WheelView;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 定时
 *
 */
public class CommTimerAddActivity extends BaseImiActivity implements View.OnClickListener {
    private DeviceInfo mDeviceInfo;
    private TimePageInfo mTimePageInfo;
    /**
     * Stays ONETIME unless the repeat page returns another value. When ONETIME, both timers are
     * pinned to today's day and month.
     */
    private Repeat mRepeat = Repeat.ONETIME;
    /**
     * One flag per weekday, index 0 to 6, fed to DayOfWeek.valueOf and CorntabParam.setWeekday.
     */
    private boolean[] mWeekDayArray = new boolean[7];

    private View mReturn;
    private SettingsItemView mRepeatItemView;
    protected ImiDataPickWrapper dataPickWrapper;
    private XQProgressDialog mXQProgressDialog;
    /**
     * Supplied by the intent when editing; otherwise handleIntent creates an empty one.
     */
    protected AutomationInfo automationInfo;

    private View mTitleBarSave;

    public final int REQUEST_CODE_REPEAT = 103;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_add_sleep_timer;
    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * Posts through runOnUiThread so the request callback can call it from any thread. It does
     * nothing if the activity is already finishing.
     */
    private void cancelXqProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
        });
    }

    /**
     * Adds no timer info, so handleIntent starts from a fresh AutomationInfo.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, TimePageInfo page) {
        Intent intent = new Intent(context, CommTimerAddActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("intent_key_timer_page_info", page);
        return intent;
    }

    /**
     * Formats one field and parses it as an int. For example, pattern "HH" on 09:30 yields "09"
     * and then 9. An empty result gives 0.
     */
    private static int date2Time(String pattern, Date date) {
        final String time = new SimpleDateFormat(pattern, Locale.CHINESE).format(date);
        return TextUtils.isEmpty(time) ? 0 : Integer.parseInt(time);
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mTimePageInfo = intent.getParcelableExtra("intent_key_timer_page_info");
        automationInfo = intent.getParcelableExtra("intent_key_timer_info");
        if (mDeviceInfo == null || mTimePageInfo == null) {
            finish();
        }
        if (automationInfo == null) {
            automationInfo = new AutomationInfo();
        }
    }

    @Override
    public void initData() {

    }

    private void doGotoRepeatPage() {
        Intent intent = CommTimerRepeatChooseActivity.createIntent(activity(), mWeekDayArray);
        startActivityForResult(intent, REQUEST_CODE_REPEAT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_REPEAT:
                // If the array is missing, the old flags and row text stay, but mRepeat is still
                // replaced by whatever the result carries.
                boolean[] ar = data.getBooleanArrayExtra("intent_key_day_week_array");
                mRepeat = (Repeat) data.getSerializableExtra("intent_key_day_type");
                if (null != ar) {
                    mWeekDayArray = ar;
                    setRepeatItemText(mWeekDayArray);
                }
                break;
        }
    }

    /**
     * Turns each set flag's index into a DayOfWeek and lets CorntabParam phrase them. For example,
     * flags at 1 and 3 give the text for those two days.
     */
    private void setRepeatItemText(boolean[] weekDayArray) {
        List<DayOfWeek> list = new ArrayList<DayOfWeek>();
        for (int i = 0; i < weekDayArray.length; ++i) {
            if (weekDayArray[i]) {
                list.add(DayOfWeek.valueOf(i));
            }
        }
        CorntabUtils.CorntabParam corntabParam = CorntabUtils.CorntabParam.createCorntabParam(list);
        String txt = corntabParam.getRepeatString(activity());
        mRepeatItemView.setInfo(txt);
    }

    /**
     * Seed for the weekday flags used by initView: all seven false here, so a new timer starts
     * with no repeat days. Subclasses override it.
     */
    public boolean[] getWeekDayArray() {
        boolean[] mWeekDayArray = new boolean[7];
        Arrays.fill(mWeekDayArray, false);
        return mWeekDayArray;
    }

    @Override
    public void initView() {
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.timer_sleep_time_title);

        mReturn = findView(R.id.title_bar_return);

        View pickLayout = findView(R.id.date_time_picker);
        mRepeatItemView = findView(R.id.item_time_repeat);
        // The wrapper must exist before setListener attaches wheel listeners and before
        // doSaveAddTimer reads times.
        dataPickWrapper = new ImiDataPickWrapper(pickLayout, activity(), PickType.TIME);
        dataPickWrapper.initDataLayoutView();

        mTitleBarSave = findView(R.id.title_bar_ok);

        // Goes through the overridable getter, so an edit screen can start from stored days.
        mWeekDayArray = getWeekDayArray();
        setRepeatItemText(mWeekDayArray);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void setListener() {
        mTitleBarSave.setOnClickListener(this);
        mReturn.setOnClickListener(this);
        mRepeatItemView.setOnClickListener(this);
        dataPickWrapper.setOnMonthChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setRepeatItemText(mWeekDayArray);
            }
        });
        dataPickWrapper.setOnYearChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setRepeatItemText(mWeekDayArray);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Views are matched by reference against the fields set in initView.
        if (v == mReturn) {
            finish();
        } else if (v == mRepeatItemView) {
            doGotoRepeatPage();
        } else if (v == mTitleBarSave) {
            doSaveAddTimer();
        }
    }

    /**
     * Shows a wait dialog while sending. Failure only dismisses it, leaving the user on the form.
     * Success returns RESULT_OK and closes.
     */
    public void doReqSetAutoTimer(AutomationInfo info) {
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        IndependentHelper.getCommAuto().settingAuto(info, new ImiCallback() {
            @Override
            public void onFailed(int code, String msg) {
                cancelXqProgressDialog();
            }

            @Override
            public void onSuccess(Object result) {
                cancelXqProgressDialog();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showXqProgressDialog(String str) {
        // Cancels any earlier dialog first so only one is held in the field.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(true);
        mXQProgressDialog.setMessage(str);
        mXQProgressDialog.show();
    }

    public void doSaveAddTimer() {
        // Both picker values are parsed as "HH:mm". An unparsable one aborts the save without a
        // message.
        Date yyddmmStartDate = TimeUtils.time2Date("HH:mm", dataPickWrapper.getStartData());
        Date yyddmmEndDate = TimeUtils.time2Date("HH:mm", dataPickWrapper.getEndData());
        if (yyddmmStartDate == null || yyddmmEndDate == null) {
            return;
        } else {
            // Equal times are rejected too, so an end of 08:00 with a start of 08:00 shows the
            // toast.
            if (dataPickWrapper.getStartDataV2().compareTo(dataPickWrapper.getEndDataV2()) >= 0) {
                ToastUtil.showMessage(activity(), R.string.star_time_after_end_time);
                return;
            }
        }
        // The name is the title string, a colon and the start text, for example title plus
        // ":07:30".
        automationInfo.setName(getString(R.string.timer_sleep_title) + ":" + dataPickWrapper.getStartData());
        automationInfo.setDeviceId(mDeviceInfo.getDeviceId());
        automationInfo.setPushEnabled(true);
        automationInfo.setTimerEnabled(true);
        automationInfo.setTimerStartEnabled(true);
        automationInfo.setTimerEndEnabled(true);

        CorntabUtils.CorntabParam startTimer = new CorntabUtils.CorntabParam();
        startTimer.hour = date2Time("HH", yyddmmStartDate);
        startTimer.minute = date2Time("mm", yyddmmStartDate);

        // Calendar.MONTH is zero-based, so +1 gives 1 to 12. The day and month come from the
        // current date, not from the picker.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (mRepeat == Repeat.ONETIME) {
            startTimer.day = day;
            startTimer.month = month;
        }
        // Start and end timers both get the same weekday flags.
        for (int i = 0; i < mWeekDayArray.length; i++) {
            startTimer.setWeekday(i, mWeekDayArray[i]);
        }
        automationInfo.setStartTime(startTimer);
        automationInfo.setOn_method(mTimePageInfo.getmONMethod());
        automationInfo.setOn_param(mTimePageInfo.getmONParams());

        automationInfo.setOff_method(mTimePageInfo.getmOFFMethod());
        automationInfo.setOff_param(mTimePageInfo.getmOFFParams());

        automationInfo.setOff_param(mTimePageInfo.getmOFFParams());
        //设置结束时间
        CorntabUtils.CorntabParam endTimer = new CorntabUtils.CorntabParam();
        if (mRepeat == Repeat.ONETIME) {
            endTimer.day = day;
            endTimer.month = month;
        }
        endTimer.hour = date2Time("HH", yyddmmEndDate);
        endTimer.minute = date2Time("mm", yyddmmEndDate);
        for (int i = 0; i < mWeekDayArray.length; i++) {
            endTimer.setWeekday(i, mWeekDayArray[i]);
        }
        automationInfo.setEndTime(endTimer);
        //做请求告诉设备
        doReqSetAutoTimer(automationInfo);
    }
}
