/*
 * Binds a general IPlayer to the shared video view with a plain VideoViewGroup; setPlayProxy must
 * run before base methods that use the player. It adds no first-frame drawing: drawFirstBitmap
 * does nothing.
 */
package com.veldevan.media.player.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.viewgroup.VideoViewGroup;

public abstract class BasePlayerVideoView extends BaseVideoView<IPlayer, VideoViewGroup> implements IPlayer {

    public static final String TAG = "CameraVideoView";

    public BasePlayerVideoView(@NonNull Context context) {
        super(context);
    }

    public BasePlayerVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePlayerVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public VideoViewGroup getViewGroup() {
        // Called from the base constructor; returns a new group on each call.
        return new VideoViewGroup();
    }

    @Override
    protected void onPlayerEventHook(int eventCode, Bundle bundle) {
        super.onPlayerEventHook(eventCode, bundle);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(listener);
    }

    public void setPlayProxy(IPlayer player) {
        // Routes the player's events and errors through the base view's internal listeners, then
        // lets the view group reach the player through this view.
        this.player = player;
        this.player.registerOnPlayerEventListener(internalPlayerListener);
        this.player.registerOnErrorEventListener(internalErrorListener);
        mViewGroup.setPlayer(this);
    }


    @Override
    public void drawFirstBitmap(Bitmap bitmap) {

    }
}
