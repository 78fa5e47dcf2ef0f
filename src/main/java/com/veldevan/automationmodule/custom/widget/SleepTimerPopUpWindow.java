/*
 * Shows a bottom popup for choosing how often a timed task runs: a panel of five single-choice
 * cycle rows (once, every day, week, weekend, custom) and a panel of seven day checkboxes. Callers
 * chain setTypeList and setDaySelectList, which keep the given lists and make deep copies, then
 * setOnPopUpWindowClickListener, then build and showAtLocation. Taps change only the copies and
 * their checkboxes. The OK, cancel and select-day buttons pass both the original lists and the
 * edited copies to the listener, which decides whether to keep the edits. build reads the copies,
 * so the setters must run before it.
 */
package com.veldevan.automationmodule.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.fentaria.view.wheelview.CustomPopWindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义周期选择PopUpWindow
 */
public class SleepTimerPopUpWindow implements View.OnClickListener {
    private final static String TAG = SleepTimerPopUpWindow.class.getSimpleName();

    /**
     * The lists the caller passed in. Taps never change them, and they reach the listener next to
     * the edited copies for comparison or commit.
     */
    private List<SleepTimerItem> typeList;              //周期list
    /**
     * A deep copy of typeList that taps toggle. Position i matches position i in checkTypeBoxs and
     * textTypeViews.
     */
    private List<SleepTimerItem> typeTempList;          //周期临时list
    private List<SleepTimerItem> daySelectList;         //天list
    /**
     * A deep copy of daySelectList that taps toggle. Position i matches position i in dayCheckBoxs
     * (Monday to Sunday), so the day list must use the same order and have at most seven entries.
     */
    private List<SleepTimerItem> daySelectTempList;     //天临时list
    private CustomPopWindow.PopupWindowBuilder popupWindowBuilder;
    private CustomPopWindow mCustomPopWindow;

    private Button mCancelBtn;
    private Button mOkBtn;
    private Button mSelectDayBtn;         //执行周期选择-自定义选择天
    private View typeAllLayout;
    private View dayAllLayout;


    private Context mContext;
    /**
     * These four lists are filled in init in a fixed order, and the index constants from
     * AddTimingActivity are used directly as positions in them.
     */
    private List<TextView> textTypeViews;
    private List<CheckBox> checkTypeBoxs;

    private List<TextView> textDayViews;
    private List<CheckBox> dayCheckBoxs;

    private View onlyLayout;                  //只执行一次父布局
    private View everyDayLayout;              //每天父布局
    private View weekLayout;                  //每周父布局
    private View weekendLayout;               //周末父布局
    private View customLayout;                //自定义父布局

    private TextView onlyTv;
    private TextView everyDayTv;
    private TextView weekTv;
    private TextView weekendTv;
    private TextView customTv;

    private CheckBox onlyCb;
    private CheckBox everyDayCb;
    private CheckBox weekCb;
    private CheckBox weekendCb;
    private CheckBox customCb;

    private CheckBox mondayCb;
    private CheckBox tuesdayCb;
    private CheckBox wednesdayCb;
    private CheckBox thursdayCb;
    private CheckBox fridayCb;
    private CheckBox saturdayCb;
    private CheckBox sundayCb;

    private TextView mondayTv;
    private TextView tuesdayTV;
    private TextView wednesdayTv;
    private TextView thursdayTV;
    private TextView fridayTV;
    private TextView saturdayTV;
    private TextView sundayTV;

    /**
     * onClick calls this without a null check, so it must be set before the OK, cancel or
     * select-day button is tapped.
     */
    private SleepTimerPopUpWindow.OnPopUpWindowClickListener onPopUpWindowClickListener;

    public interface OnPopUpWindowClickListener {

        void onCancelListener( CustomPopWindow popWindow);

        void onConfirmationListener(List<SleepTimerItem> typeList, List<SleepTimerItem> typeTempList
                , List<SleepTimerItem> daySelectList, List<SleepTimerItem> daySelectTempList
                , CustomPopWindow popWindow);

