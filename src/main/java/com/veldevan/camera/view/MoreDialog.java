/*
 * Bottom-anchored dialog offering a sleep toggle, a PTZ check toggle and a cancel view. Its layout
 * is attached and its views looked up inside show(), not in the constructor, so view access such
 * as setMoreTypeBg only works after showing. Each click goes first to the plain click listener.
 * Clicks on the two toggles then also go to the typed onMoreClickListener with the matching
 * MoreType.
 */
package com.veldevan.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.veldevan.camera.R;

public class MoreDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives every click, including the cancel view; dismiss() clears it, so it must be set
     * again before a later showing.
     */
    private View.OnClickListener mListener;
    public enum MoreType {
        Sleep,
        PTZCheck,
    }

    private CheckBox mSleepCheckBox;
    private CheckBox mPTZCheck;
    public interface onMoreClickListener{
        void onClick(View view, MoreType type);

    }

    /**
     * Unlike mListener, this listener is kept across dismiss().
     */
    private onMoreClickListener onMoreClickListener;

    public MoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.dialog_anim;

    }

    private void init(){
        setContentView(R.layout.dialog_more);
    }

    private void initViews(){
        findViewById(R.id.tvCancel).setOnClickListener(this);
        mSleepCheckBox = findViewById(R.id.bottom_tvSleep);
        mSleepCheckBox.setOnClickListener(this);
        mPTZCheck = findViewById(R.id.bottom_ptz_check);
        mPTZCheck.setOnClickListener(this);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        mListener = null;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Clicks on tvCancel reach only mListener, because no MoreType matches its id.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
        int id = v.getId();
        if (id == R.id.bottom_tvSleep) {
            notifyMoreClickListener(v, MoreType.Sleep);
        } else if (id == R.id.bottom_ptz_check) {
            notifyMoreClickListener(v,MoreType.PTZCheck);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Any type other than Sleep updates the PTZ checkbox, and the drawable is placed above the
     * text. It needs show() to have run, because the checkboxes are only found in initViews().
     */
    public void setMoreTypeBg(MoreType type, @DrawableRes int bg) {
        Drawable drawable = getContext().getResources().getDrawable(bg);
        if (type == MoreType.Sleep) {
            mSleepCheckBox.setCompoundDrawablesRelativeWithIntrinsicBounds(null,drawable,null,null);
        } else {
            mPTZCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(null,drawable,null,null);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public void setOnMoreClickListener(MoreDialog.onMoreClickListener listener) {
        onMoreClickListener = listener;
    }

    @Override
    public void show() {
        // Gravity is set before showing. The content view and listeners are set after
        // super.show(), and this repeats on every call, replacing the previous views.
        this.getWindow().setGravity(Gravity.BOTTOM);
        super.show();
        init();
        initViews();
        // Full screen width, with height following the content, so the panel sits along the bottom
        // edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void notifyMoreClickListener(View view, MoreType type){
        if(onMoreClickListener != null){
            onMoreClickListener.onClick(view, type);
        }
    }
}
