/*
 * Shows the user's rooms in a list with two synthetic rows, an all-devices row first and a
 * shared-devices row last, and lets the user add, edit, delete and reorder the real rooms.
 * Callbacks from IMIUserRoomManager do not touch views; they post message codes to mHandler, and
 * handleMessage switches the load state and refreshes the adapter. Edit mode is state held by the
 * adapter's isManage flag. Entering it hides the add button and turns off pull-to-refresh, and
 * leaving it through the title button submits the current order. Local broadcasts for created or
 * updated rooms trigger a reload, and finished deletes and sorts are broadcast in turn.
 */
package com.veldevan.imihomemodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.commonapp.base.router.homecn.CnHomeRouterKey;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.adapter.decorator.DragViewAdapterDecorator;
import com.veldevan.comm.adapter.helper.ItemMoveCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihomemodule.adapter.RoomManagerAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.fentaria.view.CommonBottomPopupWindow;
import com.fentaria.view.callback.AnimatePageCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间管理页面
 */
public class RoomManagerActivity extends BaseImiActivity implements View.OnClickListener  {

    /**
     * Builds a plain intent with no extras, since handleIntent reads nothing.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RoomManagerActivity.class);
    }

    /**
     * Message code for a finished deletion. The code 1001 is posted after a list load or a sort
     * succeeds, and -1001 after a load fails.
     */
    private static final int MSG_DELETE_ROOM = 1010;

    private LoadService mLoadService;

    private RecyclerView mRecyclerView;

    private RoomManagerAdapter mRoomManagerAdapter;

    /**
     * Rooms as last fetched, with the two synthetic rows added; the delete dialog and sortRoom
     * read positions and IDs from it.
     */
    private List<RoomBean> mRoomList;

    private SmartRefreshLayout mRefreshLayout;

    /**
     * 返回
     */
    private ImageView mTitleBarReturn;
    /**
     * 编辑
     */
    private ImageView mTitleBarMore;

    /**
     * 添加的按钮
     */
    private View mRlAddRoom;

    /**
     * 添加按钮
     */
    private View mLlAddRoom;