        void onOkListener(List<SleepTimerItem> typeList, List<SleepTimerItem> typeTempList
                , List<SleepTimerItem> daySelectList
                , List<SleepTimerItem> daySelectTempList
                , CustomPopWindow popWindow);

    }

    public SleepTimerPopUpWindow(Context mContext) {
        this.mContext = mContext;
        init();
    }


    /**
     * Makes the copy by writing the list through Java serialization and reading it back, so every
     * item in the result is a new object and toggling its isCheckout leaves the caller's list
     * unchanged. The list and its items must be serializable. On an IOException or
     * ClassNotFoundException the error is logged and an empty list is returned. A null argument is
     * written and read back as null, which build then treats as no list.
     */
    private List<SleepTimerItem> deepClone(List<SleepTimerItem> tempList) {
        List<SleepTimerItem> typeTempList = new ArrayList<>();
        try {
            //序列化对象
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(tempList);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            typeTempList = (List<SleepTimerItem>) ois.readObject();

        } catch (IOException | ClassNotFoundException e) {
            Log.i(TAG, "setSleepTypeList: " + e.getMessage());
        }
        return typeTempList;
    }


    private void init() {
        // The view is inflated without a parent; it is attached through the popup builder at the
        // end of this method.
        View popUpWindowView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_v2, null, false);
        textTypeViews = new ArrayList<>();
        checkTypeBoxs = new ArrayList<>();
        textDayViews = new ArrayList<>();
        dayCheckBoxs = new ArrayList<>();
        typeAllLayout = popUpWindowView.findViewById(R.id.type_all);
        dayAllLayout = popUpWindowView.findViewById(R.id.day_all);

        mCancelBtn = (Button) popUpWindowView.findViewById(R.id.cancel_btn);
        mOkBtn = (Button) popUpWindowView.findViewById(R.id.ok_btn);
        mSelectDayBtn = (Button) popUpWindowView.findViewById(R.id.select_day_btn);
        onlyTv = (TextView) popUpWindowView.findViewById(R.id.only_tv);
        everyDayTv = (TextView) popUpWindowView.findViewById(R.id.every_day_tv);
        weekTv = (TextView) popUpWindowView.findViewById(R.id.week_tv);
        weekendTv = (TextView) popUpWindowView.findViewById(R.id.weekend_tv);
        customTv = (TextView) popUpWindowView.findViewById(R.id.custom_tv);

        onlyCb = (CheckBox) popUpWindowView.findViewById(R.id.only_cb);
        everyDayCb = (CheckBox) popUpWindowView.findViewById(R.id.every_day_cb);
        weekCb = (CheckBox) popUpWindowView.findViewById(R.id.week_cb);
        weekendCb = (CheckBox) popUpWindowView.findViewById(R.id.weekend_cb);
        customCb = (CheckBox) popUpWindowView.findViewById(R.id.custom_cb);

        mondayCb = (CheckBox) popUpWindowView.findViewById(R.id.monday_cb);
        tuesdayCb = (CheckBox) popUpWindowView.findViewById(R.id.tuesday_cb);
        wednesdayCb = (CheckBox) popUpWindowView.findViewById(R.id.wednesday_cb);
        thursdayCb = (CheckBox) popUpWindowView.findViewById(R.id.thursday_cb);
        fridayCb = (CheckBox) popUpWindowView.findViewById(R.id.friday_cb);
        saturdayCb = (CheckBox) popUpWindowView.findViewById(R.id.saturday_cb);
        sundayCb = (CheckBox) popUpWindowView.findViewById(R.id.sunday_cb);

