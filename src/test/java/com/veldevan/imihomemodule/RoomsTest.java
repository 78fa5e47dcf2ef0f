/*
 * Drives the room screens from start to finish under Robolectric. Each step first sets the cloud's
 * answer for an API path with TheProgram.answer, clicks through the real activities, and waits for
 * the page to settle. It then parses the recorded request body to check what was sent. The helpers
 * names, row and layout force a measure and layout pass on a RecyclerView at a fixed 1080 by 4000
 * size, so its rows exist before they are read or clicked, and drag feeds raw touch events through
 * the same list. Two smaller tests round-trip the room result through Java serialization and bind
 * an edit menu to a plain view through an anonymous IAttach.
 */
package com.veldevan.imihomemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telvelia.attach.attach.IAttach;
import com.telvelia.attach.core.EditLayout;
import com.telvelia.attach.core.ImiMenu;
import com.telvelia.attach.core.MenuService;
import com.telvelia.attach.item.ItemView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's room edit lists, adds, renames (with a wallpaper), deletes and sorts rooms in the
 * cloud; the home tab's edit mode moves a device to another room, and its edit menu binds a plain
 * view through a strategy added for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * The steps share one RoomManagerActivity and its list, so their order matters: the rename
     * expects Study from the add step, the delete expects Guest room from the rename, and the sort
     * expects exactly All, Kitchen and Study at the top.
     */
    @Test
    public void roomsAreAddedRenamedDeletedSortedAndDevicesMoved() {
        // This is the first list the manager shows: Kitchen is marked defaulted with one device,
        // and Bedroom has none.
        TheProgram.answer("api/app/home/room/manage", "{\"items\":["
                + "{\"roomId\":\"r-1\",\"name\":\"Kitchen\",\"defaulted\":true,\"deviceCnt\":1},"
                + "{\"roomId\":\"r-2\",\"name\":\"Bedroom\",\"deviceCnt\":0}],\"total\":2}");
        // The create call answers with the new room's id r-3, which the sort step later expects in
        // roomIdList.
        TheProgram.answer("api/app/home/room/create", "\"r-3\"");
        // One owned device, iot-1 named Lamp, gives the home tab an item to long-press in the last
        // step.
        ImiHomeMainActivity main = TheProgram.startWithDevices(
                "[{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Lamp\",\"status\":1,\"owned\":1}]");

        // The tab's edit icon starts the room manager, and TheProgram.open then gets that started
        // page as a RoomManagerActivity.
        main.findViewById(R.id.iv_tab_edit).performClick();
        RoomManagerActivity rooms = TheProgram.open(main, RoomManagerActivity.class);
        RecyclerView list = rooms.findViewById(R.id.recycler_view);
        // Rooms load asynchronously, so the test waits for Bedroom to appear before it asserts
        // both names.
        TheProgram.waitUntil("the room list to show the cloud's rooms", () -> names(list).contains("Bedroom"));
        assertTrue(names(list).toString(), names(list).containsAll(List.of("Kitchen", "Bedroom")));

        rooms.findViewById(R.id.ll_add_room).performClick();
        RoomAddActivity add = TheProgram.open(rooms, RoomAddActivity.class);
        ((EditText) add.findViewById(R.id.room_name_edit)).setText("Study");
        // Saving sends the create request and closes the page, so waiting on isFinishing ensures
        // the request exists before it is read.
        add.findViewById(R.id.room_save_btn).performClick();
        TheProgram.waitUntil("the new-room page to close once the room is created", add::isFinishing);
        // The body is JSON, and its name field must be exactly the typed text.
        JSONObject sent = JSON.parseObject(TheProgram.request("api/app/home/room/create").getBody().readUtf8());
        assertEquals("Study", sent.getString("name"));
        assertTrue(add.isFinishing());

        // a room's row opens its edit page: the new name goes to the cloud under its id
        TheProgram.answer("api/app/home/room/update", "\"ok\"");
        // row forces a fresh layout and throws an AssertionError when no row shows the name, which
        // fails the test at that step.
        View bedroom = row(list, "Bedroom");
        bedroom.performClick();
        RoomEditActivity edit = TheProgram.open(rooms, RoomEditActivity.class);
        ((EditText) edit.findViewById(R.id.room_name_edit)).setText("Guest room");
        // its wallpaper: picked from the cloud's list, confirmed on the preview page
        String wall = TheProgram.cloud().url("/wall-1.png").toString();
        // The wallpaper's img_src is built from TheProgram.cloud(), so it is a full URL that can
        // be compared as a plain string on the edit page and in the update body.
        TheProgram.answer("advertise/v2/image", "{\"wallpaper\":[{\"img_src\":\"" + wall + "\"}]}");
        edit.findViewById(R.id.room_wall_paper).performClick();
        RoomWallPaperActivity pick = TheProgram.open(edit, RoomWallPaperActivity.class);
        RecyclerView walls = pick.findViewById(R.id.recycler_view);
        // layout returns the child count after a forced layout, so any child means the wallpaper
        // list has been bound.
        TheProgram.waitUntil("the wallpaper page to show the cloud's wallpapers", () -> layout(walls) > 0);
        walls.getChildAt(0).performClick();
        RoomWallPaperPreviewActivity preview = TheProgram.open(pick, RoomWallPaperPreviewActivity.class);
        preview.findViewById(R.id.room_save_btn).performClick();
        // Robolectric does not deliver activity results by itself, so the preview's result intent
        // is handed to the picker by hand, and the picker's result to the edit page, the chain a
        // confirm would follow.
        shadowOf(pick).receiveResult(new Intent(pick, RoomWallPaperPreviewActivity.class),
                Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        shadowOf(edit).receiveResult(new Intent(edit, RoomWallPaperActivity.class),
                Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals(wall, ((TextView) edit.findViewById(R.id.room_wall_paper_value)).getText().toString());
        // The manage answer is replaced before saving, so the list reloaded after the rename shows
        // Guest room and the new room Study under r-3.
        TheProgram.answer("api/app/home/room/manage", "{\"items\":["
                + "{\"roomId\":\"r-1\",\"name\":\"Kitchen\",\"defaulted\":true,\"deviceCnt\":1},"
                + "{\"roomId\":\"r-2\",\"name\":\"Guest room\",\"deviceCnt\":0},"
                + "{\"roomId\":\"r-3\",\"name\":\"Study\",\"deviceCnt\":0}],\"total\":3}");
        // Saving sends the update request and closes the edit page; the wait makes sure the
        // request was made before its body is read.
        edit.findViewById(R.id.room_save_btn).performClick();
        TheProgram.waitUntil("the room's edit page to close once the room is renamed", edit::isFinishing);
        JSONObject renamed = JSON.parseObject(TheProgram.request("api/app/home/room/update").getBody().readUtf8());
        // r-2 is the id of the row that showed Bedroom, so the rename goes under the same room id
        // with the new name and the chosen wallpaper.
        assertEquals("r-2", renamed.getString("roomId"));
        assertEquals("Guest room", renamed.getString("name"));
        assertEquals(wall, renamed.getString("backgroundImage"));
        TheProgram.waitUntil("the room list to show the new room Study", () -> names(list).contains("Study"));

        // edit mode: delete a room through the bottom popup
        TheProgram.answer("api/app/home/room/delete", "\"ok\"");
        // The title bar's more button puts the list into edit mode, which shows each row's delete
        // icon.
        rooms.findViewById(R.id.title_bar_more).performClick();
        row(list, "Guest room").findViewById(R.id.iv_delete_room).performClick();
        // The confirm popup is a PopupWindow rather than a dialog, so it is reached through the
        // application's shadow; btn_positive_2 confirms the delete.
        shadowOf(rooms.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_positive_2).performClick();
        TheProgram.waitUntil("the room list to drop the deleted Guest room", () -> !names(list).contains("Guest room"));
        assertEquals("r-2", JSON.parseObject(TheProgram.request("api/app/home/room/delete").getBody().readUtf8()).getString("roomId"));
        // After the delete, the list starts with the All entry, which also uses tv_room_name,
        // followed by Kitchen and Study; subList(0, 3) ignores any rows after those.
        assertEquals(List.of(rooms.getString(R.string.imi_app_all), "Kitchen", "Study"), names(list).subList(0, 3));

        // edit mode again: drag Study above Kitchen by its handle, finishing sends the order
        TheProgram.answer("api/app/home/room/sorted", "\"ok\"");
        rooms.findViewById(R.id.title_bar_more).performClick();
        // Study sits below Kitchen, which fits drag, since drag only moves the finger upward.
        drag(list, row(list, "Study"), row(list, "Kitchen"));
        // Pressing the button a second time ends edit mode and sends the order; the request is
        // read right away, with no wait.
        rooms.findViewById(R.id.title_bar_more).performClick();
        JSONObject sorted = JSON.parseObject(TheProgram.request("api/app/home/room/sorted").getBody().readUtf8());
        // Only the two rooms' ids are sent, in their new order: r-3 for Study, then r-1 for
        // Kitchen.
        assertEquals(List.of("r-3", "r-1"), sorted.getJSONArray("roomIdList").toJavaList(String.class));
        assertEquals(List.of(rooms.getString(R.string.imi_app_all), "Study", "Kitchen"), names(list).subList(0, 3));

        // home tab edit mode: a device moves to another room
        TheProgram.answer("api/app/home/room/total", "{\"items\":[{\"roomId\":\"r-1\",\"name\":\"Kitchen\"},"
                + "{\"roomId\":\"r-3\",\"name\":\"Study\"}],\"total\":2}");
        TheProgram.answer("api/app/home/transfer-device", "\"ok\"");
        // A long press on the first device item opens a menu whose move entry is then found by its
        // text.
        TheProgram.deviceItems(main).get(0).performLongClick();
        // click searches the whole window's view tree, so it finds the menu entry wherever the
        // menu is attached.
        click(main.getWindow().getDecorView(), main.getString(R.string.imi_app_move_room));
        MoveDeviceActivity move = TheProgram.open(main, MoveDeviceActivity.class);
        RecyclerView targets = move.findViewById(R.id.room_list);
        // The page is ready once exactly two rows are bound, one for each room in the total
        // answer.
        TheProgram.waitUntil("the move page to list the two rooms", () -> layout(targets) == 2);
        // The second row is Study (r-3), following the order of the total answer.
        targets.getChildAt(1).performClick();
        move.findViewById(R.id.room_save_btn).performClick();
        TheProgram.waitUntil("the move page to close once the device is moved", move::isFinishing);
        JSONObject moved = JSON.parseObject(TheProgram.request("api/app/home/transfer-device").getBody().readUtf8());
        assertEquals("r-3", moved.getString("roomId"));
        // deviceList carries the moved device as objects keyed by iotId, here the one device,
        // iot-1.
        assertEquals("iot-1", moved.getJSONArray("deviceList").getJSONObject(0).getString("iotId"));
    }

    /**
     * Writes a RoomTotalResultData holding one RoomBean with Java serialization and reads it back;
     * reading the first item's name fails if either class cannot be serialized.
     */
    @Test
    public void roomListWithARoomSerializes() throws Exception {
        RoomBean room = new RoomBean();
        room.roomId = "r-1";
        room.name = "Kitchen";
        RoomTotalResultData rooms = new RoomTotalResultData();
        rooms.setItems(new ArrayList<>(List.of(room)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes and flushes the stream before its bytes are copied for
        // reading.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(rooms);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("Kitchen", ((RoomTotalResultData) in.readObject()).getItems().get(0).name);
        }
    }

    /**
     * The edit bars' menu, bound to a plain view (not a container), takes the strategy that the
     * builder adds for such views.
     */
    @Test
    public void editMenuBindsAPlainViewThroughAnAddedStrategy() {
        // A bare Activity set up by Robolectric gives real views; bar becomes the plain view's
        // parent and the page's content.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bar = new FrameLayout(page);
        View plain = new View(page);
        bar.addView(plain);
        page.setContentView(bar);
        // The anonymous strategy overrides equals to return true for any View, rather than to
        // compare strategies, and its replaceView adds a new EditLayout to the view's parent and
        // returns it.
        MenuService menu = new ImiMenu.Builder().addTargetContext(new IAttach() {
            @Override
            public EditLayout replaceView(Object view, ItemView.onRootClickListener listener) {
                EditLayout layout = new EditLayout(page, listener);
                ((ViewGroup) ((View) view).getParent()).addView(layout);
                return layout;
            }

            @Override
            public boolean equals(Object object) {
                return object instanceof View;
            }
        }).build().bind(plain);
        // The menu's load layout must sit in bar, the plain view's parent, which shows that the
        // added strategy's replaceView was the one used.
        assertEquals(bar, menu.getLoadLayout().getParent());
    }

    /** Presses the row's sort handle and moves the finger onto the target row, as a drag does. */
    private static void drag(RecyclerView list, View from, View to) {
        // handle.getLeft() is relative to its parent, so the x sum assumes the handle sits
        // directly in the row. With the row at left 0 and the handle at left 960 and width 96, x
        // is 1008, the handle's centre in list coordinates; y is the row's vertical centre.
        View handle = from.findViewById(R.id.iv_sort);
        float x = handle.getLeft() + from.getLeft() + handle.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves up 10 px per step from the row's centre to the target's top, so from
        // must lie below to. For example, from y 450 to a top of 150 that is 31 moves, and names
        // re-lays the list after each move so the shifted rows get new positions.
        for (float at = y; at >= to.getTop(); at -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, at, 0));
            names(list);
        }
        // The finger is lifted at the target's top, and TheProgram.idle then runs the work the
        // drop queued.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, to.getTop(), 0));
        TheProgram.idle();
    }

    /**
     * Walks the tree depth-first and, for every TextView whose text equals text, climbs from it to
     * the nearest view with a click listener (possibly itself) and clicks that. The walk does not
     * stop at the first match, so each matching text is clicked.
     */
    static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static int layout(RecyclerView list) {
        // Exact specs of 1080 by 4000 px make the list lay out at that size, so every row that
        // fits in that height is bound as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount();
    }

    /**
     * Returns the first laid-out child whose tv_room_name equals name; indexes count bound rows
     * only, in screen order.
     */
    private static View row(RecyclerView list, String name) {
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_room_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no room " + name);
    }

    /**
     * Lays the list out and collects each child's tv_room_name text from top to bottom; every
     * child, including the All entry, must have that TextView, otherwise the cast or the lookup
     * fails.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_room_name)).getText().toString());
        }
        return names;
    }
}
