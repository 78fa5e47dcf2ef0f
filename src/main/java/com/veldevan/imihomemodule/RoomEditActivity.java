/*
 * Loads the room from the start intent into a name field and a wallpaper label. It lets the user
 * replace the wallpaper through a picker started for a result. On save it sends the trimmed name
 * and the pending wallpaper to the room manager. Only a successful update writes the new values
 * into mRoomBean, broadcasts the change and returns the edited room to the caller.
 */
package com.veldevan.imihomemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.commonapp.base.router.homecn.CnHomeRouterKey;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.link.telvelia.model.RoomBean;

/**
 * Edits a room ("key_room_info"): its name and wallpaper. Saving sends "action_update_room" with
 * the room id so the room manager and the home page reload.
 */
public class RoomEditActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Matches the picker result in onActivityResult; other request codes are ignored there.
     */
    private static final int REQUEST_WALL_PAPER = 1001;

    private RoomBean mRoomBean;
    private EditText mNameEdit;
    private TextView mWallPaperValue;
    /**
     * Wallpaper to send on save; it starts as the room's own, is replaced by each picker result,
     * and can differ from mRoomBean's until an update succeeds.
     */
    private String mWallPaper;

    public static Intent createIntent(Context context) {
        return new Intent(context, RoomEditActivity.class);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_room_edit;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // May be null; then the fields start empty and save just closes the page without a
        // request.
        mRoomBean = intent.getParcelableExtra("key_room_info");
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.room_edit_title);
        mNameEdit = (EditText) findView(R.id.room_name_edit);
        mWallPaperValue = (TextView) findView(R.id.room_wall_paper_value);
        if (mRoomBean != null) {
            mNameEdit.setText(mRoomBean.name);
            mWallPaper = mRoomBean.backgroudImage;
            mWallPaperValue.setText(mWallPaper);
        }
    }

    @Override
    public void initData() {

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
            saveRoom();
        }
    }

    private void saveRoom() {
        if (mRoomBean == null) {
            finish();
            return;
        }
        // Trimmed before the check, so "  Den " is saved as "Den" and a name of only spaces counts
        // as empty.
        final String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(activity(), R.string.room_name_empty);
            return;
        }
        // The room id and its defaulted flag are passed through unchanged; only the name and
        // wallpaper can differ.
        IMIUserRoomManager.getInstance().updateRoom(name, mWallPaper, mRoomBean.roomId, mRoomBean.defaulted, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                mHandler.post(() -> {
                    // The bean is changed only here, after the server accepted the update, so a
                    // failed save leaves the original values in place for a retry.
                    mRoomBean.name = name;
                    mRoomBean.backgroudImage = mWallPaper;
                    Intent update = new Intent("action_update_room");
                    // Listeners get only the room id, not the new values.
                    update.putExtra("key_room_id", mRoomBean.roomId);
                    LocalBroadcastManager.getInstance(activity()).sendBroadcast(update);
                    Intent data = new Intent();
                    data.putExtra("key_room_info", (Parcelable) mRoomBean);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                });
            }

            @Override
            public void onFailed(ILException e) {
                mHandler.post(() -> RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getDisplayMsg()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data keeps the current wallpaper.
        if (requestCode == REQUEST_WALL_PAPER && resultCode == Activity.RESULT_OK && data != null) {
            // If the result lacks the extra, getStringExtra gives null and the pending wallpaper
            // becomes null.
            mWallPaper = data.getStringExtra("key_room_wall_paper");
            mWallPaperValue.setText(mWallPaper);
        }
    }
}
