/*
 * Checks, without the UI, that a ServerIndex set on ILCountryManager is handed back unchanged, and
 * that NetDiagnosticService reports each step of its run to its listener. BaseApp is initialised
 * first so that the network configuration the service relies on is set up. The chosen server's
 * release URL points at a local MockWebServer. A second task targets a loopback port that was
 * bound and then closed, so one run yields one passing ping and one failing ping.
 */
package com.veldevan.diagnostic.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.diagnostic.bean.DiagnosticInfo;
import com.veldevan.third_base.ILCountryManager;
import com.veldevan.third_base.country.ServerIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Rules under the diagnostics pages (DiagnosticsPageTest reaches them from the start): the server index
 * chosen is kept and handed back, and the diagnostic pings it: each step is reported, a server
 * that answers passes and one that does not fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerChoiceAndPingTest {

    /**
     * The listener appends step names here; a synchronized list keeps concurrent appends intact.
     */
    private final List<String> steps = Collections.synchronizedList(new ArrayList<>());
    /**
     * A one-element array so that the anonymous listener can store the final log text.
     */
    private final String[] log = new String[1];

    private final NetDiagnosticListener listener = new NetDiagnosticListener() {
        public void OnNetDiagnosticFinished(String all) { log[0] = all; }
        public void OnNetDiagnosticUpdated(String line) { }
        public void OnNetStates(States states) { steps.add(states.name()); }
        // CHECKING reports are dropped, so the list holds only outcomes, each in the form "TYPE
        // VALUE".
        public void onSetUpStates(SetUpType type, SetUpValue value) {
            if (value != SetUpValue.CHECKING) {
                steps.add(type.name() + " " + value.name());
            }
        }
    };

    /**
     * The host doubles as the task's name.
     */
    private static DiagnosticInfo.Task task(String host, int port) {
        DiagnosticInfo.Task task = new DiagnosticInfo.Task();
        task.name = host;
        task.host = host;
        task.port = port;
        return task;
    }

    @Test
    public void chosenServerIsKeptAndPinged() throws Exception {
        new BaseApp(RuntimeEnvironment.getApplication()).onInit(RuntimeEnvironment.getApplication(), new ILInitConfig().netConfig(new ILNetConfig()));
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 0);
        int closedPort;
        // Binding port 0 lets the system pick a free port. Closing the socket straight away leaves
        // a port where nothing listens, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }

        ServerIndex.ILServerBean imi = new ServerIndex.ILServerBean();
        imi.setReleaseUrl(server.url("/").toString());
        ServerIndex.CloudServerBean cloud = new ServerIndex.CloudServerBean();
        cloud.setReleaseUrl(server.url("/cloud/").toString());
        ServerIndex chosen = new ServerIndex(imi, cloud);
        chosen.setDomainAbbreviationArray(Arrays.asList("CN"));
        ILCountryManager.getInstance().setServerIndex(chosen);

        // Reading the URL back through the manager checks that the stored index is the one
        // returned.
        Uri url = Uri.parse(ILCountryManager.getInstance().getServerIndex().getImiServer().getReleaseUrl());
        assertEquals(server.url("/").toString(), url.toString());

        DiagnosticInfo info = new DiagnosticInfo();
        // Both tasks share one host: the server's own port comes first and the closed port second,
        // matching SET_PING SUCCESS followed by SET_PING FAIL.
        info.tasks = Arrays.asList(task(url.getHost(), url.getPort()), task(url.getHost(), closedPort));
        NetDiagnosticService service = new NetDiagnosticService(RuntimeEnvironment.getApplication(),
                "app", "1.0", "uid", info, listener);
        // doInBackground is called directly, so the whole diagnosis runs on the test thread and
        // every step is recorded by the time it returns.
        String all = service.doInBackground();

        // Network and DNS are each checked once per run, then there is one ping result per task,
        // all between the start and end markers.
        assertEquals(Arrays.asList("CHECK_START", "SET_NETWORK SUCCESS", "SET_DNS SUCCESS",
                "SET_PING SUCCESS", "SET_PING FAIL", "CHECK_END"), steps);
        // The finished callback receives the same text that the method returns.
        assertEquals(all, log[0]);
        assertTrue(all, all.contains("ping " + url.getHost() + ":" + url.getPort() + " 3/3"));
        assertTrue(all, all.contains(closedPort + " unreachable"));
        server.shutdown();
    }
}
