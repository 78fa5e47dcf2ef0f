package com.veldevan.imihomemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 5: the home tab's room edit lists the rooms, adds one and renames one in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @Test
    public void roomEditListsAddsAndRenamesRooms() {
        TheProgram.answer("api/app/home/room/manage", "{\"items\":["
                + "{\"roomId\":\"r-1\",\"name\":\"Kitchen\",\"defaulted\":true,\"deviceCnt\":1},"
                + "{\"roomId\":\"r-2\",\"name\":\"Bedroom\",\"deviceCnt\":0}],\"total\":2}");
        TheProgram.answer("api/app/home/room/create", "\"r-3\"");
        ImiHomeMainActivity main = TheProgram.startWithDevices(
                "[{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Lamp\",\"status\":1,\"owned\":1}]");

        main.findViewById(R.id.iv_tab_edit).performClick();
        RoomManagerActivity rooms = TheProgram.open(main, RoomManagerActivity.class);
        RecyclerView list = rooms.findViewById(R.id.recycler_view);
        TheProgram.waitUntil(() -> names(list).contains("Bedroom"));
        assertTrue(names(list).toString(), names(list).containsAll(List.of("Kitchen", "Bedroom")));

        rooms.findViewById(R.id.ll_add_room).performClick();
        RoomAddActivity add = TheProgram.open(rooms, RoomAddActivity.class);
        ((EditText) add.findViewById(R.id.room_name_edit)).setText("Study");
        add.findViewById(R.id.room_save_btn).performClick();
        TheProgram.waitUntil(add::isFinishing);
        JSONObject sent = JSON.parseObject(TheProgram.request("api/app/home/room/create").getBody().readUtf8());
        assertEquals("Study", sent.getString("name"));
        assertTrue(add.isFinishing());

        // a room's row opens its edit page: the new name goes to the cloud under its id
        TheProgram.answer("api/app/home/room/update", "\"ok\"");
        View bedroom = row(list, "Bedroom");
        bedroom.performClick();
        RoomEditActivity edit = TheProgram.open(rooms, RoomEditActivity.class);
        ((EditText) edit.findViewById(R.id.room_name_edit)).setText("Guest room");
        edit.findViewById(R.id.room_save_btn).performClick();
        TheProgram.waitUntil(edit::isFinishing);
        JSONObject renamed = JSON.parseObject(TheProgram.request("api/app/home/room/update").getBody().readUtf8());
        assertEquals("r-2", renamed.getString("roomId"));
        assertEquals("Guest room", renamed.getString("name"));
    }

    private static View row(RecyclerView list, String name) {
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_room_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no room " + name);
    }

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