        mondayTv = (TextView) popUpWindowView.findViewById(R.id.monday_tv);
        tuesdayTV = (TextView) popUpWindowView.findViewById(R.id.tuesday_tv);
        wednesdayTv = (TextView) popUpWindowView.findViewById(R.id.wednesday_tv);
        thursdayTV = (TextView) popUpWindowView.findViewById(R.id.thursday_tv);
        fridayTV = (TextView) popUpWindowView.findViewById(R.id.friday_tv);
        saturdayTV = (TextView) popUpWindowView.findViewById(R.id.saturday_tv);
        sundayTV = (TextView) popUpWindowView.findViewById(R.id.sunday_tv);

        onlyLayout = popUpWindowView.findViewById(R.id.only_layout);
        everyDayLayout = popUpWindowView.findViewById(R.id.every_day_layout);
        weekLayout = popUpWindowView.findViewById(R.id.week_layout);
        weekendLayout = popUpWindowView.findViewById(R.id.weekend_layout);
        customLayout = popUpWindowView.findViewById(R.id.custom_layout);

        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        mSelectDayBtn.setOnClickListener(this);
        onlyLayout.setOnClickListener(this);
        everyDayLayout.setOnClickListener(this);
        weekLayout.setOnClickListener(this);
        weekendLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);

        mondayCb.setOnClickListener(this);
        tuesdayCb.setOnClickListener(this);
        wednesdayCb.setOnClickListener(this);
        thursdayCb.setOnClickListener(this);
        fridayCb.setOnClickListener(this);
        saturdayCb.setOnClickListener(this);
        sundayCb.setOnClickListener(this);

        onlyCb.setOnClickListener(this);
        everyDayCb.setOnClickListener(this);
        weekCb.setOnClickListener(this);
        weekendCb.setOnClickListener(this);
        customCb.setOnClickListener(this);


        textTypeViews.add(onlyTv);
        textTypeViews.add(everyDayTv);
        textTypeViews.add(weekTv);
        textTypeViews.add(weekendTv);
        textTypeViews.add(customTv);

        checkTypeBoxs.add(onlyCb);
        checkTypeBoxs.add(everyDayCb);
        checkTypeBoxs.add(weekCb);
        checkTypeBoxs.add(weekendCb);
        checkTypeBoxs.add(customCb);

        textDayViews.add(mondayTv);
        textDayViews.add(tuesdayTV);
        textDayViews.add(wednesdayTv);
        textDayViews.add(thursdayTV);
        textDayViews.add(fridayTV);
        textDayViews.add(saturdayTV);
        textDayViews.add(sundayTV);

        dayCheckBoxs.add(mondayCb);
        dayCheckBoxs.add(tuesdayCb);
        dayCheckBoxs.add(wednesdayCb);
        dayCheckBoxs.add(thursdayCb);
        dayCheckBoxs.add(fridayCb);
        dayCheckBoxs.add(saturdayCb);
        dayCheckBoxs.add(sundayCb);

        // The cast means the context passed to the constructor must be an Activity. Only the
        // builder is prepared here; the window itself is created in build.
        popupWindowBuilder = new CustomPopWindow.PopupWindowBuilder((Activity) mContext)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setBGAlpha(0.8f)
                .setView(popUpWindowView)
                .setAnimationStyle(com.xiaomi.common.R.style.picker_view_slide_anim);
    }

    /**
     * 刷新天UI
     *
     * @param dayIndex dayIndex
     */
    private void refreshDayUI(Integer dayIndex) {
        // Flips one day in the working copy and sets its checkbox to the stored value. The tap has
        // already toggled the box, so this keeps the box in step with the data; for example,
        // Monday stored false becomes true and its box is set checked.
        SleepTimerItem sleepTimerItem = daySelectTempList.get(dayIndex);
        sleepTimerItem.isCheckout = !sleepTimerItem.isCheckout;
        dayCheckBoxs.get(dayIndex).setChecked(sleepTimerItem.isCheckout);
    }


    /**
     * 刷新天UI
     */
    private void refreshDayUI() {
        // Clears every day in the working copy and its checkbox; onClick uses this when "only
        // once" is chosen, so no weekday stays selected with it.
        for (int i = 0; i < daySelectTempList.size(); i++) {
            SleepTimerItem sleepTimerItem = daySelectTempList.get(i);
            sleepTimerItem.isCheckout = false;
            dayCheckBoxs.get(i).setChecked(false);
        }
    }


    /**
     * 刷新类型UI
     *
     * @param checkIndex checkIndex
     */
    private void refreshTypeUI(Integer checkIndex) {

        // Keeps at most one cycle selected: the tapped position flips and every other one is
        // cleared, and the text color shows the result. For example, with every day selected,
        // tapping week leaves week true in main_color and every day false in black; tapping week
        // again leaves nothing selected.
        for (int i = 0; i < typeTempList.size(); i++) {
            SleepTimerItem sleepTimerItem = typeTempList.get(i);
            if (i == checkIndex) {
                sleepTimerItem.isCheckout = !sleepTimerItem.isCheckout;
                if (sleepTimerItem.isCheckout) {
                    checkTypeBoxs.get(i).setChecked(true);
                    textTypeViews.get(i).setTextColor(mContext.getResources().getColor(R.color.main_color));
                } else {
                    sleepTimerItem.isCheckout = false;
                    checkTypeBoxs.get(i).setChecked(false);
                    textTypeViews.get(i).setTextColor(mContext.getResources().getColor(R.color.black));
                }
            } else {
                sleepTimerItem.isCheckout = false;
                checkTypeBoxs.get(i).setChecked(false);
                textTypeViews.get(i).setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }

    }

    /**
     * 替换布局
     *
     * @param flag flag
     */
    private void replaceView(boolean flag) {
        // true swaps to the day panel, with the select-day button in place of OK; false shows the
        // cycle panel with OK.
        if (flag) {
            typeAllLayout.setVisibility(View.GONE);
            mOkBtn.setVisibility(View.GONE);
            mSelectDayBtn.setVisibility(View.VISIBLE);
            dayAllLayout.setVisibility(View.VISIBLE);
        } else {
            mOkBtn.setVisibility(View.VISIBLE);
            typeAllLayout.setVisibility(View.VISIBLE);
            dayAllLayout.setVisibility(View.GONE);
            mSelectDayBtn.setVisibility(View.GONE);
        }
    }

    public SleepTimerPopUpWindow build() {
        // The window is created again on each call, so each build gives a new window from the same
        // builder and views.
        mCustomPopWindow = popupWindowBuilder.create();

        // Checkbox states are restored from the working copies, not the originals, so edits made
        // before a later build carry over.
        if (null != daySelectTempList) {
            dayAllLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < daySelectTempList.size(); i++) {
                boolean isCheckout = daySelectTempList.get(i).isCheckout;
                dayCheckBoxs.get(i).setChecked(isCheckout);
            }
        } else {
            dayAllLayout.setVisibility(View.GONE);
        }

        if (null != typeTempList) {
            typeAllLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < typeTempList.size(); i++) {
                boolean isCheckout = typeTempList.get(i).isCheckout;
                checkTypeBoxs.get(i).setChecked(isCheckout);
                if (isCheckout) {
                    textTypeViews.get(i).setTextColor(mContext.getResources().getColor(R.color.main_color));
                } else {
                    textTypeViews.get(i).setTextColor(mContext.getResources().getColor(R.color.black));
                }
            }
        } else {
            typeAllLayout.setVisibility(View.GONE);
        }

        // This runs after the visibility choices above and overrides them, so a built popup always
        // opens on the cycle panel with the day panel hidden.
        replaceView(false);
        return this;
    }

    /**
     * Returns the list the caller supplied; the edited copy reaches callers only through the
     * listener callbacks.
     */
    public List<SleepTimerItem> getDaySelectList() {
        return daySelectList;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each id is tested in its own if rather than an else-if chain; ids differ, so at most one
        // branch runs per click.
        if (id == R.id.ok_btn) {
            onPopUpWindowClickListener.onOkListener(typeList, typeTempList, daySelectList, daySelectTempList, mCustomPopWindow);
        }

        if (id == R.id.cancel_btn) {
            onPopUpWindowClickListener.onCancelListener( mCustomPopWindow);
        }

        if (id == R.id.select_day_btn) {
            onPopUpWindowClickListener.onConfirmationListener(typeList, typeTempList, daySelectList, daySelectTempList, mCustomPopWindow);
        }


        if (id == R.id.monday_cb) {
            refreshDayUI(AddTimingActivity.MONDAY_INDEX);
        }

        if (id == R.id.tuesday_cb) {
            refreshDayUI(AddTimingActivity.TUESDAY_INDEX);
        }

        if (id == R.id.wednesday_cb) {
            refreshDayUI(AddTimingActivity.WEDNESDAY_INDEX);
        }

        if (id == R.id.thursday_cb) {
            refreshDayUI(AddTimingActivity.THURSDAY_INDEX);
        }

        if (id == R.id.friday_cb) {
            refreshDayUI(AddTimingActivity.FRIDAY_INDEX);
        }

        if (id == R.id.saturday_cb) {
            refreshDayUI(AddTimingActivity.SATURDAY_INDEX);
        }

        if (id == R.id.sunday_cb) {
            refreshDayUI(AddTimingActivity.SUNDAY_INDEX);
        }


        // Choosing "only once" also clears all days; this clearing does not happen when the same
        // tap turns "only once" off.
        if (id == R.id.only_cb) {
            refreshTypeUI(AddTimingActivity.EXECUTE_ONLY_INDEX);
            refreshDayUI();
        }

        if (id == R.id.every_day_cb) {
            refreshTypeUI(AddTimingActivity.EXECUTE_EVERY_DAY_INDEX);
        }

        if (id == R.id.week_cb) {
            refreshTypeUI(AddTimingActivity.EXECUTE_WEEK_INDEX);
        }

        if (id == R.id.weekend_cb) {
            refreshTypeUI(AddTimingActivity.EXECUTE_WEEKEND_INDEX);
        }

        if (id == R.id.custom_cb) {
            // Forced on before the toggle because refreshTypeUI flips the stored state; the toggle
            // is skipped when custom is already stored as checked, so it stays chosen.
            customCb.setChecked(true);
            if (!typeTempList.get(AddTimingActivity.EXECUTE_CUSTOM_INDEX).isCheckout) {
                refreshTypeUI(AddTimingActivity.EXECUTE_CUSTOM_INDEX);
            }
            // Nothing in this class swaps back to the cycle panel except build, so after this the
            // day panel stays until the popup is built again.
            replaceView(true);
        }

    }

    public SleepTimerPopUpWindow setDaySelectList(List<SleepTimerItem> daySelectList) {
        this.daySelectList = daySelectList;
        // Calling this after build replaces the working copy, but the checkboxes show it only once
        // build runs again.
        this.daySelectTempList = deepClone(daySelectList);
        return this;
    }

    public OnPopUpWindowClickListener getOnPopUpWindowClickListener() {
        return onPopUpWindowClickListener;
    }

    public SleepTimerPopUpWindow setOnPopUpWindowClickListener(OnPopUpWindowClickListener onPopUpWindowClickListener) {
        this.onPopUpWindowClickListener = onPopUpWindowClickListener;
        return this;
    }


    public SleepTimerPopUpWindow setTypeList(List<SleepTimerItem> typeList) {
        this.typeList = typeList;
        // Calling this after build replaces the working copy, but the checkboxes show it only once
        // build runs again.
        this.typeTempList = deepClone(typeList);
        return this;
    }


    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Nothing happens if build has not run yet or the window is already showing, so calling
        // this twice does not show it twice.
        if (null != mCustomPopWindow && !mCustomPopWindow.getPopupWindow().isShowing()) {
            mCustomPopWindow.showAtLocation(parent, gravity, x, y);
        }
    }


}
