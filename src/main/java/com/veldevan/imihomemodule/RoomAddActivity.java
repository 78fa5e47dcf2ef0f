/*
 * Builds a new room from a name and an optional wallpaper, then creates it through
 * IMIUserRoomManager. Suggested rooms load into a list, and tapping one copies its name into the
 * edit box. The wallpaper is chosen on another page started for a result and arrives in
 * onActivityResult. Save trims and checks the name before createRoom runs, and all callback work
 * is posted through mHandler. On success the page broadcasts, returns RESULT_OK with no data and
 * closes.
 */
package com.veldevan.imihomemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.commonapp.base.router.homecn.CnHomeRouterKey;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihomemodule.adapter.RoomAddAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a room: a name typed in or taken from the suggested rooms, and optionally a wallpaper.
 * Other pages learn of it through the "action_create_room" broadcast.
 */
public class RoomAddActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * This request code ties the wallpaper page's result to onActivityResult; RoomEditActivity
     * uses the same value for its own picker.
     */
    private static final int REQUEST_WALL_PAPER = 1001;

    private EditText mNameEdit;
    private TextView mWallPaperValue;
    private RecyclerView mRecommendList;
    private RoomAddAdapter mRoomAddAdapter;
    /**
     * The list is shared with RoomAddAdapter by reference, so it is filled in place and the
     * adapter notified rather than replaced.
     */
    private final List<RoomBean> mRecommendRooms = new ArrayList<>();
    /**
     * The wallpaper stays null until one is picked, and createRoom is then called with null.
     */
    private String mWallPaper;

    public static Intent createIntent(Context context) {
        return new Intent(context, RoomAddActivity.class);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_room_add;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.room_add_title);
        mNameEdit = (EditText) findView(R.id.room_name_edit);
        mWallPaperValue = (TextView) findView(R.id.room_wall_paper_value);
        mRecommendList = (RecyclerView) findView(R.id.room_recommend_list);
        mRecommendList.setLayoutManager(new LinearLayoutManager(activity()));
        mRoomAddAdapter = new RoomAddAdapter(activity(), mRecommendRooms);
        mRecommendList.setAdapter(mRoomAddAdapter);
        mRoomAddAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // A tap only fills in the name; nothing is created until save.
                mNameEdit.setText(mRecommendRooms.get(position).name);
                // Moves the cursor after the inserted name so that typing continues at its end.
                mNameEdit.setSelection(mNameEdit.getText().length());
            }
        });
    }

    @Override
    public void initData() {
        // The suggested rooms (normalRoom) come without touching the room cache.
        IMIUserRoomManager.getInstance().queryRoomList(true, getString(R.string.imi_app_home_tab__living_room), new ILCallback<List<RoomBean>>() {
            @Override
            public void onSuccess(List<RoomBean> rooms) {
                mHandler.post(() -> {
                    mRecommendRooms.clear();
                    if (rooms != null) {
                        // A null list leaves the suggestions empty.
                        mRecommendRooms.addAll(rooms);
                    }
                    mRoomAddAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailed(ILException e) {
            }
        });
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.room_wall_paper).setOnClickListener(this);
        findView(R.id.room_save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.room_wall_paper) {
            CnHomeRouterKey.toSelectRoomWallPaper(activity(), REQUEST_WALL_PAPER);
        } else if (id == R.id.room_save_btn) {
            createRoom();
        }
    }

    private void createRoom() {
        // The name is trimmed, so a name made only of spaces counts as empty and is refused.
        String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(activity(), R.string.room_name_empty);
            return;
        }
        IMIUserRoomManager.getInstance().createRoom(name, mWallPaper, false, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                mHandler.post(() -> {
                    // Receivers of action_create_room refresh their room lists. The result itself
                    // carries no intent data.
                    LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("action_create_room"));
                    setResult(Activity.RESULT_OK);
                    finish();
                });
            }

            @Override
            public void onFailed(ILException e) {
                // The page stays open with the entered name, so the user can change it and retry.
                mHandler.post(() -> RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getDisplayMsg()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty return keeps the earlier wallpaper.
        if (requestCode == REQUEST_WALL_PAPER && resultCode == Activity.RESULT_OK && data != null) {
            mWallPaper = data.getStringExtra("key_room_wall_paper");
            // The label shows the returned wallpaper string itself.
            mWallPaperValue.setText(mWallPaper);
        }
    }
}
