/*
 * Binds each ShareInfoBean in the list to one row of a device-share message list. Each row shows a
 * device icon looked up by device name, a title built from the sender or receiver name, a subtitle
 * of the modified time plus device name, and either a state label or an accept button. Only a
 * receiver looking at a pending share gets the button, and clicking it sends an accept reply
 * through the member manager. The adapter-wide replySharedId field blocks a second reply until the
 * callback clears it. On success the row's views switch to the accepted label on the UI thread.
 */
package com.veldevan.imihome.adapter.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.ui.share.ShareManagerActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MessageShareAdapter extends ComAdapter<ShareInfoBean> {

    /**
     * Id of the share whose accept reply is in flight; null or empty means none, and because every
     * row shares this field only one reply can run at a time.
     */
    private String replySharedId;

    public MessageShareAdapter(Context context, List<ShareInfoBean> list) {
        super(context, list);
    }

    /**
     * Builds the row title: for a receiver (isReceiver equal to 1) it is the sender's name
     * followed by the share_device_msg_title text, otherwise the share_device_out_msg_title text
     * formatted with the receiver's name.
     */
    private String createStateTitleText(ShareInfoBean shareInfoBean) {

        IMIShareStatus shareState = shareInfoBean.getShareState();

        switch (shareState) {
            case pending:
            case accept:
            case reject:
            case timeout:
            case grab:
            case cancel:
            case unbind:
            case delect:
            case error:

                if (shareInfoBean.getIsReceiver() == 1) {
                    return shareInfoBean.getSenderUserName().concat(context.getResources().getString(R.string.share_device_msg_title));
                } else {
                    String receiverUserName = shareInfoBean.getReceiverUserName();

                    return context.getResources().getString(R.string.share_device_out_msg_title, receiverUserName);
                }

        }
        // Reached only for a state not listed above, which leaves the title empty.
        return "";
    }

    @Override
    public void convert(ViewHolder holder, final ShareInfoBean shareInfoBean, int position) {

        ImageView iconView = (ImageView) holder.getItemView(R.id.settings_icon);
        TextView titleView = (TextView) holder.getItemView(R.id.settings_item_title);
        TextView subTitleView = (TextView) holder.getItemView(R.id.settings_item_sub_title);
        final TextView switchBtn = (TextView) holder.getItemView(R.id.settings_item_switch_btn);
        final TextView settingsItemStateText = (TextView) holder.getItemView(R.id.settings_item_state_text);

        // Finds the model entry by the share device's name and shows its icon, with
        // device_bg_default as both the placeholder and the error image.
        ILModels iLModels = IMIServerConfigApi.getInstance().getIMIModels();
        String model = shareInfoBean.getShareDeviceInfo().getName();
        ILModels.ModelInfosBean modelInfosBean = iLModels.getInfoForName(model);
        String icon = modelInfosBean.getModelIcon();
        Ilog.d(className, " icon " + icon);
        ImageUtils.getInstance().display(iconView, icon, R.drawable.device_bg_default, R.drawable.device_bg_default);

        // The date pattern comes from a string resource so it can differ per locale; the subtitle
        // reads as the formatted modified time, a space, a tab, a space, then the device name.
        String stringYyyyMmDdHhMm = this.context.getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm);
        String simpleDateFormat = TimeUtils.millis2String(shareInfoBean.getModifiedTime(), new SimpleDateFormat(stringYyyyMmDdHhMm, Locale.getDefault()));

        simpleDateFormat = simpleDateFormat.concat(" \t " + shareInfoBean.getShareDeviceInfo().getName());

        titleView.setText(createStateTitleText(shareInfoBean));
        subTitleView.setText(simpleDateFormat);

        // Each case sets the visibility of both the button and the state text, so a recycled row
        // view does not keep the layout of another state; a pending share shows the accept button
        // to its receiver and the waiting text to its sender.
        switch (shareInfoBean.getShareState()) {
            case pending:
                if (shareInfoBean.getIsReceiver() == 1) {
                    switchBtn.setVisibility(View.VISIBLE);
                    settingsItemStateText.setVisibility(View.GONE);
                } else {
                    switchBtn.setVisibility(View.GONE);
                    settingsItemStateText.setVisibility(View.VISIBLE);
                    settingsItemStateText.setText(R.string.message_details_al_wait);
                }
                break;
            case accept:
                switchBtn.setVisibility(View.GONE);
                settingsItemStateText.setVisibility(View.VISIBLE);
                settingsItemStateText.setText(R.string.message_details_al_agreement);
                break;
            case reject:
                switchBtn.setVisibility(View.GONE);
                settingsItemStateText.setVisibility(View.VISIBLE);
                settingsItemStateText.setText(R.string.message_details_not_agreement);
                break;
            case timeout:
                switchBtn.setVisibility(View.GONE);
                settingsItemStateText.setVisibility(View.VISIBLE);
                settingsItemStateText.setText(R.string.comm_timeout);
                break;
            // All of these end states share one failure label.
            case grab:
            case cancel:
            case unbind:
            case delect:
            case error:
                switchBtn.setVisibility(View.GONE);
                settingsItemStateText.setVisibility(View.VISIBLE);
                settingsItemStateText.setText(R.string.message_details_al_failure);
                break;
        }

        // A new listener replaces the previous one on every bind and captures this bind's bean and
        // views.
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // a reply is already in progress
                if (!TextUtils.isEmpty(replySharedId)) {
                    return;
                }

                // Set before the request so that repeated taps during the network call are
                // ignored.
                replySharedId = shareInfoBean.getId();

                IndependentHelper.getCommMemberManger().replyShared(shareInfoBean.getId(),
                        IMIShareStatus.accept, new IMemberCallback<Void>() {
                            @Override
                            public void onFailed(int code, String message) {

                                // Clearing the guard lets the user tap again after the failure
                                // toast.
                                replySharedId = "";

                                ToastUtil.showMessage(context, R.string.comm_network_error_retry);

                            }

                            @Override
                            public void onSuccess(Void aVoid) {

                                // When the OEM settings enable rooms, the accepted device's id is
                                // recorded through ShareManagerActivity.saveNewBind.
                                if (OEMUtils.getOemUtils().isOpenRoom()) {

                                    ShareManagerActivity.saveNewBind(shareInfoBean.getShareDeviceInfo().getDeviceId());
                                }

                                // The guard is cleared before the null check, so a missing context
                                // cannot leave replies blocked.
                                replySharedId = "";

                                // The context must be an Activity for the cast below; the view
                                // changes are posted to its UI thread whatever thread delivers
                                // this callback.
                                if (context == null) {
                                    return;
                                }

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Only the captured views change to the accepted label;
                                        // the ShareInfoBean itself is not updated here.
                                        switchBtn.setVisibility(View.GONE);
                                        settingsItemStateText.setVisibility(View.VISIBLE);
                                        settingsItemStateText.setText(R.string.message_details_al_agreement);

                                    }
                                });

                            }
                        });


            }
        });

    }

    /**
     * Every row uses the same item_view_msg_details layout, whatever view type index is passed.
     */
    @Override
    public int getDefaultLayoutID(int i) {
        return R.layout.item_view_msg_details;
    }
}
