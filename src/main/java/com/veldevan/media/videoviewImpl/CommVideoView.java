/*
 * Video view that relays data source, start and listener setup to its player, gating setDataSource
 * and start on addRootLayout(). A completion listener is routed back through the view's
 * notifyCompletion instead of going to the player directly, and only when the player is an
 * IMIBsePlayer.
 */
package com.veldevan.media.videoviewImpl;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.media.player.IMIBsePlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.videoview.BasePlayerVideoView;

public class CommVideoView extends BasePlayerVideoView {

    public static final String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info";

    public CommVideoView(@NonNull Context context) {
        super(context);
    }

    public CommVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepare(Context context) {
        super.prepare(context);
    }

    @Override
    public void setDataSource(Bundle bundle) {

        // The bundle reaches the player only when addRootLayout() returns false; when it returns
        // true the bundle is dropped and only a stack trace is printed.
        if (!addRootLayout()) {
            player.setDataSource(bundle);
        } else {
            try {
                throw new IllegalAccessException(" Player not be set");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public String getStreamConnectType() {

        return player.getStreamConnectType();
    }

    @Override
    public void start() {
        // Same gate as setDataSource: when addRootLayout() returns true nothing starts.
        if (addRootLayout()) {
            return;
        }

        // The view is resumed before the player starts playback.
        onResume();
        player.start();
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener onPreparedListener) {
        // The listener is stored by the base view and also given to the player, so both hold the
        // same instance.
        super.setOnPreparedListener(onPreparedListener);
        player.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        super.setOnCompletionListener(onCompletionListener);
        IPlayer iPlayer = this.player;
        // For any other player type the listener is only kept by the base view and the player gets
        // no completion callback from here.
        if (!(iPlayer instanceof IMIBsePlayer)) {
            return;
        }

        ((IMIBsePlayer)iPlayer).setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer iPlayer) {
                // Completion is reported through notifyCompletion, so the listener kept by the
                // base view is reached by that path.
                notifyCompletion(iPlayer);
            }
        });
    }
}
