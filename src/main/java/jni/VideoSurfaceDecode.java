/*
 * Wraps a native video decoder identified by a long handle from createObject. Each public method
 * forwards the handle with its arguments to a native call. Display, input, frame reads and close
 * are serialized on one lock, while configureCodec runs without it.
 */
package jni;

import android.view.Surface;

import java.util.concurrent.locks.ReentrantLock;

public class VideoSurfaceDecode {
    private final static String TAG = "VideoSurfaceView";

    static public final String MIME_HEVC = "video/hevc";
    static public final String MIME_AVC = "video/avc";

    /**
     * The fair lock grants waiting threads access in arrival order, so feeding and reading threads
     * alternate instead of one starving the other.
     */
    protected ReentrantLock lock = new ReentrantLock(true);

    private long handle = 0;

    private native long createObject();

    private native int release(long handle);

    private native int display(long handle);

    private native int configure(long handle, String mime, int width, int height, Surface surface);

    private native int put(long handle, byte[] data, int offset, int size, int[] timeUS, int[] flags);

    private native int get(long handle, byte[] data, int[] timeUS, int[] flags);

    private native int get(long handle, byte[][] data, int[] timeUS, int[] flags);

    public VideoSurfaceDecode() {
        handle = createObject();
    }

    public int displayFrame() {
        lock.lock();
        int ret = display(handle);
        lock.unlock();
        return ret;
    }

    public int configureCodec(String mime, int width, int height, Surface surface) {
        // Runs without the lock and uses whatever handle is current.
        return configure(handle, mime, width, height, surface);
    }

    public int queueInput(byte[] data, int offset, int size, int[] timeUS, int[] flags) {
        lock.lock();
        int ret = put(handle, data, offset, size, timeUS, flags);
        lock.unlock();
        return ret;
    }

    public int readFrame(byte[] data, int[] timeUS, int[] flags) {
        lock.lock();
        int ret = get(handle, data, timeUS, flags);
        lock.unlock();
        return ret;
    }

    public int readFrame(byte[][] data, int[] timeUS, int[] flags) {
        lock.lock();
        int ret = get(handle, data, timeUS, flags);
        lock.unlock();
        return ret;
    }

    /**
     * Zeroing the handle under the lock makes any later close return -1 instead of releasing
     * again.
     */
    public int close() {
        if (handle == 0) {
            return -1;
        }
        lock.lock();
        int ret = release(handle);
        handle = 0;
        lock.unlock();
        return ret;
    }
}
