/*
 * Picks a camera player implementation once, at construction, from the device's connection type,
 * and forwards every ICameraPlayer call to it with the same arguments. Local connections get a
 * LocalCameraPlayerImpl, and all others get an ALLivePlayerImpl built from the given DeviceInfo.
 * The proxy keeps no state of its own besides the chosen player. Call order rules, listener
 * storage, threading and return values are therefore all those of the wrapped implementation.
 */
package com.veldevan.media.player;

import android.content.Context;
import android.os.Bundle;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.alibaba.playerImpl.ALLivePlayerImpl;
import com.veldevan.media.localcamera.LocalCameraPlayerImpl;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.veldevan.media.player.listener.IPlayerModeListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;

import java.util.Set;

/**
 * ICameraPlayer 适配层
 */
public class CameraPlayerProxy implements ICameraPlayer {

    /**
     * Final and assigned only in the constructor, so the implementation cannot change later; a
     * different connection type needs a new proxy.
     */
    private final ICameraPlayer player;

    /**
     * A null deviceInfo throws NullPointerException at the getIsLocalConnect call. For a local
     * connection the player receives a LocalDeviceInfo created here in its default state rather
     * than the passed object; in every other case the passed DeviceInfo goes to ALLivePlayerImpl.
     */
    public CameraPlayerProxy(DeviceInfo deviceInfo) {
        if (deviceInfo.getIsLocalConnect()) {
            LocalDeviceInfo localDeviceInfo = new LocalDeviceInfo();
            player = new LocalCameraPlayerImpl(localDeviceInfo);
        } else {
            player = new ALLivePlayerImpl(deviceInfo);
        }
    }

    @Override
    public long getLastTimeStamp() {
        return player.getLastTimeStamp();
    }

    @Override
    public int getSpeakVolume() {
        return player.getSpeakVolume();
    }

    @Override
    public boolean isSpeaking() {
        return player.isSpeaking();
    }

    /**
     * The three times go straight through; the proxy does no range check of its own on them.
     */
    @Override
    public void setPlayTime(int startTime, int endTime, int offsetTime) {
        player.setPlayTime(startTime, endTime, offsetTime);
    }

    @Override
    public void setVoiceChangeType(int voiceType) {
        player.setVoiceChangeType(voiceType);
    }

    @Override
    public void startSpeak() {
        player.startSpeak();
    }

    @Override
    public void stopSpeak() {
        player.stopSpeak();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public AVInfo getAVInfo() {
        return player.getAVInfo();
    }

    @Override
    public Set<Integer> getMode() {
        return player.getMode();
    }

    @Override
    public int getState() {
        return player.getState();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isRecording() {
        return player.isRecording();
    }

    @Override
    public boolean isStopped() {
        return player.isStopped();
    }

    @Override
    public boolean isMute() {
        return player.isMute();
    }

    @Override
    public void pause() {
        player.pause();
    }

    /**
     * The proxy never interprets option codes or bundle contents; IPlayer defines
     * OPTION_CODE_CLIENT (200) and OPT_AV_FORMAT_KEY (999) for this call.
     */
    @Override
    public void option(int optionCode, Bundle bundle) {
        player.option(optionCode, bundle);
    }

    @Override
    public void prepare(Context context) {
        player.prepare(context);
    }

    /**
     * Listeners are stored by the wrapped player, not the proxy, so unregistering must pass the
     * same listener instance.
     */
    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        player.registerOnErrorEventListener(onErrorEventListener);
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        player.registerOnPlayerEventListener(onPlayerEventListener);
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void screenshot(ISnapCallback iSnapCallback) {
        player.screenshot(iSnapCallback);
    }

    @Override
    public void screenshot(float frameWidth, float frameHeight, ISnapCallback iSnapCallback) {
        player.screenshot(frameWidth, frameHeight, iSnapCallback);
    }

    /**
     * Bundle keys such as ICameraPlayer.BUNDLE_KEY_START_TIME are read by the wrapped player,
     * never here.
     */
    @Override
    public void setDataSource(Bundle bundle) {
        player.setDataSource(bundle);
    }

    /**
     * Passed through untouched; IMIBsePlayer's own setDisplay throws for anything that is not a
     * SurfaceView, including null.
     */
    @Override
    public void setDisplay(Object object) {
        player.setDisplay(object);
    }

    @Override
    public void setModeListener(IPlayerModeListener iPlayerModeListener) {
        player.setModeListener(iPlayerModeListener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        player.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
        player.setRecordTimeListener(iRecordTimeListener);
    }

    @Override
    public void setSpeed(int speed) {
        player.setSpeed(speed);
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getSpeed() {
        return player.getSpeed();
    }

    @Override
    public String getStreamConnectType() {
        return player.getStreamConnectType();
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * Rules such as whether prepare must come first are applied, if at all, by the wrapped player.
     */
    @Override
    public void start() {
        player.start();
    }

    /**
     * The path reaches the wrapped player unchanged; recording state is then reported through its
     * isRecording and getMode.
     */
    @Override
    public void startRecord(String path) {
        player.startRecord(path);
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void stopRecord(IRecordListener iRecordListener) {
        player.stopRecord(iRecordListener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        player.unRegisterOnErrorEventListener(onErrorEventListener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        player.unRegisterOnPlayerEventListener(onPlayerEventListener);
    }

    /**
     * The proxy has nothing of its own to release and keeps its reference afterwards, so any later
     * call still reaches the destroyed player.
     */
    @Override
    public void destroy() {
        player.destroy();
    }
}
