/*
 * Shows and hides a top and a bottom edit bar for a device list and relays edit-mode changes and
 * selection commands to two listeners. The first enterEditMode call stores the listeners and
 * builds both menus on the given views: a top bar with cancel and select-all, and a bottom bar
 * with move, share, delete and rename. Later calls only make the bars visible again and re-notify,
 * ignoring their new arguments. exitEditMode hides the bars and notifies false. onQuantityChange
 * enables the bottom buttons by selection count and needs those buttons to exist, so it must
 * follow the first enterEditMode.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;
import com.telvelia.attach.core.ImiMenu;
import com.telvelia.attach.core.MenuService;
import com.telvelia.attach.edit.IAdapterEditModeListener;
import com.telvelia.attach.edit.IEditActionListener;
import com.telvelia.attach.edit.IQuantityChangeListener;
import com.telvelia.attach.item.BottomItemView;
import com.telvelia.attach.item.ItemView;
import com.telvelia.attach.item.TopItemView;
import com.telvelia.attach.item.itemtop.EditItemView;

public class HomeEditHelper implements IQuantityChangeListener {

    private final Context mContext;
    /**
     * Both services are null until the first enterEditMode; once both are set, the menus are
     * treated as already built.
     */
    private MenuService mTopService;
    private MenuService mBottomService;

    private IEditActionListener<DeviceInfo> mIEditActionListener;
    private IAdapterEditModeListener mModeListener;
    public EditItemView mShare;
    public EditItemView mDel;
    public EditItemView mRename;
    public EditItemView mMove;

    public HomeEditHelper(Context context) {
        mContext = context;
    }

    //通知进入编辑模式
    private void notifyEdieMode(boolean enter) {
        Log.d("TAG", "notifyEdieMode: enter " + enter + " mIEditActionListener " + mIEditActionListener + " mModeListener " + mModeListener);
        // The adapter's mode listener is told first, then the action listener's select mode;
        // either may be missing.
        if (mModeListener != null) {
            mModeListener.enterEditMode(enter);
        }
        if (mIEditActionListener != null) {
            mIEditActionListener.setSelectMode(enter);
        }

    }

    /**
     * 进入编辑模式之后，除了adapter的数据收到影响之外，还需要显示上下两个控制栏
     */
    public void enterEditMode(final View tobTopView, final View tobBottomView, final IEditActionListener<DeviceInfo> iEditActionListener,
                              IAdapterEditModeListener iAdapterEditModeListener, HomeEditHelper.onBusinessClickListener listener) {


        // Example: a second call passing a different listener still uses the first call's
        // listeners, because they are kept and the bottom-bar click handler captured the first
        // listener.
        if (mTopService != null && mBottomService != null) {//可以使用多次
            mTopService.getLoadLayout().setVisibility(View.VISIBLE);
            mBottomService.getLoadLayout().setVisibility(View.VISIBLE);
            notifyEdieMode(true);
            return;
        }

        // Null views are only rejected on the first build.
        if (tobTopView == null || tobBottomView == null) {
            throw new IllegalArgumentException("TopView/BottomView can not be null");
        }

        // Listeners are stored before notifying so they receive the enter event.
        mModeListener = iAdapterEditModeListener;
        mIEditActionListener = iEditActionListener;
        notifyEdieMode(true);

        mTopService = new ImiMenu.Builder().build().bind(tobTopView, null);
        mTopService.setFixationView(new TopItemView(new TopItemView.TopClickCallback() {
            @Override
            public void onCancel() {
                exitEditMode();
            }

            @Override
            public void onSelectAll(boolean check) {

                // The check argument is not used; the current state decides. If everything is
                // selected, everything is cleared, otherwise everything is selected.
                if (mIEditActionListener.isAllSelect()) {
                    notifyUnSelectAll();
                } else {
                    notifySelectAll();
                }

            }
        }));


        // The buttons are kept in fields so the bottom-bar click handler can match them and
        // onQuantityChange can enable them.
        mShare = new EditItemView.Builder()
                .setImg(R.drawable.imi_attach_icon_share)
                .setTitle(mContext.getResources().getString(R.string.comm_setting_share))
                .build();

        mDel = new EditItemView.Builder()
                .setImg(R.drawable.imi_attach_icon_delete)
                .setTitle(mContext.getResources().getString(R.string.comm_setting_remove_device))
                .build();


        mRename = new EditItemView.Builder()
                .setImg(R.drawable.imi_attach_icon_rename)
                .setTitle(mContext.getResources().getString(R.string.imi_home_rename))
                .build();

        mMove = new EditItemView.Builder()
                .setImg(R.drawable.imi_attach_icon_move)
                .setTitle(mContext.getResources().getString(R.string.imi_app_move_room))
                .build();

        mBottomService = new ImiMenu.Builder()
                .addItemView(mMove)
                .addItemView(mShare)
                .addItemView(mDel)
                .addItemView(mRename)
                .build()
                .bind(tobBottomView, new ItemView.onRootClickListener() {
                    @Override
                    public void onRootClick(View itemView) {
                        // The clicked view is matched by identity against each button's root view;
                        // a click that matches none does nothing.
                        if (mDel.obtainRootView() == itemView) {
                            listener.onClickDel();
                        } else if (mShare.obtainRootView() == itemView) {
                            listener.onClickShare();
                        } else if (mRename.obtainRootView() == itemView) {
                            listener.onClickRename();
                        } else if (mMove.obtainRootView() == itemView) {
                            listener.onClickMove();
                        }
                    }
                });


        mBottomService.setFixationView(new BottomItemView());
    }

    public void exitEditMode() {
        // Bars are hidden only if built, but listeners are notified either way.
        if (mTopService != null && mBottomService != null) {
            mTopService.getLoadLayout().setVisibility(View.GONE);
            mBottomService.getLoadLayout().setVisibility(View.GONE);

        }
        notifyEdieMode(false);
    }


    public int getSelectCount() {
        // Without an action listener the count is 0 and select mode is off.
        return mIEditActionListener != null ? mIEditActionListener.getSelectCount() : 0;
    }

    public boolean isSelectMode() {
        return mIEditActionListener != null ? mIEditActionListener.isSelectMode() : false;
    }

    public void notifySelectAll() {
        if (mIEditActionListener != null) {
            mIEditActionListener.selectAll();
        }
    }

    public void notifyUnSelectAll() {
        if (mIEditActionListener != null) {
            mIEditActionListener.unSelectAll();
        }
    }


    @Override
    public void onQuantityChange(int selectNumber) {

        // Example: one selected enables all four buttons. Three selected enable move and delete
        // but disable rename and share. Zero selected disables all four.
        if (selectNumber == 1) {
            mRename.setEnable(true);
            mShare.setEnable(true);
        } else {
            mRename.setEnable(false);
            mShare.setEnable(false);
        }

        if (selectNumber <= 0) {
            mMove.setEnable(false);
            mDel.setEnable(false);
        } else {
            mMove.setEnable(true);
            mDel.setEnable(true);
        }
    }


    public interface onBusinessClickListener {
        void onClickTop();

        void onClickDel();

        void onClickShare();

        void onClickRename();

        void onClickMove();
    }
}
