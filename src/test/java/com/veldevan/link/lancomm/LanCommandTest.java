/*
 * Exercises the LAN command layer with loopback sockets as devices: the broadcaster sends one UDP
 * command, and the communicator sends TCP commands to single devices. A recording callback turns
 * each callback into a string event and releases a latch on success or error. Each test therefore
 * waits on the latch and then compares the whole event sequence. The framed proxy prefixes
 * outgoing data with BIND: and accepts only an exact OK reply. The static broadcast address is
 * restored after every test.
 */
package com.veldevan.link.lancomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldevan.imihome.TheProgram;
import com.veldevan.link.lancomm.data.Error;
import com.veldevan.link.lancomm.ptop.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * LAN commands: the local-bind request broadcast to the devices (UDP) and a command to one device
 * (TCP); each device here is a socket on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LanCommandTest {
    /**
     * Read when the test instance is created, before any test changes it, so tearDown can put it
     * back.
     */
    private final String defaultBroadcast = LanCommManager.broadcastAddress;

    @After
    public void tearDown() {
        LanCommManager.broadcastAddress = defaultBroadcast;
    }

    /**
     * onReceived only records, while onSuccess and onError also count the latch down. A latch of 1
     * is therefore released by the first final outcome, and every received event before it is
     * already in the list.
     */
    private static Command.Callback record(List<String> events, CountDownLatch done) {
        return new Command.Callback() {
            @Override
            public void onSuccess() {
                events.add("success");
                done.countDown();
            }

            @Override
            public void onError(int errorType) {
                events.add("error " + errorType);
                done.countDown();
            }

            @Override
            public void onReceived() {
                events.add("received");
            }
        };
    }

    /**
     * Test framing: "ping" is packed as "BIND:ping", and a reply counts as success only if it is
     * exactly OK, so a BUSY or NO reply is received but never successful.
     */
    private static Command.PackCommandProxy framed() {
        return new Command.PackCommandProxy() {
            @Override
            public byte[] packCommandData(byte[] param) {
                return ("BIND:" + new String(param, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public boolean parseCommandRspData(byte[] rspData) {
                return new String(rspData, StandardCharsets.UTF_8).equals("OK");
            }
        };
    }

    @Test
    public void broadcastReachesTheDevicesAndOnlyTheExpectedReplyCounts() throws Exception {
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            LanCommManager.broadcastAddress = "127.0.0.1";
            List<String> received = new CopyOnWriteArrayList<>();
            Thread deviceThread = new Thread(() -> {
                try {
                    byte[] buf = new byte[512];
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    device.receive(p);
                    received.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    // Two replies to the sender's address: BUSY, which the proxy rejects, then OK.
                    // That gives received twice, then success.
                    for (String answer : new String[]{"BUSY", "OK"}) {
                        byte[] a = answer.getBytes(StandardCharsets.UTF_8);
                        device.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            deviceThread.start();

            List<String> events = new CopyOnWriteArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            LanCommManager.getBroadcaster().broadcast(new Command()
                    .setDestPort(device.getLocalPort())
                    .setData("{\"hid\":\"031201\"}".getBytes(StandardCharsets.UTF_8))
                    .setPackCommandProxy(framed())
                    .setCallback(record(events, done)));

            assertTrue("the device's OK to the broadcast", done.await(TheProgram.WAIT_SECONDS, TimeUnit.SECONDS));
            // Joining the device thread makes sure its list of received datagrams is complete
            // before it is compared.
            deviceThread.join(2000);
            // Exactly one datagram reached the device, and it holds BIND: plus the raw data.
            assertEquals(List.of("BIND:{\"hid\":\"031201\"}"), received);
            // The rejected BUSY does not end the broadcast; only the OK that follows it produces
            // success.
            assertEquals(List.of("received", "received", "success"), events);
        }
    }

    @Test
    public void commandToOneDeviceGetsItsAnswerAndARefusalIsAnError() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = device.accept()) {
                    byte[] buf = new byte[64];
                    int n = s.getInputStream().read(buf);
                    String got = new String(buf, 0, n, StandardCharsets.UTF_8);
                    // The device answers OK only to the framed ping; any other framing gets NO and
                    // no success event.
                    s.getOutputStream().write((got.equals("BIND:ping") ? "OK" : "NO").getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            }).start();
            CountDownLatch done = new CountDownLatch(1);
            LanCommManager.getCommunicator().sendCommand(new Command()
                    .setDestIp("127.0.0.1")
                    .setDestPort(device.getLocalPort())
                    .setData("ping".getBytes(StandardCharsets.UTF_8))
                    .setPackCommandProxy(framed())
                    .setCallback(record(events, done)));
            assertTrue("the device's answer to the command", done.await(TheProgram.WAIT_SECONDS, TimeUnit.SECONDS));
        }
        // Checked after the server socket is closed; received comes before success, as with the
        // broadcast.
        assertEquals(List.of("received", "success"), events);

        int closedPort;
        // A port is bound and released at once, so nothing listens there when the command tries to
        // connect.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        events.clear();
        CountDownLatch refused = new CountDownLatch(1);
        // No proxy is set, because the refused connection ends the command before any data is
        // framed or sent.
        LanCommManager.getCommunicator().sendCommand(new Command()
                .setDestIp("127.0.0.1")
                .setDestPort(closedPort)
                .setData("ping".getBytes(StandardCharsets.UTF_8))
                .setCallback(record(events, refused)));
        assertTrue("the error of the command to a closed port", refused.await(TheProgram.WAIT_SECONDS, TimeUnit.SECONDS));
        // Only the error event appears, with no received, since no reply ever came.
        assertEquals(List.of("error " + Error.ERROR_CONNECT_FAIL), events);
    }

    @Test
    public void commandThatTheDeviceClosesUnansweredIsAnError() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = device.accept()) {
                    // The device reads the command and closes without answering; the communicator
                    // reports this with the same ERROR_CONNECT_FAIL as a refused connection.
                    s.getInputStream().read(new byte[64]);
                } catch (Exception ignored) {
                }
            }).start();
            CountDownLatch done = new CountDownLatch(1);
            LanCommManager.getCommunicator().sendCommand(new Command()
                    .setDestIp("127.0.0.1")
                    .setDestPort(device.getLocalPort())
                    .setData("ping".getBytes(StandardCharsets.UTF_8))
                    .setCallback(record(events, done)));
            assertTrue("the error of the command that the device closed unanswered",
                    done.await(TheProgram.WAIT_SECONDS, TimeUnit.SECONDS));
        }
        assertEquals(List.of("error " + Error.ERROR_CONNECT_FAIL), events);
    }
}
