/*
 * Serves one TCP connection at a time on a loopback port. It reads frames whose type byte selects
 * login, command or media handling, and writes replies in the same framing. The constructor starts
 * the server and points ILJniLocalCamera.host at it, so a camera page opened afterwards connects
 * here. The static helpers open that page and play video as its script would; answer, commands,
 * media and sent let a caller set replies and inspect what arrived. The latest connection's stream
 * is shared by the serve thread and any caller of sendVideo.
 */
package com.veldevan.localdevkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.melvenex.cameralib.CameraPluginPage;
import com.veldevan.decoder.H264Sample;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.localdevkit.jni.CMDs;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.camerakit.view.ILVideoViewManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import rn.command.CommandCodes.CommandCodeConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test support: a LAN camera on loopback speaking camera_sdk's framing (see stubs/native/camera_sdk.c:
 * a type byte, a 4-byte length, the payload; 1 login, 2 JSON message, 3 media). It takes the
 * login, answers each command with its id and the next command number (the result set by
 * {@link #answer}, else {}), sends its video frames when live view (265) or playback (278 type 1)
 * starts, and keeps what the app sends.
 */
public final class LoopbackCamera {
    public static final int WIDTH = 96;
    public static final int HEIGHT = 64;
    /** The account's camera as the maker's API lists it, marked for the LAN link. */
    public static final String LAN_CAMERA = CameraPluginPage.CAMERA
            .replace("\"useRn\":true", "\"useRn\":true,\"useLocalConnect\":true");

    /** The commands (JSON) and the media (frame type byte, then the data) the app sent. */
    public final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    public final List<byte[]> media = new CopyOnWriteArrayList<>();
    /** The size that the frames' headers tell; 0 leaves it to the decoder. */
    public volatile int headerWidth = WIDTH;
    /**
     * Volatile so that a value set on a caller's thread is seen by the serve thread when it next
     * builds frame headers.
     */
    public volatile int headerHeight = HEIGHT;
    /**
     * Keyed by command number; each value is JSON text parsed anew for every reply to that
     * command.
     */
    private final Map<Integer, String> answers = new ConcurrentHashMap<>();
    private final ServerSocket server;
    /**
     * Replaced on each accepted connection, so replies and frames always go to the newest link;
     * null until the first connection.
     */
    private volatile DataOutputStream out;
    /**
     * Never reset, so sequence numbers and timestamps keep rising across every sendVideo call: a
     * first live start stamps 200 to 2000, and a second continues from 2200.
     */
    private int seq;
    /**
     * Millisecond base of the frame timestamps: 0 for live view, the playback request's startTime
     * times 1000 for playback.
     */
    private long start;

    /** Starts the camera and points the app's LAN camera setting at it. */
    public LoopbackCamera() {
        try {
            // Backlog 1 on loopback only: one pending connection is queued while another is
            // served.
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The socket is already bound, so a connection made as soon as the app reads host is
        // queued even before serve calls accept.
        ILJniLocalCamera.host = "127.0.0.1:" + server.getLocalPort();
        Thread thread = new Thread(this::serve, "LoopbackCamera");
        // Daemon, so the blocked accept never keeps the JVM alive once the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * From the start: the home tab lists {@link #LAN_CAMERA}, a tap opens its plugin page, whose
     * script runs.
     */
    public static ReactNativePluginActivity openCameraPage() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(LAN_CAMERA);
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 reports OpenGL ES 2.0 to the activity manager, the major version sitting in the
        // upper 16 bits.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        // The script has run once the page's React context exists, and the activity is returned
        // only then.
        TheProgram.waitUntil("the camera's plugin page to start its script", () -> plugin.getReactInstanceManager().getCurrentReactContext() != null);
        return plugin;
    }

    /** The camera's live view on its plugin page (the camera-kit view, playerClass live). */
    public static BaseVideoView playLive(ReactNativePluginActivity plugin) {
        WritableMap source = Arguments.createMap();
        source.putString("playerClass", "live");
        return play(plugin, ILCameraVideoViewManager.class, source);
    }

    /**
     * The page's script makes a video view of the manager type's kind, gives it the source
     * (did cam-1 and the source's own keys), prepares (101) and starts (102) it.
     */
    public static BaseVideoView play(ReactNativePluginActivity plugin, Class<? extends ILVideoViewManager> type,
                                     WritableMap source) {
        ILVideoViewManager manager = manager(plugin, type);
        // The view gets a ThemedReactContext built from the page's current React context, the way
        // the framework would build one when the script mounts it.
        BaseVideoView view = manager.createViewInstance(new ThemedReactContext(
                (ReactApplicationContext) plugin.getReactInstanceManager().getCurrentReactContext(), plugin));
        source.putString("did", "cam-1");
        manager.setDataSource(view, source);
        manager.receiveCommand(view, CommandCodeConstants.prepareCode, null);
        // Pending work from prepare runs before start is sent.
        TheProgram.idle();
        manager.receiveCommand(view, CommandCodeConstants.startCode, null);
        return view;
    }

    /** The page's script sends the video view a command with its arguments. */
    public static void command(ReactNativePluginActivity plugin, BaseVideoView view, int id, String... args) {
        // Picks the manager that matches the view's kind, because manager() matches exact classes
        // only.
        Class<? extends ILVideoViewManager> type = view instanceof BaseCameraVideoView
                ? ILCameraVideoViewManager.class : ILVideoViewManager.class;
        WritableArray array = Arguments.createArray();
        for (String arg : args) {
            array.pushString(arg);
        }
        manager(plugin, type).receiveCommand(view, id, array);
    }

    private static ILVideoViewManager manager(ReactNativePluginActivity plugin, Class<? extends ILVideoViewManager> type) {
        // Compares exact classes, not subclasses, so asking for ILVideoViewManager finds only that
        // manager; get throws if the page registered none of the type.
        return (ILVideoViewManager) plugin.getReactInstanceManager().getViewManagers().stream()
                .filter(m -> m.getClass() == type).findFirst().get();
    }

    /** The result the camera gives to command cmd. */
    public LoopbackCamera answer(int cmd, String resultJson) {
        answers.put(cmd, resultJson);
        return this;
    }

    /** The commands with number cmd that the app sent. */
    public long sent(int cmd) {
        // fastjson's getIntValue gives 0 for a missing cmd field, so such commands count only when
        // cmd is 0.
        return commands.stream().filter(c -> c.getIntValue("cmd") == cmd).count();
    }

    private void serve() {
        try {
            while (true) {
                // One connection at a time: the next accept waits until this link's stream ends,
                // and try-with-resources closes the socket.
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    out = new DataOutputStream(socket.getOutputStream());
                    while (true) {
                        // A frame is one unsigned type byte, a big-endian int length
                        // (DataInputStream's order) and that many bytes; a type outside 1 to 3 is
                        // read in full and ignored.
                        int type = in.readUnsignedByte();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        if (type == 1) {
                            // Any login body is accepted, and the reply is a type-1 frame holding
                            // the single byte 0.
                            send(1, new byte[]{0});
                        } else if (type == 2) {
                            onCommand(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                        } else if (type == 3) {
                            media.add(body);
                        }
                    }
                } catch (IOException linkEnded) {
                    // the app ended the link: wait for the next
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException, such as one from parsing a command's JSON, leaves both loops,
            // and no later connection is accepted.
            e.printStackTrace();
        }
    }

    private void onCommand(JSONObject command) throws IOException {
        commands.add(command);
        // For example, {id:7, cmd:265} is answered {id:7, cmd:266, code:0, result:{}} unless
        // answer(265, ...) set another result.
        int cmd = command.getIntValue("cmd");
        JSONObject reply = new JSONObject();
        reply.put("id", command.getIntValue("id"));
        reply.put("cmd", cmd + 1);
        reply.put("code", 0);
        reply.put("result", JSON.parseObject(answers.getOrDefault(cmd, "{}")));
        // The reply goes out before any video, so the app has the command's result before its
        // first frame.
        send(2, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The data object is read only for the playback request, thanks to the short-circuit;
        // playback of any type other than 1 is answered but sends no frames.
        boolean playback = cmd == CMDs.WIFI_DIRECT_CMD_PLAYBACK_REQ && command.getJSONObject("data").getIntValue("type") == 1;
        if (cmd == CMDs.WIFI_DIRECT_CMD_VIDEO_START || playback) {
            // startTime 100 gives a base of 100000, so frame seq n is stamped 100000 + n * 200.
            start = playback ? command.getJSONObject("data").getLongValue("startTime") * 1000 : 0;
            // Runs on the serve thread, so no further command is read until all ten frames are
            // written.
            sendVideo();
        }
    }

    /**
     * The camera's H.265 frames (the LAN player records H.265): ten_frames_96x64.h265.b64 was made
     * here with Debian's libavcodec, its libx265 encoder: 96x64, a key frame (with VPS, SPS and
     * PPS) every 5 frames, an access-unit delimiter (00 00 00 01 46) before each frame.
     */
    public static List<byte[]> frames() {
        // 0x46 is the delimiter's header byte, at which the sample is cut into frames.
        return H264Sample.frames(LoopbackCamera.class, "ten_frames_96x64.h265.b64", 0x46);
    }

    /**
     * Sends the ten frames (codec 2, H.265; key frames 0 and 5), 200 ms apart from the start of
     * what is played (0 live, the span's start in playback), each with the 40-byte header (low
     * byte first) that ILVideoFrame reads.
     */
    public void sendVideo() throws IOException {
        List<byte[]> frames = frames();
        for (int i = 0; i < frames.size(); i++) {
            byte[] data = frames.get(i);
            // Frames 0 and 5 are the key frames, matching the sample's key interval of 5.
            boolean key = i % 5 == 0;
            ByteBuffer header = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
            // Nine fields fill the 40 bytes, 4+4+8+4+4+4+4+4+4: codec 2, sequence, timestamp, data
            // length, the key flag twice, a zero, then width and height.
            header.putInt(2).putInt(++seq).putLong(start + seq * 200L).putInt(data.length).putInt(key ? 1 : 0)
                    .putInt(key ? 1 : 0).putInt(0).putInt(headerWidth).putInt(headerHeight);
            ByteBuffer body = ByteBuffer.allocate(5 + 40 + data.length);
            // A zero byte, the header length 40 as a big-endian int (ByteBuffer's default order,
            // unlike the little-endian header), the header, then the frame: 5 + 40 + data length
            // bytes.
            body.put((byte) 0).putInt(40).put(header.array()).put(data);
            send(3, body.array());
        }
    }

    /**
     * Synchronized so a frame's type, length and body stay together when a reply and video frames
     * are written from different threads.
     */
    private synchronized void send(int type, byte[] body) throws IOException {
        out.writeByte(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }
}
