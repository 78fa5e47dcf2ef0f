/*
 * Builds and drives a single row that shows the state of one bind step. layout inflates the row
 * and keeps references to its text and icon. inProgress, onFail and onSuccess then switch the icon
 * image, the rotation and the label text among the three strings given at construction. layout
 * must run first, because the other three methods use the views it stores. Only inProgress makes
 * the root visible, and no method hides it again.
 */
package com.veldevan.imihome.iview.bindsetup.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.imihome.R;

public class BindSetupView implements ISetupView {

    private View mRootView;
    private TextView mSetupLoadingText;
    private ImageView mLoadingIcon;
    private Context mContext;

    private final String inProgressText;
    private final String onFailText;
    private final String onSuccessText;

    /**
     * Argument order is progress, success, fail, which differs from the field order.
     */
    public BindSetupView(String inProgressText, String onSuccessText, String onFailText) {
        this.inProgressText = inProgressText;
        this.onSuccessText = onSuccessText;
        this.onFailText = onFailText;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden row takes no space in its parent.
     */
    private void setRootViewVisibility(boolean visible) {
        mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void startLoadRotateAnimation(View iv) {
        // With no Context stored by layout, the row is shown without rotation instead of loading
        // the animation.
        if (mContext == null) return;
        Animation aniRota = AnimationUtils.loadAnimation(mContext, R.anim.anim_circle_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        aniRota.setInterpolator(interpolator);
        iv.startAnimation(aniRota);
    }

    private void stopLoadRotateAnimation(View iv) {
        iv.clearAnimation();
    }

    @Override
    public void inProgress() {
        setRootViewVisibility(true);
        mLoadingIcon.setVisibility(View.VISIBLE);
        mLoadingIcon.setImageResource(R.drawable.ellipse_progress);
        startLoadRotateAnimation(mLoadingIcon);
        // The text is set after the animation starts, so the row shows the spinner and its label
        // from the same call.
        mSetupLoadingText.setText(inProgressText);
    }

    @Override
    public View layout(Context context, ViewGroup.LayoutParams params) {
        // Inflated with no parent, so the caller is responsible for adding the returned view.
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_bind_setup_item, null);
        mContext = context;
        mSetupLoadingText = mRootView.findViewById(R.id.tv_setup_loading_text);
        mLoadingIcon = mRootView.findViewById(R.id.iv_setup_loading);
        // The icon starts hidden; inProgress, onFail and onSuccess make it visible.
        mLoadingIcon.setVisibility(View.GONE);
        return mRootView;
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        mLoadingIcon.setVisibility(View.VISIBLE);
        mLoadingIcon.setImageResource(R.drawable.imi_app_bind_error);
        // Clearing the animation stops the rotation, so the error icon stays upright.
        stopLoadRotateAnimation(mLoadingIcon);
        mSetupLoadingText.setText(onFailText);
    }

    @Override
    public void onSuccess() {
        mLoadingIcon.setVisibility(View.VISIBLE);
        mLoadingIcon.setImageResource(R.drawable.finish_icon_blue);
        // Same as onFail: rotation stops so the finish icon is shown still.
        stopLoadRotateAnimation(mLoadingIcon);
        mSetupLoadingText.setText(onSuccessText);
    }
}
