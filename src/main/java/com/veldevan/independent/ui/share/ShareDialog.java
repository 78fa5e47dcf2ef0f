/*
 * Wraps a transparent AlertDialog that shows a device name, a user name and an avatar, with
 * confirm and cancel buttons. The constructor inflates the layout and wires both buttons. Each
 * button dismisses the dialog and then calls the listener set by setPositiveButton or
 * setNegativeButton. Text and icon go into the same inflated view, so they can be set before or
 * after the window appears. showBottom, showCenter or the static showDialog build and show that
 * window with the chosen gravity.
 */
package com.veldevan.independent.ui.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.independent.R;

/**
 *
 * Description: 分享设备弹框
 *
 */
public class ShareDialog {
    private Context mContext;
    /**
     * Null until createDialog runs; dismiss checks for that.
     */
    private AlertDialog mDialog;
    private View menuView;
    private final TextView mDeviceName;
    private final TextView mUserName;
    private final ImageView mUserICon;
    /**
     * Optional; when it is null, the button only dismisses the dialog.
     */
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;


    /**
     * Instantiates a new Share dialog.
     *
     * @param context the context
     */
    public ShareDialog(Context context) {
        mContext = context;

        menuView = LayoutInflater.from(context).inflate(R.layout.dialog_share_device, null);
        menuView.findViewById(R.id.share_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first, then notify; the listener gets 1 as the button index, the same
                // value the cancel button passes.
                dismiss();
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(mDialog, 1);
                }
            }
        });

        menuView.findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(mDialog, 1);
                }
            }
        });

        mDeviceName = (TextView) menuView.findViewById(R.id.share_dialog_device_name);
        mUserName = (TextView) menuView.findViewById(R.id.share_dialog_u_name);
        mUserICon = (ImageView) menuView.findViewById(R.id.share_dialog_icon);
    }

    private void createDialog(int gravity) {
        // show runs before setContentView so the dialog window exists when its content is replaced
        // by menuView; the width is applied last.
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(gravity);
        mDialog.show();
        mDialog.setContentView(menuView);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Width is the screen width minus dip2px(100); for example, a 1080-pixel screen where that
        // call returns 300 gets 780.
        lp.width = dm.widthPixels - DensityUtil.dip2px(mContext, 100);
        mDialog.getWindow().setAttributes(lp);
    }


    /**
     * Show dialog share dialog.
     *
     * @param context the context
     * @param gravity the gravity
     * @return the share dialog
     */
    public static ShareDialog showDialog(Context context, int gravity) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.createDialog(gravity);
        return dialog;
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    public View getMenuView() {
        return this.menuView;
    }

    /**
     * Set device name.
     *
     * @param deviceName the device name
     */
    public void setDeviceName(String deviceName) {
        mDeviceName.setText(deviceName);
    }

    /**
     * Set user name.
     *
     * @param userName the user name
     */
    public void setUserName(String userName) {
        mUserName.setText(userName);
    }


    /**
     * Set user icon.
     *
     * @param imageUrl the image url
     */
    public void setUserIcon(String imageUrl) {
        // An empty or null URL keeps whatever icon the layout already shows.
        if (TextUtils.isEmpty(imageUrl)) return;
        ImageUtils.getInstance().display(mUserICon, imageUrl);
    }

    /**
     * Set negative button.
     *
     * @param listener the listener
     */
    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        this.mNegativeButtonListener = listener;
    }

    /**
     * Set positive button.
     *
     * @param listener the listener
     */
    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        this.mPositiveButtonListener = listener;
    }

    public void showBottom() {
        createDialog(Gravity.BOTTOM);
    }

    public void showCenter(){
        createDialog(Gravity.CENTER);
    }

    /**
     * Returns this so calls can be chained with a show method.
     */
    public ShareDialog setInfo(String deviceName, String userName, String imageUrl) {
        setDeviceName(deviceName);
        setUserName(userName);
        setUserIcon(imageUrl);

        return this;
    }

}
