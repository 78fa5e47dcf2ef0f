/*
 * Gives player implementations a shared state machine, listener bookkeeping and main-thread event
 * delivery, leaving subclasses to supply unAvailable and the media work. mCurrentState moves from
 * STATE_IDLE through prepare, start, pause, resume and stop, and each transition is guarded so
 * repeated or meaningless calls return silently. Start, pause, resume, stop and reset post a
 * player event. mCurrentMode tracks flags such as MODE_RECORDING, set by startRecord and
 * stopRecord and emptied by reset. Notifications are posted to the main-thread handler and read
 * the listener sets only when they run, so listeners see the set contents at that moment.
 */
package com.veldevan.media.player;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.UiThread;

import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.media.player.listener.IPlayerModeListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 实现基础的播放状态变化逻辑
 *
 */
public abstract class IMIBsePlayer implements IPlayer {

    public static final String TAG = "IMIBsePlayer";

    public static final String BUNDLE_KEY_FILE_NAME = "bundle_key_fileName";

    public static final String BUNDLE_KEY_START_TIME = "bundle_key_start_time";
    public static final String BUNDLE_KEY_END_TIME = "bundle_key_end_time";
    public static final String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";

    /**
     * Public, so subclasses and other code can write it directly; starts at STATE_IDLE (0), and
     * reset returns it there.
     */
    public int mCurrentState = STATE_IDLE;

    /**
     * The live set returned by getMode; as a HashSet it holds each mode at most once.
     */
    public Set<Integer> mCurrentMode = new HashSet<>();

    /**
     * Registering an equal listener twice stores it once; a null registration is stored but
     * skipped during delivery.
     */
    private Set<OnErrorEventListener> errorEventListeners = new HashSet<>();
    private Set<OnPlayerEventListener> playerEventListeners = new HashSet<>();

    /**
     * A single instance for the player's lifetime, and getAVInfo hands out this same object.
     */
    private AVInfo avInfo = new AVInfo();

    private OnPreparedListener preparedListener;
    private IPlayerModeListener modeListener;

    private OnCompletionListener completionListener;

    /**
     * Runs reset first, so state and modes go back to IDLE and empty, then drops all player and
     * error listeners, the completion listener and the mode listener.
     */
    @Override
    public void destroy() {
        Log.i(TAG, "destroy ");
        reset();
        playerEventListeners.clear();
        errorEventListeners.clear();
        completionListener = null;
        modeListener = null;
    }

    @Override
    public AVInfo getAVInfo() {
        return avInfo;
    }

    /**
     * Returns the field itself, so callers that add or remove entries change this player's modes
     * directly.
     */
    @Override
    public Set<Integer> getMode() {
        return mCurrentMode;
    }

    @Override
    public int getState() {
        Log.d(TAG, "getState mCurrentState -> " + mCurrentState);
        return mCurrentState;
    }

    /**
     * Goes through getState, so a subclass overriding getState changes this result; only
     * STATE_STARTED (3) counts, not PREPARE or BUFFING.
     */
    @Override
    public boolean isPlaying() {
        Log.d(TAG, "isPlaying ");
        return getState() == STATE_STARTED;
    }

    @Override
    public boolean isRecording() {
        return getMode().contains(MODE_RECORDING);
    }

    @Override
    public boolean isStopped() {
        Log.d(TAG, "isStopped ");
        return getState() == STATE_STOPPED;
    }

    /**
     * Unlike the other notify methods, this calls the listener at once on the caller's thread; the
     * codes defined for it are INIT_SUCCESS (300) and ERROR_INIT_INFO_FAIL (-300).
     */
    public void notifyPrepared(int resultCode) {
        Log.d(TAG, "notifyPrepared code -> " + resultCode);
        if (preparedListener != null) {
            preparedListener.onPrepare(this, resultCode);
        }
    }

