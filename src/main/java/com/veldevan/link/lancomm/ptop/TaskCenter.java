/*
 * Keeps one TCP connection in a process-wide singleton. connect opens the socket on a worker
 * thread that then loops on reads, and send and sendReCount push bytes through the shared
 * outputStream. Every callback is posted to the main looper and skipped once release sets
 * released; the read loop and the resend loop also watch that flag to stop. The answered flag
 * links the two loops, since any received data ends a pending resend round. Call order is: set the
 * callbacks, optionally prepare the socket with getSocket, connect, then send; after release, a
 * new connect starts over.
 */
package com.veldevan.link.lancomm.ptop;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与设备热点上的子设备保持一条TCP长连接：连接、发送、接收和断开都通过回调通知（主线程）
 */
public class TaskCenter {
    /**
     * Used only while connecting; reads have no timeout, so the read loop blocks until data
     * arrives, the stream ends or the socket is closed.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * sendReCount sends the same data this many times, RESEND_INTERVAL_MS apart, until the device
     * answers or the connection is released.
     */
    private static final int RESEND_COUNT = 5;
    /**
     * With 5 sends 1000 ms apart, the sends happen at about 0, 1, 2, 3 and 4 s, and the round ends
     * about 5 s in, after the last sleep.
     */
    private static final long RESEND_INTERVAL_MS = 1000;

    public interface OnConnectedCallback {
        void callback();
    }

    public interface OnDisconnectedCallback {
        void callback(IOException e);
    }

    public interface OnReceivedCallback {
        void callback(byte[] receivedMessage);
    }

    private static final TaskCenter instance = new TaskCenter();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final because connect makes a new pool when this one has been shut down.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Socket socket;
    private OutputStream outputStream;
    /**
     * Volatile because the worker threads read the flags that the caller's thread and the read
     * loop set.
     */
    private volatile boolean released;
    /**
     * Set by the read loop on any data, and cleared by connect and sendReCount.
     */
    private volatile boolean answered;
    private OnConnectedCallback connectedCallback;
    private OnDisconnectedCallback disconnectedCallback;
    private OnReceivedCallback receivedCallback;

    private TaskCenter() {
    }

    public static TaskCenter sharedCenter() {
        return instance;
    }

    public void setConnectedCallback(OnConnectedCallback callback) {
        this.connectedCallback = callback;
    }

    public void setDisconnectedCallback(OnDisconnectedCallback callback) {
        this.disconnectedCallback = callback;
    }

    public void setReceivedCallback(OnReceivedCallback callback) {
        this.receivedCallback = callback;
    }

    /**
     * The socket that the next connect uses; a caller may bind it to a network first.
     */
    public synchronized Socket getSocket() {
        // A new socket replaces a missing, closed or already connected one; only an open,
        // unconnected socket is handed back again.
        if (socket == null || socket.isClosed() || socket.isConnected()) {
            socket = new Socket();
        }
        return socket;
    }

    public void connect(final String host, final int port) {
        released = false;
        answered = false;
        // The socket is taken before the worker starts, so one the caller prepared through
        // getSocket is the one that gets connected.
        final Socket s = getSocket();
        if (executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(() -> {
            try {
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                // outputStream is set only after the connect succeeds, so write finds null and
                // drops data sent before then.
                outputStream = s.getOutputStream();
                post(() -> {
                    if (connectedCallback != null) connectedCallback.callback();
                });
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[4096];
                int len;
                // released is checked only between reads. A read blocked at release time ends when
                // closeSocket closes the socket, and the resulting exception is then ignored
                // because released is true.
                while (!released && (len = in.read(buffer)) != -1) {
                    // Copied because the next read reuses buffer while the main thread still
                    // handles this message.
                    final byte[] message = Arrays.copyOf(buffer, len);
                    // Set before posting, so a running sendReCount loop sees the reply without
                    // waiting for the main thread.
                    answered = true;
                    post(() -> {
                        if (receivedCallback != null) receivedCallback.callback(message);
                    });
                }
                // -1 without a release means the peer closed the stream.
                if (!released) {
                    disconnected(new IOException("connection closed by peer"));
                }
            } catch (IOException e) {
                if (!released) {
                    disconnected(e);
                }
            }
        });
    }

    /**
     * Closes first, so writes after a disconnect find no stream and fail at once, and only then
     * notifies.
     */
    private void disconnected(final IOException e) {
        closeSocket();
        post(() -> {
            if (disconnectedCallback != null) disconnectedCallback.callback(e);
        });
    }

    private void post(Runnable r) {
        // released is checked again when the task runs on the main thread, so callbacks queued
        // before a release are skipped when they run after it.
        mainHandler.post(() -> {
            if (!released) r.run();
        });
    }

    public void send(final byte[] data) {
        // Fire-and-forget: a failed write is reported only through the disconnected callback.
        executor.execute(() -> write(data));
    }

    private boolean write(byte[] data) {
        // Local copy because closeSocket may set the field to null from another thread.
        OutputStream out = outputStream;
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            if (!released) {
                disconnected(e);
            }
            return false;
        }
    }

    /**
     * Sends data, then sends it again every RESEND_INTERVAL_MS, RESEND_COUNT times in all, until
     * the device answers or the connection is released.
     */
    public void sendReCount(final byte[] data) {
        // Reset so a reply that arrived before this call does not cut the new round short.
        answered = false;
        executor.execute(() -> {
            for (int i = 0; i < RESEND_COUNT && !released && !answered; i++) {
                // A failed write ends the round; write has already reported the disconnect unless
                // the connection was released.
                if (!write(data)) {
                    return;
                }
                try {
                    Thread.sleep(RESEND_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    /**
     * Synchronized with getSocket so the socket field is not swapped while it is being closed.
     */
    private synchronized void closeSocket() {
        outputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    /**
     * Closes the connection and drops the callbacks; nothing is reported after this.
     */
    public void release() {
        released = true;
        closeSocket();
        connectedCallback = null;
        disconnectedCallback = null;
        receivedCallback = null;
    }
}
