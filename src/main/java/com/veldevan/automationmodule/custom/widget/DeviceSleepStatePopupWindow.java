/*
 * Bottom popup that lets the user pick one of two device states, sleep or close, with each row
 * shown as a label, a checkbox and a tag image. The caller's list is kept as list, and a
 * serialized deep copy is kept as tempList. A row tap forces one checkbox on, copies the checkbox
 * states into tempList, refills list with tempList's items and fires onItemClick. OK reports each
 * checked item through onOk, and Cancel unchecks everything before onCancel. setList and
 * setOnPopUpWindowClickListener must come before build and showAtLocation, since build reads the
 * list and showing fires the listener for checked rows.
 */
package com.veldevan.automationmodule.custom.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.veldevan.comm.util.ToastUtil;
import com.fentaria.view.wheelview.CustomPopWindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备所有条件设置选择弹出框
 */
public class DeviceSleepStatePopupWindow implements View.OnClickListener {
    private static final String TAG = DeviceSleepStatePopupWindow.class.getSimpleName();
    /**
     * Row indexes into the three index-aligned view lists: 0 is the sleep row and 1 is the close
     * row.
     */
    private static final int DEVICE_STATE_SLEEP = 0;//属性值
    private static final int DEVICE_STATE_CLOSE = 1;//属性值

    //UI参数
    private Context mContext;
    /**
     * The caller's list, refilled in place with tempList's items on every sync, so the caller sees
     * the updated isCheckout flags.
     */
    private List<SleepTimerItem> list;
    /**
     * Working copy built by deepClone. Its isCheckout flags follow the checkboxes and are pushed
     * into list.
     */
    private List<SleepTimerItem> tempList;
    private CustomPopWindow.PopupWindowBuilder popupWindowBuilder;

    //UI对象
    private CustomPopWindow mCustomPopWindow;
    /**
     * Called without a null check by row taps, OK, Cancel and showAtLocation, so it must be set
     * before any of them.
     */
    private OnPopUpWindowClickListener onPopUpWindowClickListener;

    private View mRoomView;
    private Button okBtn, cancelBtn;
    private TextView mPopTitle,deviceSleepTv,deviceCloseTv;
    private View deviceCloseLayout;
    private  CheckBox deviceSleepCb,deviceCloseCb;
    private ImageView mImgTag1,mImgTag2;
    /**
     * Index-aligned with tempList, so entry i belongs to item i; init fills these in
     * sleep-then-close order.
     */
    private List<TextView> deviceSleepStateTextList;
    private List<CheckBox> deviceSleepStateCheckBoxList;
    private List<ImageView> mImgTags;

