/*
 * Relays the system broadcast that audio is becoming noisy (for example when headphones are
 * unplugged) to one BecomingNoisyListener. setListener stores the listener and registers this
 * receiver on the application context. onReceive forwards matching broadcasts. removeListener
 * restores the no-op listener and unregisters.
 */
package com.veldevan.media.player.brentvatne.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 解决耳机拔出异常噪音问题
 */

public class AudioBecomingNoisyReceiver extends BroadcastReceiver {

    private final Context appContext;

    private BecomingNoisyListener listener = BecomingNoisyListener.NO_OP;


    public AudioBecomingNoisyReceiver(Context context) {
        this.appContext = context.getApplicationContext();
    }

    // 监听拔出耳机事件
    public void setListener(BecomingNoisyListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        appContext.registerReceiver(this, filter);
    }

    public void removeListener() {
        listener = BecomingNoisyListener.NO_OP;
        try {
            // unregisterReceiver throws if this receiver is not registered, for example when
            // removeListener runs twice or before setListener; that exception is swallowed here.
            appContext.unregisterReceiver(this);
        } catch (Exception ignore) {
            // 未注册时忽略
        }
    }

    /**
     * 当耳机连接被中断时通知监听者
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            listener.onAudioBecomingNoisy();
        }
    }
}