    /**
     * The animated page is the default, so it shows until the first result arrives; after that the
     * screen shows either success or the error page.
     */
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimatePageCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimatePageCallback.class)
            .build();

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manage_room;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each case runs here rather than in the network callbacks, so every view update after a
        // request goes through this switch.
        switch (msg.what) {
            case 1001:
                mLoadService.showSuccess();
                mRefreshLayout.finishRefresh();

                // Called after the spinner stops. On the first result this builds the adapter; on
                // later results it replaces the adapter data and leaves edit mode.
                refurbishAdapter();
                break;

            case -1001:
                mRefreshLayout.finishRefresh();
                mLoadService.showCallback(ErrorCallback.class);
                break;

            case MSG_DELETE_ROOM:
                // The room ID travels in msg.obj, and only the matching row is removed locally,
                // with no refetch.
                if (msg.obj instanceof String) {
                    deleteCacheRoom((String)msg.obj);
                }
                // Deletion is reached from edit mode, so the screen drops back to normal mode
                // afterwards; this exit does not submit any order.
                if (mRoomManagerAdapter != null && mRoomManagerAdapter.isManage()) {
                    exitEditMode();
                }
                break;

            default:
                break;
        }
    }

    // 房间创建或更新时刷新列表
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also accepts action_red_point_REFURBISH, which matches no case and so
            // does nothing here.
            switch (intent.getAction()) {
                case "action_create_room":
                case "action_update_room":
                    // 创建、更新房间成功，更新房间列表
                    getRoomList();
                    break;
            }
        }
    };

    /**
     *  广播接收器注册
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("action_red_point_REFURBISH");
        filter.addAction("action_create_room");
        filter.addAction("action_update_room");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mReceiver, filter);
    }


    @Override
    protected void initActivityNeed() {
        registerReceiver();
    }


    @Override
    protected void handleIntent(Intent intent) {

    }


    @Override
    public void initData() {
        // Wraps the view_content area so the loading, error and empty pages can replace it;
        // tapping the error page calls getRoomList again.
        mLoadService = mLoadSir.register(findView(R.id.view_content), new com.kingja.loadsir.callback.Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                getRoomList();
            }
        });

        getRoomList();
    }

    @Override
    public void initView() {
        TextView titleText = findViewById(R.id.title_bar_title);
        titleText.setText(R.string.imi_home_room_manager);

        mTitleBarReturn = findViewById(R.id.title_bar_return);

        mTitleBarMore = findViewById(R.id.title_bar_more);
        mRecyclerView = findViewById(R.id.recycler_view);

        mRlAddRoom = findViewById(R.id.rl_add_room);
        mLlAddRoom = findViewById(R.id.ll_add_room);

        // The more button is reused as the edit toggle; enterEditMode and exitEditMode swap its
        // icon between edit and finish.
        mTitleBarMore.setVisibility(View.VISIBLE);
        mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);

        mRefreshLayout = findViewById(R.id.refreshLayout);
    }


    @Override
    public void setListener() {
        mTitleBarReturn.setOnClickListener(this);
        mLlAddRoom.setOnClickListener(this);
        mTitleBarMore.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getRoomList();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves edit mode and does not submit the order; a later press
        // closes the page.
        if (mRoomManagerAdapter != null && mRoomManagerAdapter.isManage()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_bar_return == id) {
            finish();
        } else if (R.id.title_bar_more == id) {
            // The adapter is null until the first successful load, so the toggle does nothing
            // before the list exists.
            if (mRoomManagerAdapter != null) {
                if (mRoomManagerAdapter.isManage()) {
                    // Leaving edit mode through this button is the only path that calls sortRoom
                    // and sends the new order.
                    exitEditMode();
                    sortRoom();
                } else {
                    enterEditMode();
                }
            }
        } else if (R.id.ll_add_room == id) {
            CnHomeRouterKey.toAddRoom(activity());
        }
    }

    /**
     * 获取房间列表
     */
    private void getRoomList() {
        // Failures post -1001 and also show a message chosen from the error code and its display
        // text.
        IMIUserRoomManager.getInstance().roomManage(new ILCallback<RoomTotalResultData>() {
            @Override
            public void onFailed(ILException e) {
                mHandler.obtainMessage(-1001).sendToTarget();
                RoomCodeTips.showCodeTips(activity(),e.getCode(),e.getDisplayMsg());
            }

            @Override
            public void onSuccess(RoomTotalResultData roomBeans) {
                // The returned items list is changed in place below, with one row added at each
                // end.
                mRoomList = roomBeans.getItems();

                // 添加所有设备到首个
                RoomBean roomBean = new RoomBean();
                roomBean.name = getResources().getString(R.string.imi_app_all);
                // The ID roomForImi marks this synthetic row, so clicks, long-clicks, drag
                // targets, the delete count and sorting all skip it; its count is the total device
                // number.
                roomBean.roomId = "roomForImi";
                roomBean.deviceCnt = roomBeans.total;
                mRoomList.add(0, roomBean);

                // 共享设备
                RoomBean shareDeviceRoomBean = new RoomBean();
                shareDeviceRoomBean.name = getResources().getString(R.string.imi_app_share_device);
                // The ID roomForShareDevice marks this row the same way. For example, three
                // returned rooms become a five-row list with the real rooms at positions 1 to 3.
                shareDeviceRoomBean.roomId = "roomForShareDevice";
                shareDeviceRoomBean.deviceCnt = roomBeans.shareDevice;
                mRoomList.add(mRoomList.size(), shareDeviceRoomBean);

                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    /**
     * 刷新房间列表
     */
    private void refurbishAdapter() {
        // Wiring happens only once; later results only swap the data.
        if (mRoomManagerAdapter == null) {
            mRoomManagerAdapter = new RoomManagerAdapter(activity(), mRoomList);
            LinearLayoutManager manager = new LinearLayoutManager(activity());
            DragViewAdapterDecorator decorator = new DragViewAdapterDecorator(mRoomManagerAdapter);
            decorator.attachToRecyclerView(mRecyclerView, false, new ItemMoveCallback.OnMoveInterface() {
                @Override
                public boolean onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    if (target.getLayoutPosition() > mRoomManagerAdapter.list.size()) {
                        return false;
                    }

                    // A drag is refused when its target is either synthetic row, so the
                    // all-devices row stays first and the shared row stays last.
                    return !"roomForImi".equals(mRoomManagerAdapter.list.get(target.getLayoutPosition()).roomId) &&
                            !"roomForShareDevice".equals(mRoomManagerAdapter.list.get(target.getLayoutPosition()).roomId);
                }
            });

            // Dragging is switched off when the adapter is created, before the list is first
            // shown.
            mRoomManagerAdapter.setItemTouchHelperEnable(false);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mRoomManagerAdapter);

            mRoomManagerAdapter.setOnItemLongClickListener(new ComRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                    // On a synthetic row the long press returns false and is not consumed; on a
                    // real room it enters edit mode.
                    if ("roomForImi".equals(mRoomManagerAdapter.list.get(position).roomId) || "roomForShareDevice".equals(mRoomManagerAdapter.list.get(position).roomId)) {
                        return false;
                    }

                    enterEditMode();
                    return true;
                }
            });

            mRoomManagerAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    if ("roomForImi".equals(mRoomManagerAdapter.list.get(position).roomId) || "roomForShareDevice".equals(mRoomManagerAdapter.list.get(position).roomId)) {
                        return;
                    }

                    // A tap on the delete icon asks for confirmation. Other taps open the room
                    // editor outside edit mode and are ignored inside it.
                    if (view != null && view.getId() == R.id.iv_delete_room) {
                        // 删除房间
                        showDeleteDialog(position);
                    } else {
                        if (!mRoomManagerAdapter.isManage()) {
                            // 编辑房间
                            Bundle bundle = new Bundle();
                            // The editor receives the whole RoomBean object from the adapter list.
                            bundle.putParcelable("key_room_info", mRoomManagerAdapter.list.get(position));
                            bundle.putBoolean("key_room_edit_type", false);

                            CnHomeRouterKey.toEditRoom(activity(), bundle);
                        }
                    }
                }
            });

        } else {
            mRoomManagerAdapter.refurbishData(mRoomList);
            // A reload also ends edit mode, which restores the edit icon and the add button and
            // turns pull-to-refresh back on.
            exitEditMode();
        }
    }

    /**
     * 显示删除房间dialog
     */
    private void showDeleteDialog(int position) {
        final RoomBean roomBean = mRoomList.get(position);
        // Default rooms are refused before the count check and before any dialog.
        if (roomBean.defaulted) {
            // 默认房间不能删除
            ToastUtil.showMessage(activity(), R.string.imi_app_hint_default_room_1);
            return;
        }

        // 至少保留一个房间
        int roomCount = 0;
        // Counts real rooms that are not default. For example, with All, a default room, Kitchen
        // and Shared, the count is 1, so deleting Kitchen is refused.
        for (RoomBean room : mRoomList) {
            if (!room.defaulted && !"roomForImi".equals(room.roomId) && !"roomForShareDevice".equals(room.roomId)) {
                roomCount++;
            }
        }

        if (roomCount <= 1) {
            ToastUtil.showMessage(activity(), R.string.imi_app_hint_default_room_3);
            return;
        }

        // A room that still holds devices gets a different warning title; the buttons and the
        // action are the same.
        String deleteText = roomBean.deviceCnt > 0 ?
                getResources().getString(R.string.imi_app_hint_default_room_2) :
                getResources().getString(R.string.imi_app_hint_delete_room_confirm);

        CommonBottomPopupWindow commonPopup = new CommonBottomPopupWindow(activity());
        commonPopup.setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.delete))
                .setTitle(deleteText)
                .setBtnHorizontal()
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, CommonBottomPopupWindow.ItemBean itemBean) {}

                    @Override
                    public void onNegativeSelect() {}

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean item) {
                        // Only the confirm button deletes. The room ID was captured before the
                        // dialog opened, so later list changes cannot change which room is
                        // removed.
                        deleteRoom(roomBean.roomId);
                    }
                })
                .build()
                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // The guard keeps the menus from reopening when edit mode is already on, but refresh is
        // turned off in both cases so a pull cannot reload during edits.
        if (!mRoomManagerAdapter.isManage()) {
            mRlAddRoom.setVisibility(View.GONE);
            mTitleBarMore.setImageResource(R.drawable.imi_attach_icon_finish);
            mRoomManagerAdapter.openItemMenu();
        }
        mRefreshLayout.setEnableRefresh(false);
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        // Needs a built adapter; every caller either checks for it or runs in the branch where it
        // already exists.
        mRlAddRoom.setVisibility(View.VISIBLE);
        mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);
        mRoomManagerAdapter.closeItemMenu();
        mRefreshLayout.setEnableRefresh(true);
    }

    /**
     * 删除房间
     */
    private void deleteRoom(final String roomId) {
        // The wait dialog is closed on both failure and success.
        showWaitDialog();
        IMIUserRoomManager.getInstance().deleteRoom(roomId, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                RoomCodeTips.showCodeTips(activity(),e.getCode(),e.getDisplayMsg());
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Object obj) {
                // Row removal is handed to handleMessage along with the ID; other screens learn of
                // it through action_delete_room with key_room_id.
                Message message = mHandler.obtainMessage(MSG_DELETE_ROOM);
                message.obj = roomId;
                message.sendToTarget();

                dismissProgressDialog();

                // 发送房间删除
                Intent intent = new Intent("action_delete_room");
                intent.putExtra("key_room_id", roomId);
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
            }
        });
    }

    /**
     * 提交房间排序
     */
    private void sortRoom() {
        // Returns when nothing has loaded yet, so there is nothing to submit.
        if (mRoomList == null || mRoomList.isEmpty()) {
            return;
        }

        ArrayList<String> roomIds = new ArrayList<>();
        // Builds the ordered ID list without the synthetic rows. For example, [roomForImi, A, B,
        // roomForShareDevice] sends [A, B].
        for (int i = 0; i < mRoomList.size(); i++) {
            RoomBean roomBean = mRoomList.get(i);

            if (roomBean.roomId.equals("roomForShareDevice") || roomBean.roomId.equals("roomForImi")) {
                continue;
            }

            roomIds.add(roomBean.roomId);
        }

        // When only synthetic rows exist, no request is made and no dialog is shown.
        if (roomIds.isEmpty()) {
            return;
        }

        showWaitDialog();
        IMIUserRoomManager.getInstance().sortRoom(roomIds, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                // On failure only the server message is shown; the list is not reloaded.
                ToastUtil.showMessage(activity(),e.getDisplayMsg());
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Object o) {
                // Rerenders from the current mRoomList rather than refetching.
                mHandler.obtainMessage(1001).sendToTarget();
                dismissProgressDialog();

                // 发送排序完成
                Intent intent = new Intent("action_sort_room");
                // action_sort_room carries no extras, and this screen's receiver does not listen
                // for it.
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
            }
        });
    }

    /**
     * 删除本地缓存的房间
     */
    private void deleteCacheRoom(String roomId) {
        if (mRoomManagerAdapter != null) {
            mRoomManagerAdapter.removeItem(roomId);
        }
    }

    /**
     * 取消广播接收器
     */
    private void unBindReceiver() {
        if (mReceiver == null) {
            return;
        }
        // Pairs with registerReceiver, so no broadcasts reach the page once it is destroyed.
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unBindReceiver();
    }
}
