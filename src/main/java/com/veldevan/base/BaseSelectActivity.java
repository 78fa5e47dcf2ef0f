/*
 * Base activity for list screens with a multi-select mode. While selecting, a top bar with cancel
 * and select-all appears, a bottom bar with delete appears, and the edit button is hidden.
 * Subclasses supply the selected and total counts and the delete action. setMultiSelectMode
 * toggles the bars, and refreshSelectTitle rebuilds the title and the select-all label from those
 * counts. A back press leaves selection mode before it closes the screen.
 */
package com.veldevan.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.independent.R;
import com.veldevan.sdk.utils.TitleBarUtil;

public abstract class BaseSelectActivity extends BaseImiActivity implements View.OnClickListener {


    public ImageView mEditBtn;
    private View mDeleteSelectedBtn;
    public View mSelectBottom;
    public View mSelectTop;
    public TextView mSelectAllBtn;
    public TextView mSelectCancel;
    public TextView mSelectTitleView;
    /**
     * mSelectAllShowed is true while the button offers select all and false while it offers
     * unselect all; refreshSelectTitle keeps it in step with the label.
     */
    public boolean mIsMultiSelectMode = false, mSelectAllShowed = true;
    private Vibrator mVibrator;

    /**
     * Needs a layout holding all these ids; a missing one makes findViewById return null and the
     * listener calls below throw. All five clickable views share this activity's onClick.
     */
    public void initSelectView() {
        TitleBarUtil.setTitleBarPadding(findView(R.id.select_all_title_bar_edit));

        mSelectTitleView = findViewById(R.id.select_all_title);
        mEditBtn = findViewById(R.id.title_bar_share);
        mSelectAllBtn = findViewById(R.id.select_all_select);
        mSelectCancel = findViewById(R.id.select_all_cancel);
        if (!TextUtils.isEmpty(cancelName()))
            mSelectCancel.setText(cancelName());
        mSelectTop = findViewById(R.id.select_all_title_bar_edit);
        mSelectBottom = findViewById(R.id.layout_select_bottom);
        mDeleteSelectedBtn = findViewById(R.id.btn_delete_all_selected);

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
        mSelectCancel.setOnClickListener(this);
        mDeleteSelectedBtn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (mIsMultiSelectMode) {
            setMultiSelectMode(false);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Edit, select-all and return clicks also arrive here but match neither branch, so a
        // subclass that overrides onClick has to handle them.
        if (v == mSelectCancel) {
            setMultiSelectMode(false);
        } else if (v == mDeleteSelectedBtn) {
            deleteAllSelected();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibrator = (Vibrator) activity().getSystemService(Context.VIBRATOR_SERVICE);

        initSelectView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEditBtn != null) {
            // The edit button starts disabled on every resume; nothing here enables it again.
            mEditBtn.setEnabled(false);
        }
    }

    public void refreshSelectTitle() {
        int selectedCount = getSelectedCount();
        if (selectedCount == 0) {
            mSelectTitleView.setText(R.string.select_title_1);
        } else {
            mSelectTitleView.setText(getString(R.string.select_title_2, selectedCount));
        }

        // Example: 3 of 5 selected shows the counted title and select all; 5 of 5 switches to
        // unselect all; 0 of 0 still shows select all.
        if (selectedCount == 0 || selectedCount != getTotalCount()) {
            mSelectAllShowed = true;
            mSelectAllBtn.setText(R.string.select_all);
        } else {
            mSelectAllShowed = false;
            mSelectAllBtn.setText(R.string.unselect_all);
        }
    }

    protected abstract void deleteAllSelected();

    protected abstract int getSelectedCount();

    protected abstract int getTotalCount();

    public void setMultiSelectMode(boolean multiSelect) {
        setMultiSelectMode(multiSelect, false);
    }

    public void setMultiSelectMode(boolean multiSelect, boolean animate) {
        // Calling with the current mode does nothing, so the views and the vibrator are not
        // touched twice.
        if (mIsMultiSelectMode == multiSelect) return;

        if (multiSelect) {
            mSelectAllShowed = true;
            mEditBtn.setVisibility(View.GONE);
            mSelectTop.setVisibility(View.VISIBLE);
            mSelectBottom.setVisibility(View.VISIBLE);
            if (animate) {
                mVibrator.vibrate(200);
            }
        } else {
            mEditBtn.setVisibility(View.VISIBLE);
            mSelectTop.setVisibility(View.GONE);
            mSelectBottom.setVisibility(View.GONE);
        }
        // Runs before mIsMultiSelectMode is updated, so the subclass count methods still see the
        // previous mode.
        refreshSelectTitle();
        mIsMultiSelectMode = multiSelect;
    }

    /**
     * Return a non-empty label to replace the cancel button's text; the default keeps the layout's
     * text.
     */
    public String cancelName() {
        return "";
    }

}
