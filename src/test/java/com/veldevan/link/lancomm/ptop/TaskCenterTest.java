/*
 * Drives TaskCenter's shared connection against a loopback ServerSocket that plays the device, and
 * checks the order of its callbacks. On a good link the connected callback runs first, then
 * whatever it sends, then the received callback. On a refused port only the disconnected callback
 * runs. In the first test the device thread reads two full copies of the payload before it
 * answers. So the wait can end only if the app sent the bind info at least twice.
 */
package com.veldevan.link.lancomm.ptop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.veldevan.imihome.TheProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The TCP link to a sub-device on its hotspot; the device is a server socket on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

    @After
    public void tearDown() {
        // Releasing the singleton after each test means the next test does not inherit the socket
        // or the callbacks left by this one.
        TaskCenter.sharedCenter().release();
    }

    @Test
    public void bindInfoIsResentUntilTheDeviceAnswers() throws Exception {
        // The device thread compares every read against this exact array, so its length also sets
        // how many bytes count as one copy.
        byte[] bindInfo = "{\"ssid\":\"home\"}".getBytes();
        AtomicInteger copiesSeen = new AtomicInteger();
        // Port 0 picks a free port, a backlog of 1 covers the single connection, and the server
        // listens only on loopback.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread deviceThread = new Thread(() -> {
                try (Socket s = device.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[bindInfo.length];
                    // The ack is written only after two full copies, so with a single send the
                    // device stays blocked and the wait below times out.
                    for (int copy = 0; copy < 2; copy++) {
                        int off = 0;
                        while (off < buf.length) {
                            // A read may return fewer bytes than asked for, so the offset loop
                            // keeps reading until the buffer holds a whole copy.
                            off += in.read(buf, off, buf.length - off);
                        }
                        if (Arrays.equals(bindInfo, buf)) {
                            copiesSeen.incrementAndGet();
                        }
                    }
                    s.getOutputStream().write("ack".getBytes());
                    s.getOutputStream().flush();
                    // The sleep keeps the connection open after the ack, because the
                    // try-with-resources close only runs once it ends.
                    Thread.sleep(3000);
                } catch (IOException | InterruptedException ignored) {
                }
            });
            deviceThread.start();

            TaskCenter center = TaskCenter.sharedCenter();
            AtomicInteger connected = new AtomicInteger();
            AtomicReference<byte[]> received = new AtomicReference<>();
            // Sending the bind info from inside the connected callback means nothing is sent
            // before the link is up; the counter shows the callback ran exactly once.
            center.setConnectedCallback(() -> {
                connected.incrementAndGet();
                center.sendReCount(bindInfo);
            });
            center.setReceivedCallback(received::set);
            center.setDisconnectedCallback(e -> { });
            center.connect("127.0.0.1", device.getLocalPort());

            // The wait ends when the received callback has stored the ack bytes.
            TheProgram.waitUntil("the device's ack to the bind info", () -> received.get() != null);
            assertEquals(1, connected.get());
            assertEquals(2, copiesSeen.get());
            assertArrayEquals("ack".getBytes(), received.get());
        }
    }

    @Test
    public void refusedConnectionIsReportedAsDisconnected() throws Exception {
        // The port comes from a server socket that is closed straight away, so nothing is
        // listening when connect tries it and the connection is refused.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        AtomicReference<IOException> lost = new AtomicReference<>();
        AtomicInteger connected = new AtomicInteger();
        TaskCenter center = TaskCenter.sharedCenter();
        center.setConnectedCallback(connected::incrementAndGet);
        center.setDisconnectedCallback(lost::set);
        center.connect("127.0.0.1", port);
        // The disconnected callback gets the IOException of the failed connect, and the connected
        // count staying at 0 shows that a refused link is never reported as up.
        TheProgram.waitUntil("the refused connection to be reported as disconnected", () -> lost.get() != null);
        assertNotNull(lost.get());
        assertEquals(0, connected.get());
    }
}
