/*
 * Lets the user tick any of the seven weekdays and hands the choice back as a boolean array. The
 * caller passes the current flags under "intent_key_day_week_array". handleIntent falls back to
 * seven false flags when that array is missing or empty. initView maps the flags onto the checkbox
 * rows, index 0 Sunday to 6 Saturday. The boxes' state is read only on leaving. Both the return
 * button and Back call doFinish first, which copies each box back into the array and always sets
 * RESULT_OK.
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
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.Arrays;
import java.util.List;

/**
 * 用于選擇定時信息
 *
 */
public class CommTimerDayWeekChooseActivity extends BaseImiActivity
        implements View.OnClickListener, SettingsItemView.OnSelectedListener {
    /**
     * Holds the caller's flags. doFinish overwrites it in place with the boxes' state.
     */
    private boolean[] mCheckedArray;

    private View mReturn;

    /**
     * Index order Sunday to Saturday must match the indices the caller uses for its weekday flags.
     */
    private SettingsItemView[] mItemCheckBox;

    private List<SettingsItemView> settingsItemViews;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_day_week_choose;
    }

    @Override
    protected void initActivityNeed() {

    }

    public static Intent createIntent(Context context, boolean[] args) {
        Intent intent = new Intent(context, CommTimerDayWeekChooseActivity.class);
        intent.putExtra("intent_key_day_week_array", args);
        return intent;
    }

    @Override
    public void initData() {

    }

    @Override
    public void handleIntent(Intent intent) {
        mCheckedArray = intent.getBooleanArrayExtra("intent_key_day_week_array");
        if (mCheckedArray == null || mCheckedArray.length == 0) {
            mCheckedArray = new boolean[7];
            Arrays.fill(mCheckedArray, false);
        }
    }

    @Override
    public void initView() {
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.plug_timer_sef_define);
        mReturn = findView(R.id.title_bar_return);
        initSelectCheckBox();
    }

    private void initSelectCheckBox() {
        SettingsItemView itemSunday = findView(R.id.item_sunday);
        SettingsItemView itemMonday = findViewById(R.id.item_monday);
        SettingsItemView itemTuesday = findViewById(R.id.item_tuesday);
        SettingsItemView itemWednesday = findViewById(R.id.item_wednesday);
        SettingsItemView itemThursday = findViewById(R.id.item_thursday);
        SettingsItemView itemFriday = findViewById(R.id.item_friday);
        SettingsItemView itemSaturday = findViewById(R.id.item_saturday);
        mItemCheckBox = new SettingsItemView[7];
        mItemCheckBox[0] = itemSunday;
        mItemCheckBox[1] = itemMonday;
        mItemCheckBox[2] = itemTuesday;
        mItemCheckBox[3] = itemWednesday;
        mItemCheckBox[4] = itemThursday;
        mItemCheckBox[5] = itemFriday;
        mItemCheckBox[6] = itemSaturday;

        settingsItemViews = Arrays.asList(mItemCheckBox);
        for (int i = 0; i < mItemCheckBox.length; ++i) {
            mItemCheckBox[i].setOnSelectedListener(this);
        }
        initViewState();
    }

    /**
     * Left empty: selection is not tracked live but read from each view in doFinish.
     */
    @Override
    public void onCheckedChanged(View view, boolean isChecked) {

    }

    /**
     * Restores each box from the incoming flags. Its loop length comes from the array, not the
     * view count.
     */
    private void initViewState() {
        for (int i = 0; i < mCheckedArray.length; ++i) {
            mItemCheckBox[i].setSelect(mCheckedArray[i]);
        }
    }

    private void setSelectType(DayOfWeek dayOfWeek) {
        mItemCheckBox[dayOfWeek.value()].setSelect(!mItemCheckBox[dayOfWeek.value()].isChecked());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Matched by view id rather than by reference to mReturn.
        if (v.getId() == R.id.title_bar_return) {
            doFinish();
            finish();
        }
    }

    /**
     * Sets the result before the base class finishes, so leaving with Back also returns the
     * current selection.
     */
    @Override
    public void onBackPressed() {
        doFinish();
        super.onBackPressed();
    }

    /**
     * Result is always RESULT_OK, so any way of leaving counts as confirming the ticked days.
     */
    private void doFinish() {
        for (int i = 0; i < mItemCheckBox.length; ++i) {
            SettingsItemView itemView = mItemCheckBox[i];
            mCheckedArray[i] = itemView.isSelected();
        }
        Intent intent = new Intent();
        intent.putExtra("intent_key_day_week_array", mCheckedArray);
        setResult(RESULT_OK, intent);
    }
}
