/*
 * Builds the list of devices to move from the start intent and fills a selectable list with the
 * user's rooms once the room manager answers. On save it sends all those devices to the selected
 * room in one call. mRooms is the same list object the adapter shows, so showRooms edits it in
 * place and then notifies the adapter. Both manager callbacks go through mHandler before touching
 * views. Success broadcasts the refresh, returns the chosen room and closes the page, while
 * failure shows a coded tip and keeps the page open.
 */
package com.veldevan.imihomemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.adapter.MoveDeviceAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves devices to a room. The devices come in "key_device_deviceinfo_list" (home page edit mode)
 * or one in "key_device_deviceinfo" (after a bind); the room is picked from the user's rooms, the
 * move is sent with transferRoom and the pages reload on "action_device_list_success".
 * SelectRoomActivity is this page for a single new device.
 */
public class MoveDeviceActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Devices to move, in intent order: the list extra first, then the single device, so an intent
     * carrying both moves all of them; nothing removes duplicates.
     */
    protected final List<DeviceInfo> mDevices = new ArrayList<>();
    /**
     * Changes to this list reach the screen only after the adapter is notified.
     */
    protected final List<RoomBean> mRooms = new ArrayList<>();
    protected MoveDeviceAdapter mAdapter;

    /**
     * Returns a bare intent; the caller has to add the device extra or extras, since handleIntent
     * reads nothing else.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MoveDeviceActivity.class);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_move_device;
    }

    @Override
    protected void handleIntent(Intent intent) {
        ArrayList<DeviceInfo> list = intent.getParcelableArrayListExtra("key_device_deviceinfo_list");
        if (list != null) {
            mDevices.addAll(list);
        }
        DeviceInfo device = intent.getParcelableExtra("key_device_deviceinfo");
        if (device != null) {
            mDevices.add(device);
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.room_move_title);
        RecyclerView roomList = (RecyclerView) findView(R.id.room_list);
        roomList.setLayoutManager(new LinearLayoutManager(activity()));
        mAdapter = new MoveDeviceAdapter(activity(), mRooms);
        roomList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // The selection lives in the adapter; moveDevices reads it back with getCurrent.
                mAdapter.toggleCurrent(position);
            }
        });
    }

    @Override
    public void initData() {
        // The living-room name string is passed along with the query; a failure shows the
        // manager's code and message through RoomCodeTips.
        IMIUserRoomManager.getInstance().queryRoomList(false, getString(R.string.imi_app_home_tab__living_room), new ILCallback<List<RoomBean>>() {
            @Override
            public void onSuccess(List<RoomBean> rooms) {
                mHandler.post(() -> showRooms(rooms));
            }

            @Override
            public void onFailed(ILException e) {
                mHandler.post(() -> RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getDisplayMsg()));
            }
        });
    }

    /** The real rooms only (not "all devices" nor "shared"); none is marked until the user picks. */
    private void showRooms(List<RoomBean> rooms) {
        // Cleared first, so a repeated query replaces the list rather than appending to it; a null
        // answer leaves it empty.
        mRooms.clear();
        if (rooms != null) {
            for (RoomBean room : rooms) {
                if (TextUtils.equals(room.roomId, "roomForImi") || TextUtils.equals(room.roomId, "roomForShareDevice")) {
                    continue;
                }
                room.isCurrent = false;
                mRooms.add(room);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.room_save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.room_save_btn) {
            moveDevices();
        }
    }

    private void moveDevices() {
        RoomBean room = mAdapter.getCurrent();
        // No room is chosen yet: a toast asks for one and no request is made.
        if (room == null) {
            ToastUtil.showMessage(activity(), R.string.room_choose_empty);
            return;
        }
        IMIUserRoomManager.getInstance().transferRoom(room.roomId, mDevices, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                mHandler.post(() -> {
                    // The broadcast goes out before finish, so pages listening for the refresh
                    // reload while this one closes.
                    LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("action_device_list_success"));
                    Intent data = new Intent();
                    // The cast picks the Parcelable overload of putExtra; callers read the chosen
                    // room back under key_room_info.
                    data.putExtra("key_room_info", (Parcelable) room);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                });
            }

            @Override
            public void onFailed(ILException e) {
                // On failure the page stays open with the chosen room still selected, so the user
                // can save again.
                mHandler.post(() -> RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getDisplayMsg()));
            }
        });
    }
}
