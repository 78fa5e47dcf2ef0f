/*
 * Runs as an AsyncTask. doInBackground does the network, DNS and ping steps in order on a worker
 * thread, and record both appends each line to the shared log and publishes it, so
 * onProgressUpdate passes the line to the listener on the main thread. The running flag is checked
 * only before each step, server and connection, so a connect already under way still runs up to
 * its timeout. The finished log and CHECK_END are always reported, even after a stop.
 */
package com.veldevan.diagnostic.ping;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.veldevan.diagnostic.bean.DiagnosticInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络诊断：检查网络连接，解析每台服务器的域名，再对每台服务器建立 TCP 连接测时（PING_COUNT 次），
 * 逐步回调状态并汇总日志。stopNetDiagnostic 之后不再开始新的步骤。
 * <p>
 * A server passes the ping step when at least one of its connections succeeds; its line gives
 * the average time of the successful ones.
 */
public class NetDiagnosticService extends AsyncTask<String, String, String> {

    static final int PING_COUNT = 3;
    /**
     * A timed-out attempt costs up to 3 seconds, so an unreachable server can take up to 9
     * seconds.
     */
    static final int CONNECT_TIMEOUT_MS = 3000;

    private final Context context;
    private final String appName;
    private final String appVersion;
    private final String uid;
    private final DiagnosticInfo info;
    private final NetDiagnosticListener listener;
    private final StringBuilder log = new StringBuilder();
    /**
     * volatile because stopNetDiagnostic is called on a different thread from the worker that
     * reads the flag.
     */
    private volatile boolean running = true;

    public NetDiagnosticService(Context context, String appName, String appVersion, String uid,
                                DiagnosticInfo info, NetDiagnosticListener listener) {
        // The application context keeps the task from holding an activity while it runs.
        this.context = context.getApplicationContext();
        this.appName = appName;
        this.appVersion = appVersion;
        this.uid = uid;
        this.info = info;
        this.listener = listener;
    }

    public void stopNetDiagnostic() {
        running = false;
    }

    @Override
    protected String doInBackground(String... params) {
        listener.OnNetStates(NetDiagnosticListener.States.CHECK_START);
        record("app: " + appName + " " + appVersion + " uid: " + uid);
        if (running) {
            checkNetwork();
        }
        List<InetAddress> addresses = new ArrayList<>();
        if (running) {
            addresses = resolve();
        }
        if (running) {
            ping(addresses);
        }
        String all = log.toString();
        listener.OnNetDiagnosticFinished(all);
        listener.OnNetStates(NetDiagnosticListener.States.CHECK_END);
        return all;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        for (String line : values) {
            listener.OnNetDiagnosticUpdated(line);
        }
    }

    private void record(String line) {
        log.append(line).append('\n');
        publishProgress(line);
    }

    @SuppressWarnings("deprecation")
    private void checkNetwork() {
        step(NetDiagnosticListener.SetUpType.SET_NETWORK, NetDiagnosticListener.SetUpValue.CHECKING);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as not connected.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        // connected implies network is non-null, so getTypeName is only reached with a real
        // network. A failed check is recorded but does not stop the later steps.
        record("network: " + (connected ? network.getTypeName() : "not connected"));
        step(NetDiagnosticListener.SetUpType.SET_NETWORK,
                connected ? NetDiagnosticListener.SetUpValue.SUCCESS : NetDiagnosticListener.SetUpValue.FAIL);
    }

    /**
     * 解析每台服务器；解析不到的记为 null。全部解析到才算成功。
     */
    private List<InetAddress> resolve() {
        step(NetDiagnosticListener.SetUpType.SET_DNS, NetDiagnosticListener.SetUpValue.CHECKING);
        List<InetAddress> addresses = new ArrayList<>();
        // With no tasks the loop never runs, and DNS reports SUCCESS.
        boolean allResolved = true;
        for (DiagnosticInfo.Task task : tasks()) {
            InetAddress address = null;
            try {
                address = InetAddress.getByName(task.host);
                record("dns " + task.host + ": " + address.getHostAddress());
            } catch (UnknownHostException e) {
                allResolved = false;
                record("dns " + task.host + ": failed");
            }
            // A failed host still adds null, which keeps addresses index-aligned with tasks for
            // ping.
            addresses.add(address);
        }
        step(NetDiagnosticListener.SetUpType.SET_DNS,
                allResolved ? NetDiagnosticListener.SetUpValue.SUCCESS : NetDiagnosticListener.SetUpValue.FAIL);
        return addresses;
    }

    private void ping(List<InetAddress> addresses) {
        List<DiagnosticInfo.Task> tasks = tasks();
        for (int i = 0; i < tasks.size() && running; i++) {
            DiagnosticInfo.Task task = tasks.get(i);
            InetAddress address = i < addresses.size() ? addresses.get(i) : null;
            step(NetDiagnosticListener.SetUpType.SET_PING, NetDiagnosticListener.SetUpValue.CHECKING);
            long total = 0;
            int ok = 0;
            // A null address means no attempt at all, so the server is reported unreachable and
            // FAIL.
            for (int n = 0; n < PING_COUNT && address != null && running; n++) {
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, task.port), CONNECT_TIMEOUT_MS);
                    // Only successful connects add to total and ok, so failed attempts do not
                    // affect the average. try-with-resources closes each socket right after the
                    // connect.
                    total += System.nanoTime() - start;
                    ok++;
                } catch (IOException e) {
                    record("ping " + task.host + ":" + task.port + " #" + (n + 1) + " failed: " + e.getMessage());
                }
            }
            if (ok > 0) {
                // Example: connects of 40 ms, a failure and 60 ms give ok 2 and total 100 ms, and
                // the line reads "2/3 avg 50ms". The nanosecond division truncates.
                record("ping " + task.host + ":" + task.port + " " + ok + "/" + PING_COUNT
                        + " avg " + (total / ok / 1000000L) + "ms");
            } else {
                record("ping " + task.host + ":" + task.port + " unreachable");
            }
            // A stop during the connects still ends this server with its line and step, built from
            // the attempts already made.
            step(NetDiagnosticListener.SetUpType.SET_PING,
                    ok > 0 ? NetDiagnosticListener.SetUpValue.SUCCESS : NetDiagnosticListener.SetUpValue.FAIL);
        }
    }

    private List<DiagnosticInfo.Task> tasks() {
        // A null config or a null task list gives an empty list, so DNS succeeds with nothing to
        // resolve and ping has no servers.
        return info == null || info.tasks == null ? new ArrayList<>() : info.tasks;
    }

    private void step(NetDiagnosticListener.SetUpType type, NetDiagnosticListener.SetUpValue value) {
        listener.onSetUpStates(type, value);
    }
}
