/*
 * Binds each received device share to a list row and lets the recipient act on it. convert fills
 * the icon, name and a status subtitle, then uses the share state and the locally known device to
 * choose what the row shows: an agree button, a cancel button or failure text. Tapping agree calls
 * replyShared with accept, and tapping cancel asks for confirmation and then calls removeDevice.
 * Either success changes the bean's state in place and posts a delayed message to the main-thread
 * handler. The handler redraws all rows, closes the single shared progress dialog and shows a
 * success toast.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.ui.share.ShareManagerActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.ImiDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.List;

/**
 * 我收到share 的 adapter
 */
public class ShareDeviceReceiveAdapter extends ComRecyclerAdapter<ShareInfoBean> {

    private static final String TAG = "ShareDeviceReceiveAdapter";
    /**
     * 调用接口之后更新整个列表的消息
     */
    private static final int MESSAGE_REPLAY_SHARED_SUCCESS = 0x03E9;

    /**
     * Posted after removeDevice succeeds; the handler treats it exactly like the reply message.
     */
    private static final int MESSAGE_REMOVE_DEVICE_SUCCESS = 0x03EB;

    /**
     * Rows change later by mutating these same beans and calling notifyDataSetChanged, never by
     * replacing the list.
     */
    public ShareDeviceReceiveAdapter(Context context, List<ShareInfoBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_device_manager_list;
    }

