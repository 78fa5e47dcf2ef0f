/*
 * Defines the playback contract shared by the camera players: lifecycle calls, recording,
 * screenshots, listeners and options. It also holds the state and mode numbers that IMIBsePlayer
 * stores and reports. It extends IFilePlayer, so implementers also supply duration, position and
 * seek.
 */
package com.veldevan.media.player;

import android.content.Context;
import android.os.Bundle;

import com.veldevan.media.player.listener.IPlayerModeListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;

import java.util.Set;

public interface IPlayer extends IFilePlayer {
    /**
     * Option codes for option(); the meaning of their bundle contents is left to implementations.
     */
    int OPT_AV_FORMAT_KEY = 999;
    int OPTION_CODE_CLIENT = 200;

    /**
     * IMIBsePlayer.notifyPrepared invokes this synchronously, passing itself and the code it was
     * given.
     */
    interface OnPreparedListener {
        int ERROR_INIT_INFO_FAIL = -300;
        int INIT_SUCCESS = 300;

        void onPrepare(IPlayer player, int code);
    }

    /**
     * Playback states 0 to 5 held in IMIBsePlayer.mCurrentState; STATE_IDLE is both the initial
     * state and the one reset returns to.
     */
    int STATE_IDLE = 0;
    int STATE_PREPARE = 1;
    int STATE_BUFFING = 2;
    int STATE_STARTED = 3;
    int STATE_PAUSED = 4;
    int STATE_STOPPED = 5;

    /**
     * Mode flags 101 to 104, kept in the mode set and also used directly as player event codes by
     * IMIBsePlayer.notifyModeEvent; ICameraPlayer adds MODE_SPEAK as 105.
     */
    int MODE_LIVE = 101;
    int MODE_PLAYBACK = 102;
    int MODE_COMM = 103;
    int MODE_RECORDING = 104;

    /**
     * Bundle key under which a mode event carries its boolean on or off value.
     */
    String MODE_VALUE_KEY = "mode_value_key";

    int getState();
    int getVideoHeight();
    int getVideoWidth();
    int getSpeed();

    boolean isStopped();
    boolean isPlaying();

    boolean isRecording();
    boolean isMute();

    /**
     * Returned as a set because several modes, such as live and recording, can be active at once.
     */
    Set<Integer> getMode();


    void setOnPreparedListener(IPlayer.OnPreparedListener listener);

    void prepare(Context context);

    void start();

    void pause();

    void resume();

    void stop();

    void destroy();

    void reset();

    /**
     * Typed as Object, but IMIBsePlayer accepts only SurfaceView instances.
     */
    void setDisplay(Object surfaceHolder);

    void startRecord(String recordPath);

    void stopRecord(IRecordListener listener);


    void setDataSource(Bundle option);

    void setSpeed(int speed);

    void setVolume(float volume);

    String getStreamConnectType();

    void setRecordTimeListener(IRecordTimeListener recordTimeListener);

    void setModeListener(IPlayerModeListener modeListener);

    void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener);

    void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener);

    void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener);

    void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener);

    void option(int optionCode, Bundle optionBundle);

    AVInfo getAVInfo();

    void screenshot(ISnapCallback callback);

    void screenshot(float frameWidth, float frameHeight, ISnapCallback callback);


}
