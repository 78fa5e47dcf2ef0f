/*
 * Plays a video from a URL or path with Android MediaPlayer, rendering into the SurfaceTexture of
 * the GL texture source. initial must run first, since openVideoPlayer wraps the SurfaceTexture it
 * stores in a Surface. The player prepares asynchronously and starts itself once prepared, and its
 * callbacks are forwarded to the listeners set on this class. release frees the texture source,
 * the SurfaceTexture and the player.
 */
package com.veldevan.decoder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.veldevan.vrlib.texture.SurfaceTextureSourceImage;
import com.xiaomi.fastvideo.LogUtil;

public class VideoFrameDecoderLocal extends VideoFrameDecoder{

    /**
     * Set once preparation finishes and cleared by releaseVideoPlayer; getDuration and seekTo do
     * nothing while it is false.
     */
    private boolean prepared = false;

    public interface RenderCallback {
        void onInitialed();
    }

    private static final String TAG = "VideoPlayerRender";

    /**
     * Kept so a volume set before the player exists is applied when it is created.
     */
    private float volume = 1.0f;
    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private SurfaceTextureSourceImage textureSource;

    private Surface surface;
    private RenderCallback renderCallback;


    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    /**
     * local no pictures
     */
    @Override
    public Bitmap getCurrentPixels() {
        return null;
    }


    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        // Duration is only valid once prepared, so 0 is returned before that.
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void initial() {
        // The texture source must be a SurfaceTextureSourceImage; the cast fails for any other
        // type.
        textureSource = (SurfaceTextureSourceImage) videoSurface.getGlTextureSource();
        surfaceTexture = textureSource.getSurfaceTexture();
        if (renderCallback != null) {
            renderCallback.onInitialed();
        }
    }

    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    private void handlePrepared(MediaPlayer player) {
        if (preparedListener != null) {
            // The listener runs before start, so it sees a prepared player that is not yet
            // playing.
            preparedListener.onPrepared(player);
        }
        mediaPlayer.start();
        prepared = true;
    }

    public void openVideoPlayer(String url) {
        // An existing player is just restarted and the url is ignored; releaseVideoPlayer must run
        // before opening another source.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            return;
        }
        surface = new Surface(surfaceTexture);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this::handlePrepared);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnVideoSizeChangedListener(this::handleVideoSizeChanged);
            mediaPlayer.setOnInfoListener(VideoFrameDecoderLocal::handleInfo);
            mediaPlayer.setOnCompletionListener(this::handleCompletion);
            mediaPlayer.setOnErrorListener(this::handleError);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once; handlePrepared starts playback later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure during setup frees the partly built player and its surface.
            releaseVideoPlayer();
        }
    }

    private void handleVideoSizeChanged(MediaPlayer player, int width, int height) {
        if (textureSource != null) {
            // Keeps the texture size equal to the video size the player reports.
            textureSource.setTextureSize(width, height);
            LogUtil.d(TAG, "  width "+width+" height  "+height);
        }
    }

    private void handleCompletion(MediaPlayer player) {
        if (completionListener != null) {
            completionListener.onCompletion(player);
        }
    }

    private static boolean handleInfo(MediaPlayer player, int what, int extra) {
        Log.e(TAG, "onInfo: " + what);
        // Returning false marks the info as not handled; it is only logged.
        return false;
    }

    private boolean handleError(MediaPlayer player, int what, int extra) {
        if (errorListener != null) {
            return errorListener.onError(player, what, extra);
        }
        // Without a listener false is returned, which makes MediaPlayer go on to call the
        // completion listener.
        return false;
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.textureSource != null) {
            this.textureSource.destroy();
            this.textureSource = null;
        }

        if (this.surfaceTexture != null) {
            // The listener is cleared first so no frame callback arrives for a released
            // SurfaceTexture.
            this.surfaceTexture.setOnFrameAvailableListener(null);
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }

        releaseVideoPlayer();
    }

    public void releaseVideoPlayer() {
        prepared = false;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (mediaPlayer != null) {
            // reset returns the player to its idle state before it is released.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        errorListener = onErrorListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setRenderCallback(RenderCallback callback) {
        renderCallback = callback;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

}