    /**
     * Runs for each visible row, and again for every row after notifyDataSetChanged, so all row
     * state must be rebuilt from the bean each time because row views are reused across positions.
     */
    @Override
    public void convert(BaseRecyclerHolder holder, final ShareInfoBean bean, int position, boolean isScrolling) {
        ImageView iconView = (ImageView) holder.getView(R.id.settings_icon);
        TextView titleView = (TextView) holder.getView(R.id.settings_item_title);
        TextView subTitleView = (TextView) holder.getView(R.id.settings_item_sub_title);
        final TextView actionTextView = (TextView) holder.getView(R.id.settings_item_switch_btn);
        TextView stateTextView = (TextView) holder.getView(R.id.settings_item_state_text);
        ImageUtils.getInstance().display(iconView, bean.getShareDeviceInfo().getIconUrl(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        titleView.setText(bean.getShareDeviceInfo().getName());
        subTitleView.setText(createStateTitleText(bean));
        // Looks up the shared device in the local device manager by id. It is null when the device
        // is not known locally, and the accept case treats that as a failed share.
        final DeviceInfo dev = IndependentHelper.getCommDeviceManager().getDev(bean.getShareDeviceInfo().getDeviceId());
        // Both views are hidden first so a reused row never keeps the button or text of a previous
        // bean; each listed case below then makes one of them visible.
        actionTextView.setVisibility(View.GONE);
        stateTextView.setVisibility(View.GONE);
        switch (bean.getShareState()) {
            case pending:
                actionTextView.setVisibility(View.VISIBLE);
                actionTextView.setText(R.string.message_details_agreement);
                actionTextView.setBackgroundResource(R.drawable.imi_comm_btn_select);
                actionTextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case accept:
                // Cancel is offered only while the local device's time is not later than the
                // share's time. For example, local 100 with share 120 shows cancel, while local
                // 130, or no local device, shows the failure text.
                if (dev != null && dev.time <= bean.getShareDeviceInfo().getTime()) {
                    actionTextView.setVisibility(View.VISIBLE);
                    actionTextView.setText(R.string.share_device_share_reveive_cancel);
                    actionTextView.setBackgroundResource(R.drawable.imi_comm_btn_white_select);
                    actionTextView.setTextColor(context.getResources().getColor(R.color.btn_Red_color));
                } else {
                    actionTextView.setVisibility(View.GONE);
                    stateTextView.setVisibility(View.VISIBLE);
                    stateTextView.setText(R.string.share_device_share_failure);
                }
                break;
            // Set locally right after a successful accept, so it shows cancel without the time
            // check.
            case accept_pre:
                actionTextView.setVisibility(View.VISIBLE);
                actionTextView.setText(R.string.share_device_share_reveive_cancel);
                actionTextView.setBackgroundResource(R.drawable.imi_comm_btn_white_select);
                actionTextView.setTextColor(context.getResources().getColor(R.color.btn_Red_color));
                break;
            // None of these states gets an action; they only show the failure text. cancel is also
            // the state set locally after removeDevice succeeds.
            case reject:
            case cancel:
                //本地操作成功的
            case unbind:
            case delect:
            case grab:
            case timeout:
            case error:
                actionTextView.setVisibility(View.GONE);
                stateTextView.setVisibility(View.VISIBLE);
                stateTextView.setText(R.string.share_device_share_failure);
                break;
        }
        // Attached on every bind, but the button is visible only for pending, accept (time check
        // passed) and accept_pre, so the else branch below handles only the two accepted states.
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state at click time, not bind time, so a change made after the last
                // redraw is respected.
                if (bean.getShareState() == IMIShareStatus.pending) {//同意
                    showXqProgressDialog(context.getResources().getString(R.string.wait_text));
                    // The progress dialog stays up until a callback ends it: onFailed closes it
                    // directly, while onSuccess leaves that to the handler message.
                    IndependentHelper.getCommMemberManger().replyShared(bean.getId(), IMIShareStatus.accept, new IMemberCallback<Void>() {
                        @Override
                        public void onFailed(int code, String message) {
                            cancelXqProgressDialog();
                            ToastUtil.showMessage(context, R.string.action_fail);

                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                            // Skips the state change and redraw if the adapter's context is gone
                            // when the reply arrives.
                            if (context == null) {
                                return;
                            }
                            // accept_pre rather than accept keeps the cancel button visible
                            // without depending on the local device record's time.
                            bean.setShareState(IMIShareStatus.accept_pre);
                            // Going through the main-looper handler with a 100 ms delay puts the
                            // redraw and dialog close on the UI thread, whatever thread ran this
                            // callback.
                            handler.sendEmptyMessageDelayed(MESSAGE_REPLAY_SHARED_SUCCESS, 100);

                            // When the OEM flag is set, the accepted device's id is also recorded
                            // through ShareManagerActivity.saveNewBind.
                            if (OEMUtils.getOemUtils().isOpenRoom()){
                                ShareManagerActivity.saveNewBind(bean.getShareDeviceInfo().getDeviceId());
                            }
                        }
                    });
                } else {
                    // The removal only starts after the user confirms in this dialog;
                    // onClickCancel sends no request.
                    ImiDialog dialog = ImiDialog.show(context);
                    dialog.setTitleText(R.string.confirm_cancel_accept);
                    dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
                        @Override
                        public void onClickOk(View view) {
                            showXqProgressDialog(context.getResources().getString(R.string.wait_text));
                            IndependentHelper.getCommDeviceManager().removeDevice(bean.getShareDeviceInfo(), new ILCallback<String>() {
                                @Override
                                public void onFailed(ILException e) {
                                    cancelXqProgressDialog();
                                    ToastUtil.showMessage(context, R.string.action_fail);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    if (context == null) {
                                        return;
                                    }
                                    // With cancel set, the next bind shows failure text and no
                                    // button, so the same row cannot start a second removal.
                                    bean.setShareState(IMIShareStatus.cancel);
                                    handler.sendEmptyMessageDelayed(MESSAGE_REMOVE_DEVICE_SUCCESS, 100);
                                }
                            });
                        }

                        @Override
                        public void onClickCancel(View view) {

                        }
                    });
                }
            }
        });
    }

    /*Dispose the status display*/
    private String createStateTitleText(ShareInfoBean memberInfo) {
        // Starts empty, so a state with no case here, such as accept_pre, yields only the sender
        // suffix.
        String shareStateString = "";
        IMIShareStatus stateEnum = memberInfo.getShareState();
        switch (stateEnum) {
            case pending:  // 分享等待对方同意、拒绝 Grab 抢占
                shareStateString = context.getResources().getString(R.string.share_device_share_pending);
                break;
            case cancel://取消或者移除
            case unbind:
                shareStateString = context.getResources().getString(R.string.share_device_share_failure);
                break;
            case accept: // 同意分享
                shareStateString = context.getResources().getString(R.string.share_device_share_accept);
                break;
            case reject: // 分享被拒绝
                // A rejected share gets the same failure text as the other terminal states.
                shareStateString = context.getResources().getString(R.string.share_device_share_failure);
                break;
            case timeout: // 超时未处理
                shareStateString = context.getResources().getString(R.string.comm_timeout);
                break;
            case delect:
            case grab://抢占
            case error://分享设备错误
                shareStateString = context.getResources().getString(R.string.share_device_share_failure);
                break;
        }
        // Appends the sender label, a space and the sender's user name; for example, pending gives
        // the pending text followed by that label and name.
        shareStateString += context.getResources().getString(R.string.from_user) + " " + memberInfo.getSenderUserName();
        return shareStateString;
    }

    /**
     * Holds at most one progress dialog, shared by both row actions and the handler.
     */
    private XQProgressDialog mXQProgressDialog;

    /**
     * Does nothing when no dialog is open, so failure callbacks and the handler can both call it.
     */
    final void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * Closes any dialog still open before making a new one, so repeated taps never stack dialogs.
     * setCancelable(false) stops the user dismissing it while a request runs.
     */
    final void showXqProgressDialog(String msg) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(context);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    /**
     * Built on the main looper so messages posted from network callbacks are handled on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both success messages do the same work: redraw every row from the updated beans,
            // close the progress dialog and toast success.
            switch (msg.what) {
                case MESSAGE_REMOVE_DEVICE_SUCCESS:
                    notifyDataSetChanged();
                    cancelXqProgressDialog();
                    ToastUtil.showMessage(context, R.string.action_success);
                    break;
                case MESSAGE_REPLAY_SHARED_SUCCESS:
                    notifyDataSetChanged();
                    cancelXqProgressDialog();
                    ToastUtil.showMessage(context, R.string.action_success);
                    break;
                // Any other message is ignored.
                default:
            }
        }
    };

}
