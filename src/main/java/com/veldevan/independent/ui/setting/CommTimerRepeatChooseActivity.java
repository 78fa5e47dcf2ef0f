/*
 * Lets the user pick how a timer repeats: once, every day, workdays, weekend, or a custom set of
 * days. It starts from a weekday boolean array passed in. The array is turned into DayOfWeek
 * values, CorntabUtils.CorntabParam derives the matching Repeat, and the item at that Repeat's
 * value is marked. A fixed option returns at once, while the custom option opens the day picker
 * and takes its result. On each way out, doFinish sets RESULT_OK with the chosen Repeat and its
 * week array.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.DayOfWeek;
import com.veldevan.independent.bean.timer.Repeat;
import com.veldevan.independent.utils.CorntabUtils;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommTimerRepeatChooseActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * 自定义 重复天数码
     */
    public final int REQUEST_CODE_DAY_WEEK = 104;
    private View mReturn;
    /**
     * setSelectType indexes this array with repeatType.value(). settingsItemViews wraps the same
     * array, so indexOf gives a clicked item's Repeat value.
     */
    private SettingsItemView[] mItemCheckBox;
    /**
     * Slot i is true when DayOfWeek.valueOf(i) is one of the chosen days.
     */
    private boolean[] mWeekArray;
    private CorntabUtils.CorntabParam corntabParam;
    private List<DayOfWeek> mDayOfWeekList;
    private Repeat mRepeat;
    private List<SettingsItemView> settingsItemViews;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_repeat_choose;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public static Intent createIntent(Context context, boolean[] weekArray) {
        Intent intent = new Intent(context, CommTimerRepeatChooseActivity.class);
        intent.putExtra("intent_key_day_week_array", weekArray);
        return intent;
    }


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void handleIntent(Intent intent) {
        mWeekArray = intent.getBooleanArrayExtra("intent_key_day_week_array");
        if (mWeekArray == null || mWeekArray.length == 0) {
            // A missing or empty array becomes seven unset days, so a new timer starts with no day
            // chosen.
            mWeekArray = new boolean[7];
            Arrays.fill(mWeekArray, false);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }


    @Override
    public void initView() {
        TextView titleBarTitle = (TextView) findView(R.id.title_bar_title);
        titleBarTitle.setText(R.string.plug_timer_repeat);
        mReturn = findView(R.id.title_bar_return);
        initSelectCheckBox();
    }

    // 选项顺序与 Repeat 的取值一致
    private void initSelectCheckBox() {
        SettingsItemView itemOneShot = (SettingsItemView) findView(R.id.item_one_shot);
        SettingsItemView itemEveryday = findViewById(R.id.item_everyday);
        SettingsItemView itemWorkday = findViewById(R.id.item_workday);
        SettingsItemView itemWeekend = findViewById(R.id.item_weekend);
        SettingsItemView itemDiy = findViewById(R.id.item_diy);
        settingsItemViews = Arrays.asList(mItemCheckBox = new SettingsItemView[]{itemOneShot,
                itemEveryday, itemWorkday, itemWeekend, itemDiy});
        for (int i = 0; i < mItemCheckBox.length; i++) {
            SettingsItemView settingsItemView = mItemCheckBox[i];
            settingsItemView.setOnClickListener(this);
            settingsItemView.seClickImageResource(R.drawable.icon_select_blue);
        }
        doRefurbishViewState();
    }

    private void doRefurbishViewState() {
        mDayOfWeekList = new ArrayList<>();
        // For example, an array true only at slots 0 and 6 yields DayOfWeek.valueOf(0) and
        // valueOf(6), and createCorntabParam decides which Repeat that set matches.
        for (int i = 0; i < mWeekArray.length; i++) {
            if (mWeekArray[i]) {
                mDayOfWeekList.add(DayOfWeek.valueOf(i));
            }
        }
        corntabParam = CorntabUtils.CorntabParam.createCorntabParam(mDayOfWeekList);
        setSelectType(corntabParam.getRepeatType());
    }

    private void setSelectType(Repeat repeatType) {
        mRepeat = repeatType;
        for (int i = 0; i < mItemCheckBox.length; i++) {
            SettingsItemView settingsItemView = mItemCheckBox[i];
            settingsItemView.setArrowSelect(false);
        }
        // Exactly one item ends up marked: all are cleared first, then the one at the Repeat's
        // value is set.
        mItemCheckBox[repeatType.value()].setArrowSelect(true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            doFinish();
            finish();
        } else if (settingsItemViews.contains(v)) {
            int index = settingsItemViews.indexOf(v);
            // The clicked item's position is its Repeat value; for example, index 2 gives
            // Repeat.valueOf(2).
            setSelectType(Repeat.valueOf(index));
            if (index == Repeat.DIY.value()) {
                Intent intent = CommTimerDayWeekChooseActivity.createIntent(activity(), mWeekArray);
                startActivityForResult(intent, REQUEST_CODE_DAY_WEEK);
            } else {
                doFinish();
                finish();
            }
            // The marked item is derived again from mWeekArray. For a fixed option, doFinish has
            // already replaced that array with corntabParam.weeks.
            doRefurbishViewState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_DAY_WEEK) {
                // The day picker's array replaces the current one, and the marked option is
                // derived again from it.
                mWeekArray = data.getBooleanArrayExtra("intent_key_day_week_array");
                doRefurbishViewState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK with the current choice, set before super closes the screen.
        doFinish();
        super.onBackPressed();
    }

    private void doFinish() {
        // Fixed options take their week array from corntabParam after setRepeat. The custom option
        // keeps the days the user picked.
        if (mRepeat != Repeat.DIY) {
            corntabParam.setRepeat(mRepeat);
            mWeekArray = corntabParam.weeks;
        }
        Intent intent = new Intent();
        intent.putExtra("intent_key_day_week_array", mWeekArray);
        intent.putExtra("intent_key_day_type", mRepeat);
        setResult(RESULT_OK, intent);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
