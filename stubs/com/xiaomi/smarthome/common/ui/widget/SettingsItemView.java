/*
 * Stand-in for the smart-home UI library's SettingsItemView (not served): a settings row built
 * from Android views: icon, title and subtitle, info text, red dot, a select box, a switch and
 * an arrow (or a picture set in its place), with a divider line below. The layout gives the
 * row's title as android:text.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class SettingsItemView extends LinearLayout {

    /** Told when the row's select box is ticked or cleared. */
    public interface OnSelectedListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    private final ImageView mIconView;
    private final TextView mTitleView;
    private final TextView mSubTitleView;
    private final TextView mInfoView;
    private final View mRedDot;
    private final CheckBox mSelectBox;
    private final SwitchCompat mSwitch;
    private final TextView mArrowView;
    private final ImageView mClickImage;
    private final View mLineView;
    private OnSelectedListener mOnSelectedListener;
    private boolean mSettingSelect;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(16);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(56));
        row.setPadding(pad, dp(8), pad, dp(8));

        mIconView = new ImageView(context);
        mIconView.setVisibility(GONE);
        row.addView(mIconView, new LayoutParams(dp(40), dp(40)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(8), 0, dp(8), 0);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSubTitleView = new TextView(context);
        mSubTitleView.setTextColor(Color.parseColor("#888888"));
        mSubTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubTitleView.setVisibility(GONE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            mTitleView.setText(a.getText(0));
            a.recycle();
        }
        texts.addView(mTitleView);
        texts.addView(mSubTitleView);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mInfoView = new TextView(context);
        mInfoView.setTextColor(Color.parseColor("#888888"));
        mInfoView.setVisibility(GONE);
        row.addView(mInfoView);

        mRedDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mRedDot.setBackground(dot);
        mRedDot.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams(dp(8), dp(8));
        dotParams.leftMargin = dp(6);
        row.addView(mRedDot, dotParams);

        mSelectBox = new CheckBox(context);
        mSelectBox.setVisibility(GONE);
        mSelectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsItemView.this.setSelected(isChecked);
                if (mOnSelectedListener != null && !mSettingSelect) {
                    mOnSelectedListener.onCheckedChanged(SettingsItemView.this, isChecked);
                }
            }
        });
        row.addView(mSelectBox);

        mSwitch = new SwitchCompat(context);
        mSwitch.setVisibility(GONE);
        row.addView(mSwitch);

        mClickImage = new ImageView(context);
        mClickImage.setVisibility(GONE);
        row.addView(mClickImage, new LayoutParams(dp(24), dp(24)));

        mArrowView = new TextView(context);
        mArrowView.setText("\u203A");
        mArrowView.setTextColor(Color.parseColor("#999999"));
        mArrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mArrowView.setPadding(dp(8), 0, 0, 0);
        row.addView(mArrowView);

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLineView = new View(context);
        mLineView.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.leftMargin = pad;
        addView(mLineView, lineParams);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public TextView getTitleTextView() {
        return mTitleView;
    }

    /** Shows the subtitle, or hides it when empty. */
    public void setSubTitle(CharSequence subTitle) {
        mSubTitleView.setText(subTitle);
        mSubTitleView.setVisibility(subTitle == null || subTitle.length() == 0 ? GONE : VISIBLE);
    }

    /** The text at the right end of the row. */
    public void setInfo(CharSequence info) {
        mInfoView.setText(info);
        mInfoView.setVisibility(info == null || info.length() == 0 ? GONE : VISIBLE);
    }

    /** The icon at the left end; hidden until the caller shows it. */
    public ImageView getIconView() {
        return mIconView;
    }

    /** Shows the red dot of something new. */
    public void setRedHint() {
        mRedDot.setVisibility(VISIBLE);
    }

    /** Hides the red dot. */
    public void setRedGon() {
        mRedDot.setVisibility(GONE);
    }

    /** Marks the row as the chosen one: a tick in place of the arrow, or its picture shown only then. */
    public void setArrowSelect(boolean select) {
        mArrowView.setText(select ? "\u2713" : "\u203A");
        if (mClickImage.getDrawable() != null) {
            mClickImage.setVisibility(select ? VISIBLE : INVISIBLE);
        }
        setSelected(select);
    }

    /** Shows the picture in place of the arrow. */
    public void seClickImageResource(int resId) {
        mClickImage.setImageResource(resId);
        mClickImage.setVisibility(VISIBLE);
        mArrowView.setVisibility(GONE);
    }

    public void seLineViewVisibility(int visibility) {
        mLineView.setVisibility(visibility);
    }

    /** A row with a switch: sets it (the listener is not told). */
    public void setChecked(boolean checked) {
        showSwitch();
        mSwitch.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        showSwitch();
        mSwitch.setOnCheckedChangeListener(listener);
    }

    public void setSwitchEnable(boolean enable) {
        mSwitch.setEnabled(enable);
    }

    private void showSwitch() {
        mSwitch.setVisibility(VISIBLE);
        mArrowView.setVisibility(GONE);
    }

    /** A row with a select box: ticks or clears it (only the user's taps tell the listener). */
    public void setSelect(boolean select) {
        mSelectBox.setVisibility(VISIBLE);
        mArrowView.setVisibility(GONE);
        mSettingSelect = true;
        mSelectBox.setChecked(select);
        mSettingSelect = false;
        setSelected(select);
    }

    /** Whether the select box is ticked. */
    public boolean isChecked() {
        return mSelectBox.isChecked();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    protected CheckBox selectBox() {
        return mSelectBox;
    }
}
