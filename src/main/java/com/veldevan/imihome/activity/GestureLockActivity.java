/*
 * Shows a gesture lock pad and checks each finished gesture against one fixed sequence.
 * setListener attaches the listener to the pad found in initView. Progress strings are only
 * logged, an empty result is ignored, a match clears the pad, and any other sequence puts it in
 * its error state.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.widget.gesturelock.GestureLockView;
import com.veldevan.imihome.widget.gesturelock.OnGestureLockListener;

public class GestureLockActivity extends BaseImiActivity implements View.OnClickListener {

    private GestureLockView mGestureLockView;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void showAboutActivity(Activity activity) {

        activity.startActivity(new Intent(activity, GestureLockActivity.class));
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        mGestureLockView = findView(R.id.gesture_pad_view);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void setListener() {
        mGestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(String str) {
                Log.d(TAG, "onProgress: "+str);

            }

            @Override
            public void onComplete(String str) {
                // An empty or null result ends the handler with no visual change.
                if(TextUtils.isEmpty(str)){
                    return;
                }
                if("012345678".equals(str)){
                    mGestureLockView.clearView();
                }else{
                    // Any non-matching sequence shows the error state, passing 1000 to
                    // showErrorStatus.
                    mGestureLockView.showErrorStatus(1000);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesturelock;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

}