    @Override
    public void option(int optionCode, Bundle optionBundle) {
        Log.d(TAG, "option code  -> " + optionCode);
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause this.getState()  -> " + this.getState() +
                "  this.getState() == STATE_PAUSED -> " + (this.getState() == STATE_PAUSED ));

        // The call is ignored when the subclass reports unavailable, when the player is already
        // paused, or in IDLE. Any other state, PREPARE and STOPPED included, moves to PAUSED.
        if (unAvailable() || getState() == STATE_PAUSED || getState()== STATE_IDLE)return;
        Log.d(TAG, "pause: ");
        mCurrentState = STATE_PAUSED;
        notifyPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, ILBundlePool.obtain());
    }

    /**
     * Sets STATE_PREPARE with no guard and posts no event; the context is not used here.
     */
    @Override
    public void prepare(Context context) {
        mCurrentState = STATE_PREPARE;
        Log.i(TAG, "prepare mCurrentState -> " + mCurrentState);
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        Log.d(TAG, "registerOnErrorEventListener onErrorEventListener -> " + onErrorEventListener);
        errorEventListeners.add(onErrorEventListener);
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        Log.d(TAG, "registerOnPlayerEventListener onPlayerEventListener -> " + onPlayerEventListener);
        playerEventListeners.add(onPlayerEventListener);
    }

    /**
     * Not guarded by unAvailable, so it always returns to IDLE and posts PLAYER_EVENT_ON_RESET.
     * Clearing the mode set ends recording without posting a MODE_RECORDING false event.
     */
    @Override
    public void reset() {
        Log.i(TAG, "reset mCurrentState -> " + mCurrentState);
        mCurrentState = STATE_IDLE;
        clearMode();
        notifyPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, ILBundlePool.obtain());
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume this.getState()  -> " + this.getState() + " " +
                " this.getState() == STATE_STARTED -> " + (this.getState() == STATE_STARTED));

        // Example: an available player in PAUSED (4) becomes STARTED (3) and posts ON_RESUME, and
        // STOPPED is accepted the same way. IDLE, STARTED or an unavailable player leave the state
        // unchanged.
        if (unAvailable() || getState() == STATE_STARTED || getState()== STATE_IDLE) return;

        Log.d(TAG, "resume: ");
        mCurrentState = STATE_STARTED;
        notifyPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, ILBundlePool.obtain());
    }

    @Override
    public void setDataSource(Bundle bundle) {
        Log.d(TAG, "setDataSource -> " + " ");
    }

    /**
     * A null argument also fails the instanceof check and throws. GLSurfaceView passes because it
     * extends SurfaceView, and nothing is stored here.
     */
    @Override
    public void setDisplay(Object surfaceHolder) {
        Log.d(TAG, "setDisplay surfaceHolder  -> " + surfaceHolder);
        if (!(surfaceHolder instanceof SurfaceView))
            throw new IllegalArgumentException(" must be SurfaceView / GLSurfaceView ");
    }

    @Override
    public void setModeListener(IPlayerModeListener iPlayerModeListener) {
        Log.d(TAG, "setModeListener IPlayerModeListener -> " + iPlayerModeListener);
        this.modeListener = iPlayerModeListener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        Log.d(TAG, "setOnCompletionListener OnCompletionListener  ->" + listener);
        this.completionListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
        Log.d(TAG, "setRecordTimeListener iRecordTimeListener -> " + iRecordTimeListener);
    }

    /**
     * Unlike pause, resume and stop, start is allowed from IDLE, so it reaches STARTED even
     * without prepare. Listeners get a null bundle for ON_START rather than a pooled one.
     */
    @Override
    public void start() {
        Log.i(TAG, "start this.getState()  -> " + this.getState() +
                "  this.getState() == STATE_STARTED -> " + (this.getState() == STATE_STARTED ));

        if (unAvailable() || getState() == STATE_STARTED) return;

        mCurrentState = STATE_STARTED;
        notifyPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
    }

    @Override
    public void startRecord(String path) {
        Log.d(TAG, "startRecord path -> " + path);

        // A second call while recording returns here, so MODE_RECORDING events are not repeated.
        // The event is queued before the mode is added, but delivery is posted, so on the main
        // thread the mode is set by the time listeners run.
        if (mCurrentMode.contains(MODE_RECORDING)) return;

        notifyModeEvent(MODE_RECORDING, true);
        this.mCurrentMode.add(MODE_RECORDING);

    }

    @Override
    public void stop() {
        Log.i(TAG, "stop this.getState()  -> " + this.getState() +
                "  this.getState() == STATE_STOPPED -> " + (this.getState() == STATE_STOPPED ));

        if (unAvailable() || getState() == STATE_STOPPED || getState() == STATE_IDLE) return;
        Log.d(TAG, "stop: ");
        mCurrentState = STATE_STOPPED;
        notifyPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, ILBundlePool.obtain());
    }

    @Override
    public void stopRecord(IRecordListener iRecordListener) {
        Log.d(TAG, "stopRecord iRecordListener -> " + iRecordListener);

        // Does nothing unless recording; the mode is removed before the false event is queued.
        if (!mCurrentMode.contains(MODE_RECORDING)) return;

        this.mCurrentMode.remove(MODE_RECORDING);
        notifyModeEvent(MODE_RECORDING, false);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        Log.d(TAG, "unRegisterOnErrorEventListener onErrorEventListener -> " + onErrorEventListener);
        errorEventListeners.remove(onErrorEventListener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        Log.d(TAG, "unRegisterOnPlayerEventListener onPlayerEventListener -> " + onPlayerEventListener);
        playerEventListeners.remove(onPlayerEventListener);
    }

    /**
     * Subclass hook: returning true makes start, pause, resume and stop return with no change,
     * while prepare, reset and the record methods do not consult it.
     */
    public abstract boolean unAvailable();

    private void clearMode() {
        mCurrentMode.clear();
    }

    /**
     * Posts to the main thread and iterates playerEventListeners only when the Runnable runs, so
     * registrations or removals made in between take effect. HashSet iteration gives no fixed
     * order among listeners.
     */
    protected void notifyPlayerEvent(final int eventCode, final Bundle bundle) {
        Log.d(TAG, "notifyAllOnPlayerEvent: eventCode --> " + eventCode);
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (OnPlayerEventListener entity : playerEventListeners) {
                    if (entity != null)
                        entity.onPlayerEvent(eventCode, bundle);
                }
            }
        });
    }

    /**
     * Same posting scheme as notifyPlayerEvent, applied to the error listener set.
     */
    protected void notifyErrorEvent(final int eventCode, final Bundle bundle) {
        Log.d(TAG, "notifyAllOnErrorEvent eventCode -> " + eventCode);
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (OnErrorEventListener entity : errorEventListeners) {
                    if (entity != null) {
                        entity.onErrorEvent(eventCode, bundle);
                    }
                }
            }
        });
    }

    /**
     * Posts twice: the outer Runnable builds a pooled bundle with MODE_VALUE_KEY set to value,
     * then notifyPlayerEvent posts again. Listeners therefore receive the mode number itself as
     * the event code, for example 104 with true when recording starts.
     */
    protected void notifyModeEvent(int mode, boolean value) {
        Log.d(TAG, "setBoolPlayerEvent mode -> " + mode + " bool -> " + value);
        ILThreadPool.MainThreadHandler.getInstance().post(
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = ILBundlePool.obtain();
                        bundle.putBoolean(MODE_VALUE_KEY, value);
                        notifyPlayerEvent(mode, bundle);
                    }
                }
        );
    }

    /**
     * Reads completionListener only when the posted Runnable runs, so a listener cleared by
     * destroy in between is not called.
     */
    @UiThread
    protected void notifyCompletion(final IPlayer player) {
        Log.d(TAG, "notifyOnCompletion IPlayer mp ->" + player);
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != completionListener) {
                    completionListener.onCompletion(player);
                }
            }
        });
    }
}
