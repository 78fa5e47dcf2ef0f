/*
 * Hosts a video player above a time line with a date picker, and leaves four choices to a
 * subclass: the player, any extra player components, the title bar, and how views react to
 * orientation. initView builds everything once. It hands the subclass's player to the video view,
 * adds four shared covers and the subclass's components, commits them, binds the title bar and
 * applies the current orientation. Every configuration change applies the orientation again, and
 * onDestroy releases the video view.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.component.ALErrorComponent;
import com.melvenex.cameralib.alibaba.component.ALLoadingComponent;
import com.melvenex.cameralib.alibaba.component.ALPlayStatusComponent;
import com.melvenex.cameralib.alibaba.component.ALProgressComponent;
import com.melvenex.cameralib.alibaba.component.BaseTimePickComponent;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.videoview.BasePlayerVideoView;

/**
 * Base of the playback pages (SD card, cloud alarm videos): a player over the time line of the
 * chosen day. A subclass gives the player, the components that drive it and its title.
 */
public abstract class TimeLineVideoPlayerActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    protected BasePlayerVideoView mPlayerVideoView;
    protected TimeLineWithDatePickViewAL mPlayerController;
    protected View mTopBarView;
    protected BaseTimePickComponent mTimePickComponent;

    /** The player that plays this page's videos. */
    protected abstract IPlayer createPlayer();

    /**
     * Receives the title bar's back button and title view from initView; the back button already
     * finishes the page through onClick, which setListener registers.
     */
    protected abstract void bindTitleBarButtons(ImageView backButton, TextView titleView);

    /**
     * Called on each orientation: views to hide in full screen, in landscape, and to show in
     * portrait.
     */
    protected abstract void updateViewVisibility(View[] hideWithFullscreen, View[] hideWithLandscape, View[] showWithPortrait);

    /**
     * Called from initView after the four shared covers are added and before commitComponent, so
     * the components added here are committed together with them.
     */
    protected abstract void addPlayerComponents(BasePlayerVideoView playerView);

    @Override
    public int getLayoutId() {
        return R.layout.activity_time_line_video_player;
    }

    @Override
    public void initView() {
        mTopBarView = findViewById(R.id.title_bar);
        mPlayerVideoView = findViewById(R.id.video_view);
        mPlayerController = findViewById(R.id.time_line_view);
        // The play proxy is set before any component is added or committed, so the components
        // attach to a video view that already has its player.
        mPlayerVideoView.setPlayProxy(createPlayer());
        // the covers that the time pick components talk to by name
        mPlayerVideoView.addCameraViewComponent("loading_cover", new ALLoadingComponent(mDeviceInfo));
        mPlayerVideoView.addCameraViewComponent("error_cover", new ALErrorComponent(mDeviceInfo));
        mPlayerVideoView.addCameraViewComponent("play_cover", new ALPlayStatusComponent(mDeviceInfo));
        mPlayerVideoView.addCameraViewComponent("progress_cover", new ALProgressComponent());
        addPlayerComponents(mPlayerVideoView);
        mPlayerVideoView.commitComponent();
        bindTitleBarButtons(findViewById(R.id.title_bar_return), findViewById(R.id.title_bar_title));
        // Runs last, once every view field and title bar view is in place, so the subclass's
        // updateViewVisibility sees the finished page.
        applyOrientation();
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    /**
     * Uses the base class's isPort flag. In portrait the title bar and time line go in the show
     * array and the two hide arrays are empty; in landscape the same pair goes in both hide arrays
     * and nothing is shown.
     */
    private void applyOrientation() {
        View[] controls = {mTopBarView, mPlayerController};
        if (isPort) {
            updateViewVisibility(new View[0], new View[0], controls);
        } else {
            updateViewVisibility(controls, controls, new View[0]);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayerVideoView != null) {
            // The null check covers a page that is destroyed before initView has assigned the
            // video view.
            mPlayerVideoView.destroy();
        }
        super.onDestroy();
    }
}