    public DeviceSleepStatePopupWindow(Context context) {
        this.mContext = context;
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        mRoomView = LayoutInflater.from(mContext).inflate(R.layout.device_sleep_state_layout, null);
        okBtn = mRoomView.findViewById(R.id.ok_btn);
        cancelBtn = mRoomView.findViewById(R.id.cancel_btn);
        deviceSleepTv = mRoomView.findViewById(R.id.device_sleep_tv);
        deviceSleepCb = mRoomView.findViewById(R.id.device_sleep_cb);
        deviceCloseTv = mRoomView.findViewById(R.id.device_close_tv);
        deviceCloseCb = mRoomView.findViewById(R.id.device_close_cb);
        deviceCloseLayout = mRoomView.findViewById(R.id.device_close_layout);
        mPopTitle = mRoomView.findViewById(R.id.pop_title);
        mImgTag1 = mRoomView.findViewById(R.id.img_tag1);
        mImgTag2 = mRoomView.findViewById(R.id.img_tag2);
        deviceSleepStateTextList = new ArrayList<>();
        deviceSleepStateCheckBoxList = new ArrayList<>();
        mImgTags = new ArrayList<>();


        // Labels take clicks too, so tapping a row's text selects it the same way as its checkbox.
        deviceSleepTv.setOnClickListener(this);
        deviceCloseTv.setOnClickListener(this);
        deviceSleepStateTextList.add(deviceSleepTv);
        deviceSleepStateCheckBoxList.add(deviceSleepCb);
        mImgTags.add(mImgTag1);
        deviceSleepStateTextList.add(deviceCloseTv);
        deviceSleepStateCheckBoxList.add(deviceCloseCb);
        mImgTags.add(mImgTag2);

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        deviceSleepCb.setOnClickListener(this);
        deviceCloseCb.setOnClickListener(this);
        // Only configures the popup; create() waits until build(). The cast means the context must
        // be an Activity.
        popupWindowBuilder = new CustomPopWindow.PopupWindowBuilder((Activity) mContext).size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)//是否获取焦点，默认为ture
                .setOutsideTouchable(true)//是否PopupWindow 以外触摸dissmiss
                .setBGAlpha(0.8f) //控制亮度
                .setView(mRoomView)//设置布局
                .setAnimationStyle(com.xiaomi.common.R.style.picker_view_slide_anim);//设置动画
    }

    /**
     * Each item shows either its checkbox or its tag image, never both. list must hold at most two
     * items, one per row.
     */
    private void isShowCheckBox() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isShowCheck) {
                deviceSleepStateCheckBoxList.get(i).setVisibility(View.VISIBLE);
                mImgTags.get(i).setVisibility(View.GONE);
            } else {
                deviceSleepStateCheckBoxList.get(i).setVisibility(View.GONE);
                mImgTags.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Syncs every row from its checkbox: the item's isCheckout flag, label color and tag drawable.
     * It then copies tempList into list and reports list's item at position. For example, after a
     * close tap the boxes read false, true, so item 0 turns black with the n icon, item 1 takes
     * the main color and the s icon, and onItemClick gets item 1.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "NotifyDataSetChanged"})
    private void onchangeDeviceState(int position) {
        for (int i = 0; i < tempList.size(); i++) {
            tempList.get(i).isCheckout = deviceSleepStateCheckBoxList.get(i).isChecked();
            if(deviceSleepStateCheckBoxList.get(i).isChecked()){
                mImgTags.get(i).setBackground(mContext.getDrawable(R.drawable.icon_if_then_s));
                deviceSleepStateTextList.get(i).setTextColor(mContext.getResources().getColor(R.color.main_color));
            }else {
                deviceSleepStateTextList.get(i).setTextColor(mContext.getResources().getColor(R.color.black));
                mImgTags.get(i).setBackground(mContext.getDrawable(R.drawable.icon_if_then_n));
            }
        }

        // Afterwards list holds the same objects as tempList, so later flag changes in tempList
        // show up in list too.
        list.clear();
        list.addAll(tempList);
        onPopUpWindowClickListener.onItemClick(list.get(position), mCustomPopWindow);
    }

    /**
     * Clears every flag, then runs the sync once per row. The listener therefore gets one
     * onItemClick per item, each with isCheckout false.
     */
    private void resetDeviceState() {
        for (SleepTimerItem sleepTimerItem : tempList) {
            sleepTimerItem.isCheckout = false;
        }
        list.clear();
        list.addAll(tempList);
        // Each pass unchecks before calling onchangeDeviceState, so the item reported is built
        // from the current checkbox states.
        for (int i = 0; i < list.size(); i++) {
            deviceSleepStateCheckBoxList.get(i).setChecked(false);
            onchangeDeviceState(i);
        }
    }

    /**
     * Creates the popup and paints each row from tempList's key label and isCheckout flag. setList
     * must come first because list is read here without a null check.
     */
    public DeviceSleepStatePopupWindow build() {
        mCustomPopWindow = popupWindowBuilder.create();
        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                SleepTimerItem item = tempList.get(i);
                if (item.isCheckout) {
                    deviceSleepStateTextList.get(i).setTextColor(mContext.getResources().getColor(R.color.main_color));
                } else {
                    deviceSleepStateTextList.get(i).setTextColor(mContext.getResources().getColor(R.color.black));
                }
                deviceSleepStateTextList.get(i).setText(item.key);
                deviceSleepStateCheckBoxList.get(i).setChecked(item.isCheckout);
            }
        }
        // With one item, only the sleep row stays and the close row is hidden.
        if (list.size() <= 1) {
            deviceCloseLayout.setVisibility(View.GONE);
        }
        isShowCheckBox();
        return this;
    }


    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onClick(View view) {
        // Copies tempList into list and passes every checked item to onOk. This branch does not
        // dismiss the popup; it hands the popup to the listener.
        if (view.getId() == R.id.ok_btn) {
            list.clear();
            list.addAll(tempList);
            boolean isDelete = true;
            for (SleepTimerItem sleepTimerItem : list) {
                if (sleepTimerItem.isCheckout) {
                    onPopUpWindowClickListener.onOk(sleepTimerItem, mCustomPopWindow);
                    isDelete = false;
                }
            }
            // With nothing checked, no onOk fires and a toast asks for a choice.
            if (isDelete) {
                ToastUtil.showMessage(mContext, mContext.getString(R.string.imi_please_select_device_action));
            }

        } else if (view.getId() == R.id.cancel_btn) {
            // The reset comes first, so onCancel sees every item unchecked.
            resetDeviceState();
            onPopUpWindowClickListener.onCancel(mCustomPopWindow);
        } else if (view.getId() == R.id.device_sleep_cb || view.getId() == R.id.device_sleep_tv) {
            // A CheckBox toggles itself before its click listener runs, so a tap on an already
            // checked box would uncheck it. Setting both boxes explicitly keeps exactly one on.
            deviceSleepStateCheckBoxList.get(DEVICE_STATE_SLEEP).setChecked(true);
            deviceSleepStateCheckBoxList.get(DEVICE_STATE_CLOSE).setChecked(false);
            onchangeDeviceState(DEVICE_STATE_SLEEP);
        } else if (view.getId() == R.id.device_close_tv || view.getId() == R.id.device_close_cb) {
            deviceSleepStateCheckBoxList.get(DEVICE_STATE_SLEEP).setChecked(false);
            deviceSleepStateCheckBoxList.get(DEVICE_STATE_CLOSE).setChecked(true);
            onchangeDeviceState(DEVICE_STATE_CLOSE);
        }
    }

    public List<SleepTimerItem> getList() {
        return list;
    }

    public DeviceSleepStatePopupWindow setList(List<SleepTimerItem> list) {
        this.list = list;
        // Items must be Serializable. The clone gives tempList its own item objects, so row edits
        // stay off the caller's original items.
        tempList = deepClone(list);
        return this;
    }

    /**
     * Copies the list and its items by round-tripping them through Java serialization. On an
     * IOException or ClassNotFoundException the error is logged and an empty list comes back, so
     * the row loops then do nothing.
     */
    private List<SleepTimerItem> deepClone(List<SleepTimerItem> list) {
        List<SleepTimerItem> tempList = new ArrayList<>();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(list);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            tempList = (List) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.i(TAG, "setSleepTypeList: " + e.getMessage());
        }
        return tempList;
    }

    public OnPopUpWindowClickListener getOnPopUpWindowClickListener() {
        return onPopUpWindowClickListener;
    }

    public DeviceSleepStatePopupWindow setOnPopUpWindowClickListener(OnPopUpWindowClickListener onPopUpWindowClickListener) {
        this.onPopUpWindowClickListener = onPopUpWindowClickListener;
        return this;
    }

    public DeviceSleepStatePopupWindow setTitle(String title) {
        mPopTitle.setText(title);
        return this;
    }

    public DeviceSleepStatePopupWindow setOKButtonVisibility(int visibility) {
        // With OK hidden, Cancel gets new full-width, wrap-height layout params so it spans the
        // row; these params carry only width and height.
        if (visibility == View.GONE) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            cancelBtn.setLayoutParams(layoutParams);
        }

        okBtn.setVisibility(visibility);
        return this;
    }

    /**
     * False until build has created the popup.
     */
    public boolean isShow() {
        if (mCustomPopWindow != null) {
            return mCustomPopWindow.getPopupWindow().isShowing();
        }
        return false;
    }

    /**
     * Acts only after build and while the popup is hidden. Each checked row is re-synced first,
     * which restyles it and fires onItemClick for it before the popup shows.
     */
    public void showAtLocation(View targetView, int gravity, int x, int y) {
        if (mCustomPopWindow != null && !mCustomPopWindow.getPopupWindow().isShowing()) {
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).isCheckout) {
                    onchangeDeviceState(i);
                }
            }
            mCustomPopWindow.showAtLocation(targetView, gravity, x, y);
        }

    }

    /**
     * Each callback receives the popup so the caller can dismiss it.
     */
    public interface OnPopUpWindowClickListener {
        /**
         * 选项被选中
         *
         * @param item SleepTimeItem
         * @param popupWindow CustomPopWindow
         */
        void onItemClick(SleepTimerItem item, CustomPopWindow popupWindow);

        /**
         * 确定按钮点击事件 ...
         *
         * @param item SleepTimerItem
         * @param popupWindow CustomPopWindow
         */
        void onOk(SleepTimerItem item, CustomPopWindow popupWindow);

        /**
         * 取消按钮点击事件...
         *
         * @param popupWindow CustomPopWindow
         */
        void onCancel(CustomPopWindow popupWindow);
    }
}
