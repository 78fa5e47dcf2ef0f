/*
 * A shared harness that holds one MockWebServer, the canned answers it serves, and helpers that
 * start the app, sign in, open pages and wait for background work. Answers are queued per path
 * fragment, and the dispatcher serves them in order, keeping the last one for repeat calls and
 * recording what it gave. start points the server index at the mock server before the splash is
 * built, startSignedIn drives the login page from there, and startWithDevices queues the home
 * queries before signing in. Nothing in this class clears the maps or stops the server.
 */
package com.veldevan.imihome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.veldevan.comm.provider.ApplicationContextProvider;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.SplashActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.third_base.ILCountryManager;
import com.veldevan.third_base.country.ServerIndex;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.login.R;
import com.veldevan.iot.aep.widget.ImiSmsCodeInputBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Test support: the program as a person starts it. The server setting (the cached server index
 * that the country manager restores) points at {@link #cloud()}, a MockWebServer on loopback that
 * plays the maker's HTTP API; HomeApplication then starts its SDKs when the privacy consent is
 * given on the splash screen, and the splash opens the main page.
 */
public final class TheProgram {
    /**
     * Keys are path fragments matched with contains. The maps are concurrent because the
     * dispatcher reads them on the server's thread while tests write from the test thread.
     */
    private static final Map<String, Deque<MockResponse>> ANSWERS = new ConcurrentHashMap<>();
    /**
     * This holds, for each key, the answer being repeated as its last one. answer compares against
     * it by identity to know whether that answer may give way to a new one.
     */
    private static final Map<String, MockResponse> SERVED_LAST = new ConcurrentHashMap<>();
    /**
     * Counts every dispatch per key, including repeats of the kept last answer.
     */
    private static final Map<String, AtomicInteger> GIVEN = new ConcurrentHashMap<>();
    /**
     * Created and started on the first call to cloud().
     */
    private static MockWebServer cloud;

    private TheProgram() {
    }

    /** The maker's HTTP API for this run: tests enqueue its answers and take its requests. */
    public static MockWebServer cloud() {
        if (cloud == null) {
            try {
                cloud = new MockWebServer();
                cloud.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        // ConcurrentHashMap iterates in no fixed order, so if two keys both occur
                        // in one path, which answer is served is not determined. Keys should not
                        // contain one another.
                        for (Map.Entry<String, Deque<MockResponse>> answer : ANSWERS.entrySet()) {
                            Deque<MockResponse> queue = answer.getValue();
                            // A queue is never left empty once filled: the last answer is only
                            // peeked, and answer clears a queue only to add to it again.
                            if (request.getPath().contains(answer.getKey()) && !queue.isEmpty()) {
                                GIVEN.computeIfAbsent(answer.getKey(), key -> new AtomicInteger()).incrementAndGet();
                                // the last answer given for a path stays for later calls
                                if (queue.size() > 1) {
                                    return queue.poll();
                                }
                                SERVED_LAST.put(answer.getKey(), queue.peek());
                                return queue.peek();
                            }
                        }
                        System.out.println("cloud: no answer for " + request.getMethod() + " " + request.getPath());
                        // An unmatched request gets 404 and a log line, instead of hanging the
                        // app's call.
                        return new MockResponse().setResponseCode(404);
                    }
                });
                // Port 0 lets the system pick a free port, so url() must be read after this start.
                cloud.start(InetAddress.getLoopbackAddress(), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return cloud;
    }

    /** Queues the cloud's answer to the requests whose path contains path. */
    public static void answer(String path, MockResponse response) {
        Deque<MockResponse> queue = ANSWERS.computeIfAbsent(path, key -> new ConcurrentLinkedDeque<>());
        // For example, if A is queued and has already been served as the last answer, a new B
        // replaces it and the next request gets B. If A has not been served yet, B is queued
        // behind A.
        if (queue.size() == 1 && queue.peek() == SERVED_LAST.get(path)) {
            // a last answer that was already given gives way to the new one
            queue.clear();
        }
        queue.add(response);
    }

    public static void answer(String path, String result) {
        answer(path, ok(result));
    }

    /** How many answers the cloud has given (or is giving) to the requests that answer(path, ...) answers. */
    public static int given(String path) {
        // A key that was never served gives 0. The lookup is by the exact key passed to answer,
        // not by a fragment.
        AtomicInteger given = GIVEN.get(path);
        return given == null ? 0 : given.get();
    }

    /** The next request the cloud took whose path contains path (requests before it are passed over). */
    public static RecordedRequest request(String path) {
        // takeRequest returns null after WAIT_SECONDS with no new request, which ends the loop in
        // an AssertionError. Requests that don't match are consumed and cannot be read again.
        try {
            for (RecordedRequest request = cloud().takeRequest(WAIT_SECONDS, TimeUnit.SECONDS); request != null;
                 request = cloud().takeRequest(WAIT_SECONDS, TimeUnit.SECONDS)) {
                if (request.getPath().contains(path)) {
                    return request;
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("the cloud was not asked for " + path);
    }

    /**
     * Sets the device cloud stand-in's handler for a run with the main page: the message center
     * (which the messages tab asks for each device whenever the device list loads) has no messages,
     * the other requests go to handler. The program never calls back a message query answered
     * without an object, and the tab's worker waits for that answer for good, so a few device-list
     * loads would take every thread of the program's pool (one a core) and no device's page would
     * open.
     */
    public static void deviceCloud(IoTAPIClientImpl.RequestHandler handler) {
        // The JSON object for the message query is built anew for each request.
        IoTAPIClientImpl.setRequestHandler(request -> "/message/center/query/push/message".equals(request.getPath())
                ? IoTAPIClientImpl.response(200, new org.json.JSONObject("{\"data\":[]}"), "ok") : handler.handle(request));
    }

    /** The last request the device cloud stand-in took for path, or null. */
    public static IoTRequest lastDeviceCloudRequest(String path) {
        // The search runs from the newest request back to the oldest, so the most recent match is
        // returned.
        java.util.List<IoTRequest> requests = IoTAPIClientImpl.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (path.equals(requests.get(i).getPath())) {
                return requests.get(i);
            }
        }
        return null;
    }

    public static MockResponse ok(String result) {
        // The result is placed raw into the envelope, so it must be JSON text. A bare string has
        // to carry its own quotes, while "true" or an object goes in as it is.
        return new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":" + result + "}");
    }

    /** First launch: splash, consent and prompts answered, then the main page (signed out: it opens the login page). */
    public static ImiHomeMainActivity start() {
        // Android creates the manifest's providers as the process starts; Robolectric on first use.
        Robolectric.setupContentProvider(ApplicationContextProvider.class);
        String url = cloud().url("/").toString();
        // as the region choice does with the host it is given
        ServerIndex.ILServerBean imiServer = new ServerIndex.ILServerBean();
        imiServer.setReleaseUrl(url);
        imiServer.setDebugUrl(url);
        ServerIndex.CloudServerBean cloudServer = new ServerIndex.CloudServerBean();
        cloudServer.setReleaseUrl(url);
        cloudServer.setDebugUrl(url);
        ServerIndex index = new ServerIndex(imiServer, cloudServer);
        index.setAbbreviation("CN");
        // The index has to be set before the splash is built, so the program's start reads these
        // addresses.
        ILCountryManager.getInstance().setServerIndex(index);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        ProgramStart.answer(splash);
        // Kept in the field so that startSignedIn can pause and resume the same main page.
        main = controller(splash, ImiHomeMainActivity.class);
        return main.get();
    }

    private static ActivityController<ImiHomeMainActivity> main;

    /**
     * start(), then the login page that the main page opens signs in on its code tab: the maker's
     * API answers the code login with an auth code, the device cloud stand-in takes it.
     */
    public static ImiHomeMainActivity startSignedIn() {
        start();
        // The token expires one hour from now. The refresh expiry of later times two lies far
        // beyond that.
        long later = System.currentTimeMillis() + 3_600_000L;
        answer("login_by_code", ok("{\"authCode\":\"ac-1\",\"uid\":\"u-1\",\"token\":\"t-1\",\"token_expires_time\":3600,"
                + "\"token_expires_timestamp\":" + later + ",\"refresh_token\":\"r-1\",\"refresh_token_expires_time\":7200,"
                + "\"refresh_token_expires_timestamp\":" + (later * 2) + "}"));
        // Every device-cloud request other than the message query gets a 200 with no data.
        deviceCloud(request -> IoTAPIClientImpl.response(200, null, "ok"));
        // The main page is paused as it would be when the login page covers it, and it is resumed
        // after the sign-in.
        main.pause();
        NewImiLoginActivity login = open(main.get(), NewImiLoginActivity.class);
        ViewPager pager = login.findViewById(R.id.login_pager);
        // instantiateItem with position 0 returns the code-login tab's fragment. Its view has to
        // exist by now, which the setup and idle done in open provide.
        android.view.View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        ((IMIInputBoxWithClear) page.findViewById(R.id.login_id)).getEditText().setText("user@example.com");
        ((ImiSmsCodeInputBox) page.findViewById(R.id.sms_code_input_box)).getEditText().setText("123456");
        ((Button) page.findViewById(R.id.next)).performClick();
        waitUntil("the login page to close after the sign-in", login::isFinishing);
        // The login page closing is not proof of a sign-in, so the host's login state is checked
        // as well.
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            throw new IllegalStateException("the login page did not sign in");
        }
        main.resume();
        idle();
        return main.get();
    }

    /**
     * startSignedIn(), with the cloud answering the home page's own queries so that its home tab
     * lists the given devices (a JSON array of the maker's device objects): one room holding them
     * all (api/app/home/room/total) and that room's devices (api/app/home/room/device, which the
     * home tab's list asks through the device manager). Returns the main page once the list shows.
     */
    public static ImiHomeMainActivity startWithDevices(String devicesJson) {
        return startWithDevices(devicesJson, "");
    }

    /** startWithDevices(devicesJson), the home having the given rooms (the maker's room objects, "," between) after "All". */
    public static ImiHomeMainActivity startWithDevices(String devicesJson, String rooms) {
        // For example, an empty rooms string gives a list of one room with a total of 1, and two
        // room objects give a total of 3.
        String items = "[{\"roomId\":\"roomForImi\",\"name\":\"All\",\"defaulted\":true}" + (rooms.isEmpty() ? "" : "," + rooms) + "]";
        answer("api/app/home/room/total", ok("{\"items\":" + items + ","
                + "\"total\":" + com.alibaba.fastjson.JSON.parseArray(items).size() + ",\"pageNo\":1,\"pageSize\":20}"));
        answer("api/app/home/receive", ok("{\"homeId\":\"home-1\"}"));
        answer("api/app/home/room/device", ok("{\"allDevices\":" + devicesJson + "}"));
        // The same device array also answers the device-list query at api/app_device/devices.
        answer("api/app_device/devices", ok(devicesJson));
        ImiHomeMainActivity home = startSignedIn();
        int expected = com.alibaba.fastjson.JSON.parseArray(devicesJson).size();
        // The check uses at least the expected count, since the list may hold more items than the
        // given devices.
        waitUntil("the home tab to list the " + expected + " devices", () -> deviceItems(home).size() >= expected);
        return home;
    }

    /** Taps the home tab's item of the device called nickName and sets up the activity it started. */
    public static <T extends Activity> T openDevice(ImiHomeMainActivity main, String nickName, Class<T> expected) {
        for (View item : deviceItems(main)) {
            TextView name = item.findViewById(com.veldevan.imihomemodule.R.id.item_device_name);
            if (nickName.contentEquals(name.getText())) {
                // the page that the tap starts is the next one: earlier starts are passed over
                while (shadowOf(main).getNextStartedActivity() != null) {
                    // passed over
                }
                item.findViewById(com.veldevan.imihomemodule.R.id.enter_device_home_root).performClick();
                // the device's plugin loads its properties from the device cloud before it opens
                waitUntil("the page of device " + nickName + " to start", () -> shadowOf(main).peekNextStartedActivity() != null);
                return open(main, expected);
            }
        }
        throw new AssertionError("the home tab lists no device " + nickName);
    }

    /** The device items that the home tab's list shows (laid out, as on a screen). */
    public static java.util.List<View> deviceItems(Activity main) {
        java.util.List<View> items = new java.util.ArrayList<>();
        RecyclerView list = main.findViewById(com.veldevan.imihomemodule.R.id.device_list);
        // If the home tab's list is not inflated, the result is an empty list rather than an
        // exception.
        if (list == null) {
            return items;
        }
        // The 4000-pixel height lets more items than one screen's worth be created as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Children without a device name view, such as headers, are left out.
            if (child.findViewById(com.veldevan.imihomemodule.R.id.item_device_name) != null) {
                items.add(child);
            }
        }
        return items;
    }

    /** Sets up, as Android would, the activity of type that from started last. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        return controller(from, type).get();
    }

    private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents for other activities are taken off the queue and dropped on the way to the
        // match. Without a match the method fails with the activity names.
        while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no " + type.getSimpleName());
        }
        ActivityController<T> opened = Robolectric.buildActivity(type, next).setup();
        // Idling after setup runs the work the new page posted while it was being created.
        idle();
        return opened;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How long a test waits for the program's background work: time enough on a busy machine. */
    public static final long WAIT_SECONDS = 60;

    /**
     * Lets background work answer: idles the main looper until done holds (it returns as soon as
     * it does); a wait that runs out fails, saying what never came.
     */
    public static void waitUntil(String what, BooleanSupplier done) {
        // The deadline uses nanoTime, so changes to the wall clock do not shorten or stretch the
        // wait.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(WAIT_SECONDS);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("waited " + WAIT_SECONDS + " s in vain for " + what);
            }
            try {
                // The 10 ms sleep gives background threads time to post their results, and the
                // idle that follows runs those results on the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }
}
