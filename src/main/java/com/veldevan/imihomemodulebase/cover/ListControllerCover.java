/*
 * A player cover that inflates one controller layout and drives three bars in it: a top bar, a
 * bottom landscape bar and a lite bar. Taps are turned into receiver events that carry an "arg1"
 * boolean in a pooled Bundle, and player events fade the bars in or out with 300 ms alpha
 * animations. Orientation is read from the configuration each time it is needed, and portrait is
 * treated as the full-screen state. initComponent must run before the other callbacks, because it
 * fills every view field they use. The full-screen and voice checkboxes exist in both the normal
 * and lite bars and are kept in sync.
 */
package com.veldevan.imihomemodulebase.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodulebase.R;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.fentaria.loglib.Ilog;

public class ListControllerCover extends CameraViewComponent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The handler maps this code to hiding both bars; onDestroy removes it so a pending hide
     * cannot run after destruction.
     */
    private final int MSG_CODE_DELAY_HIDDEN_CONTROLLER = 101;
    protected DeviceInfo deviceInfo;
    protected View rootView;
    protected View topToolBar;
    protected View liteToolBar;
    protected View bottomToolBar;
    /**
     * Sent with an empty bundle when the bottom landscape bar itself is clicked.
     */
    public static int EVENT_GO_TO_DEVICE = 100000;

    private CheckBox mFull;
    private CheckBox mVoice;
    private CheckBox mFullLite;
    private CheckBox mVoiceLite;

    private ObjectAnimator mBottomAnimator;
    private ObjectAnimator mTopAnimator;

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public String getName() {
        return "controller_cover";
    }


    /**
     * Bound to the main looper so a delayed hide changes view visibility on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            if (code == MSG_CODE_DELAY_HIDDEN_CONTROLLER) {
                setControllerState(false);
            }
        }
    };


    public ListControllerCover(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    private boolean isControllerShow() {
        // Only the bottom bar decides whether the controller counts as shown; the top bar is not
        // checked.
        return bottomToolBar.getVisibility() == View.VISIBLE;
    }

    private void removeDelayHiddenMessage() {
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_CONTROLLER);
    }

    private void sendDelayHiddenMessage() {
        removeDelayHiddenMessage();
        // Removing first keeps at most one pending hide, so a second call restarts the 5000 ms
        // delay instead of adding another.
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DELAY_HIDDEN_CONTROLLER, 5000);
    }

    private void setControllerState(boolean show) {
        // In portrait, animateTopToolBar returns at once, so only the bottom bar animates.
        animateTopToolBar(show);
        animateBottomToolBar(show);
    }

    private void toggleController() {
        if (isControllerShow()) {
            setControllerState(false);
        } else {
            setControllerState(true);
        }
    }


    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        // Called for its side effect of inflating rootView, which the lookups below need.
        getView();
        TextView textView = rootView.findViewById(R.id.item_device_name_land);
        textView.setText(deviceInfo.getNickName());
        topToolBar = rootView.findViewById(R.id.player_tool_bar_root);
        bottomToolBar = rootView.findViewById(R.id.home_player_toolbar_land);
        bottomToolBar.setOnClickListener(this);
        mFull = rootView.findViewById(R.id.player_toolbar_full);
        mFull.setOnCheckedChangeListener(this);
        int orientation = this.context.getResources().getConfiguration().orientation;
        // Checked in portrait and unchecked in landscape; no event fires because onCheckedChanged
        // ignores changes that are not from a press.
        mFull.setChecked(orientation == Configuration.ORIENTATION_PORTRAIT);
        mVoice = rootView.findViewById(R.id.player_toolbar_voice);
        mVoice.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.player_toolbar_pause).setOnClickListener(this);
        liteToolBar = rootView.findViewById(R.id.player_tool_bar_root_lite);
        mFullLite = rootView.findViewById(R.id.player_toolbar_full_lite);
        mFullLite.setOnCheckedChangeListener(this);
        mVoiceLite = rootView.findViewById(R.id.player_toolbar_voice_lite);
        mVoiceLite.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.player_toolbar_pause_lite).setOnClickListener(this);
        mFullLite.setChecked(orientation == Configuration.ORIENTATION_PORTRAIT);
        // Portrait shows the lite bar and hides the top bar, landscape the reverse; the bottom bar
        // keeps its layout visibility.
        liteToolBar.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        topToolBar.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Ilog.i(getName(), "player_toolbar_full  enter");
        // Programmatic setChecked calls, including the mirroring below, also reach this listener;
        // without the press check they would send events again for each synced box.
        if (!buttonView.isPressed()) {
            return;
        }
        if (R.id.player_toolbar_full == buttonView.getId() || R.id.player_toolbar_full_lite == buttonView.getId()) {
            Ilog.i(getName(), "player_toolbar_full ");
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("arg1", isChecked);
            doReceiverEvent(IReceiverEventListener.SCREEN_STATE, bundle);
            // Both full-screen boxes mirror whichever one was tapped.
            mFullLite.setChecked(isChecked);
            mFull.setChecked(isChecked);
        } else if (R.id.player_toolbar_voice == buttonView.getId() || R.id.player_toolbar_voice_lite == buttonView.getId()) {
            // Checked means full volume (1.0) and unchecked means muted (0.0).
            cameraPlayer.setVolume(isChecked ? 1.0f : 0.0f);
            mVoice.setChecked(isChecked);
            mVoiceLite.setChecked(isChecked);
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("arg1", isChecked);
            doReceiverEvent(IReceiverEventListener.VOLUME_STATE, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.home_player_toolbar_land == v.getId()) {
            Bundle bundle = BundlePool.obtain();
            doReceiverEvent(EVENT_GO_TO_DEVICE, bundle);
        } else if (R.id.player_toolbar_pause == v.getId() || R.id.player_toolbar_pause_lite == v.getId()) {
            // cancelBottomAnimation runs right after the hide fade starts, and a ValueAnimator
            // cancel still reaches the end listener, so the bottom bar becomes GONE at once
            // instead of fading.
            setControllerState(false);
            cancelBottomAnimation();
            Bundle bundle = BundlePool.obtain();
            // false asks the player to pause.
            bundle.putBoolean("arg1", false);
            doReceiverEvent(IReceiverEventListener.PLAY_STATE, bundle);
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeDelayHiddenMessage();
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Read on every event, so a rotation between events is honoured.
        int orientation = this.context.getResources().getConfiguration().orientation;
        Ilog.i(getName(), "onPlayerEvent eventCode " + eventCode + " bundle " + bundle);
        switch (eventCode) {
            // 显示控制栏
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW:
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
                // In portrait, animateTopToolBar returns at once, so these player events change
                // nothing there; in landscape, for example on PLAYER_EVENT_ON_START, both bars
                // fade in.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    animateTopToolBar(true);
                } else {
                    setControllerState(true);
                }
                break;
            // 隐藏控制栏
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    animateTopToolBar(false);
                } else {
                    setControllerState(false);
                }
                break;
        }
    }


    @Override
    public void onReceiverData(int dataCode, Bundle bundle) {
        super.onReceiverData(dataCode, bundle);
        if (dataCode == CoverValue.FULL_SCREEN_CHANGE) {
            int rate = this.context.getResources().getConfiguration().orientation;
            // Portrait is treated as full screen, so it hides the top and bottom bars and shows
            // the lite bar; landscape shows the top bar and leaves the bottom bar as it is until
            // the next player event.
            boolean isFullScreen = (rate == Configuration.ORIENTATION_PORTRAIT);
            // These are not presses, so onCheckedChanged sends no SCREEN_STATE event.
            mFullLite.setChecked(isFullScreen);
            mFull.setChecked(isFullScreen);
            if (isFullScreen) {
                liteToolBar.setVisibility(View.VISIBLE);
                topToolBar.setVisibility(View.GONE);
                bottomToolBar.setVisibility(View.GONE);
            } else {
                liteToolBar.setVisibility(View.GONE);
                topToolBar.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Syncs both voice boxes with the player's mute state without sending VOLUME_STATE, since
        // the change is not a press.
        mVoice.setChecked(!cameraPlayer.isMute());
        mVoiceLite.setChecked(!cameraPlayer.isMute());
    }

    /**
     * 播放底部的动画
     */
    protected void animateBottomToolBar(final boolean isShow) {
        // Stops any view animation and the previous animator, so only one fade runs on the bar at
        // a time.
        bottomToolBar.clearAnimation();
        cancelBottomAnimation();
        // Always starts from a fixed alpha (0 to 1 when showing, 1 to 0 when hiding), so reversing
        // a fade midway makes the alpha jump.
        mBottomAnimator = ObjectAnimator.ofFloat(bottomToolBar, "alpha", isShow ? 0f : 1, isShow ? 1 : 0f).setDuration(300);
        mBottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isShow) {
                    // GONE is set only at the end so the fade-out stays visible.
                    bottomToolBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Sets VISIBLE at start when showing, like the top bar.
                if (isShow) {
                    bottomToolBar.setVisibility(View.VISIBLE);
                }
            }
        });
        mBottomAnimator.start();
    }

    /**
     * 停止播放底部的动画
     */
    protected void cancelBottomAnimation() {
        if (mBottomAnimator != null) {
            // The cancel happens while the listeners are still attached, so the old end callback
            // still runs; only afterwards are they detached.
            mBottomAnimator.cancel();
            mBottomAnimator.removeAllListeners();
            mBottomAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * 播放顶部的动画
     */
    protected void animateTopToolBar(final boolean isShow) {
        int orientation = context.getResources().getConfiguration().orientation;
        // The top bar never animates in portrait, where initComponent and onReceiverData keep it
        // GONE.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        topToolBar.clearAnimation();
        cancelTopAnimation();
        mTopAnimator = ObjectAnimator.ofFloat(topToolBar, "alpha", isShow ? 0f : 1, isShow ? 1 : 0f).setDuration(300);
        mTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isShow) {
                    topToolBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (isShow) {
                    topToolBar.setVisibility(View.VISIBLE);
                }
            }
        });
        mTopAnimator.start();
    }

    /**
     * 停止播放顶部的动画
     */
    protected void cancelTopAnimation() {
        if (mTopAnimator != null) {
            mTopAnimator.cancel();
            mTopAnimator.removeAllListeners();
            mTopAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public View getView() {
        // Inflated once on the first call and reused afterwards.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.layout_view_player_controller, null);
        }
        return rootView;
    }
}
