/*
 * Base activity for screens with a multi-select mode over a list of items. It wires the title bar
 * and select-all controls in onCreate and toggles between the normal and multi-select views. It
 * keeps the selection title and select-all label in step with the counts subclasses report through
 * getTotalCount and getSelectedCount. A count change arriving through onQuantityChange refreshes
 * the title, and back press leaves multi-select before closing the screen.
 */
package com.melvenex.cameralib.ui.base;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.independent.R;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;

public abstract class BaseCameraSelectActivity extends BaseCameraPluginActivity implements View.OnClickListener, IQuantityChangeListener {
    public TextView mSelectAllBtn;
    public boolean mIsMultiSelectMode = false;
    public TextView mSelectTitleView;
    private Vibrator mVibrator;
    public TextView mSelectCancel;
    public ImageView mEditBtn;
    public View mSelectTop;
    public View mSelectBottom;
    /**
     * True while the button offers select all; false once every item is selected and it offers
     * unselect all.
     */
    public boolean mSelectAllShowed = true;

    protected abstract int getTotalCount();

    protected abstract int getSelectedCount();

    public BaseCameraSelectActivity() {
    }

    /**
     * Looks up views by id, so the current layout must contain all of them; a missing id leaves a
     * null view and the setOnClickListener calls throw.
     */
    public void initSelectView() {
        mSelectTitleView = findViewById(R.id.select_all_title);//            设置标题栏多选
        mEditBtn = findViewById(R.id.title_bar_share);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mSelectAllBtn = findViewById(R.id.select_all_select);
        mSelectCancel = findViewById(R.id.select_all_cancel);
        mSelectTop = findViewById(R.id.select_all_title_bar_edit); // 显示多选Actionbar
        mSelectBottom = findViewById(R.id.layout_select_bottom);
        mEditBtn.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
        mSelectCancel.setOnClickListener(this);
    }

    @Override
    public void onQuantityChange(int currentCount) {
        refreshSelectTitle();
    }

    @Override
    public void onBackPressed() {
        if (mIsMultiSelectMode) {
            setMultiSelectMode(false);
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initSelectView; setMultiSelectMode uses it for the vibration on entry.
        mVibrator = (Vibrator) activity().getSystemService(VIBRATOR_SERVICE);
//            设置标题栏多选
        initSelectView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With 3 of 10 selected, the title shows select_title_2 with 3 and the button offers select
     * all; with 10 of 10 it switches to unselect all. A count of zero never counts as all
     * selected, so an empty list still shows select all.
     */
    public void refreshSelectTitle() {
        int selectCount = getSelectedCount();
        if (selectCount == 0) {
            mSelectTitleView.setText(R.string.select_title_1);
        } else {
            mSelectTitleView.setText(getString(R.string.select_title_2, selectCount));
        }
        //全部选中时
        if (selectCount != 0 && selectCount == getTotalCount()) {
            mSelectAllShowed = false;
            mSelectAllBtn.setText(R.string.unselect_all);
        } else {
            mSelectAllShowed = true;
            mSelectAllBtn.setText(R.string.select_all);
        }
    }

    public void setMultiSelectMode(boolean isMultiSelectMode) {
        setMultiSelectMode(isMultiSelectMode, false);
    }


    public void setMultiSelectMode(boolean isMultiSelectMode, boolean mSelectAllCheckbox) {
        // Calls that repeat the current mode return early, so the views are not toggled again and
        // entry does not vibrate twice.
        if (mIsMultiSelectMode == isMultiSelectMode) {
            return;
        }
        if (isMultiSelectMode) {
            mSelectAllShowed = true;
            mEditBtn.setVisibility(View.GONE);
            mSelectTop.setVisibility(View.VISIBLE);//显示多选Actionbar
            mSelectBottom.setVisibility(View.VISIBLE);
            // The second argument only controls a 200 ms vibration on entry.
            if (mSelectAllCheckbox) {
                mVibrator.vibrate(200);
            }
        } else {
            mEditBtn.setVisibility(View.VISIBLE);
            mSelectTop.setVisibility(View.GONE);
            mSelectBottom.setVisibility(View.GONE);
        }
        refreshSelectTitle();
        mIsMultiSelectMode = isMultiSelectMode;
    }
}
