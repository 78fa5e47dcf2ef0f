/*
 * Shows confirmation dialogs for deleting or saving recordings held on a device's SD card and,
 * once the user confirms, hands the selected items to that device's SD card file manager. Both
 * methods reject an empty selection with a toast and show the item's time range only when exactly
 * one item is selected. On confirm they show the optional progress dialog and forward the
 * manager's result to the caller's callback with no payload. The two date formats are static,
 * built lazily from string resources and shared by both methods.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.app.Activity;
import android.content.DialogInterface;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.TimeItem;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CameraOperationUtils {

    /**
     * Built together on first need from the caller's string resources with the default locale,
     * then reused by later calls.
     */
    static SimpleDateFormat monthDayTimeFormat;
    static SimpleDateFormat hourMinuteFormat;

    /**
     * 删除SDCard文件弹框
     *
     * @param activity
     * @param deviceInfo
     * @param selectTimeItemList
     * @param progressDialog
     * @param callback
     */
    public static void deleteSDCardFile(final Activity activity, final DeviceInfo deviceInfo, final List<TimeItem> selectTimeItemList, final XQProgressDialog progressDialog, final ImiCallback<Void> callback) {
        // A null or empty selection shows a hint toast and opens no dialog.
        if (selectTimeItemList == null || selectTimeItemList.size() == 0) {
            ToastUtil.showMessage(activity, R.string.bottom_action_tip);
            return;
        }

        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity);
        builder.setTitle(R.string.delete_alert);
        // Only a single selection gets a message: in parentheses, its start in the month-day-time
        // pattern, a dash, then its end in the hour-minute pattern.
        if (selectTimeItemList.size() == 1) {
            if (monthDayTimeFormat == null || hourMinuteFormat == null) {
                monthDayTimeFormat = new SimpleDateFormat(activity.getResources().getString(R.string.simple_date_format_mm_dd_hh_mm), Locale.getDefault());
                hourMinuteFormat = new SimpleDateFormat(activity.getResources().getString(R.string.simple_date_format_hh_mm), Locale.getDefault());
            }
            builder.setMessage("(" + monthDayTimeFormat.format(new Date(selectTimeItemList.get(0).startTime))
                    + "-" + hourMinuteFormat.format(new Date(selectTimeItemList.get(0).getEndTime()))
                    + ")");
        }
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                // The manager's JSON response is discarded. Success is passed on as null because
                // the callback type is Void, and a failure keeps the manager's code and message.
                CameraManagerSDK.getSdcardFileManager(deviceInfo).deleteSdCardFile(selectTimeItemList, new ImiCallback<JSONObject>() {
                    @Override
                    public void onFailed(int i, String msg) {
                        if (callback != null) {
                            callback.onFailed(i, msg);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });

            }
        });
        // Cancel has no handler, so nothing is sent to the manager or the callback.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Works like deleteSDCardFile, except that it first drops already-saved items and always shows
     * a message.
     */
    public static void saveSDCardFile(final Activity activity, final DeviceInfo deviceInfo, final List<TimeItem> selectTimeItemList, final XQProgressDialog progressDialog, final ImiCallback<Void> callback) {
        if (selectTimeItemList == null || selectTimeItemList.size() == 0) {
            ToastUtil.showMessage(activity, R.string.bottom_action_tip);
            return;
        }

        // Removes items with a non-zero isSaveFile from the caller's own list, walking backwards
        // so a removal never shifts an index still to be visited. Flags [0, 1, 0] give: i=2 kept,
        // i=1 removed, i=0 kept, leaving two items.
        for (int i = selectTimeItemList.size() -1; i >= 0; i--) {
            TimeItem item = selectTimeItemList.get(i);
            if (item.isSaveFile != 0) {
                selectTimeItemList.remove(i);
            }
        }

        // If every item was already saved, a different toast is shown and no dialog opens.
        if (selectTimeItemList.size() == 0) {
            ToastUtil.showMessage(activity, R.string.bottom_save_title);
            return;
        }

        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity);
        StringBuilder messageText = new StringBuilder();
        messageText.append(activity.getString(R.string.save_title));

        if (selectTimeItemList.size() == 1) {
            if (monthDayTimeFormat == null || hourMinuteFormat == null) {
                monthDayTimeFormat = new SimpleDateFormat(activity.getResources().getString(R.string.simple_date_format_mm_dd_hh_mm), Locale.getDefault());
                hourMinuteFormat = new SimpleDateFormat(activity.getResources().getString(R.string.simple_date_format_hh_mm), Locale.getDefault());
            }
            String message = "(" + monthDayTimeFormat.format(new Date(selectTimeItemList.get(0).startTime))
                    + "-" + hourMinuteFormat.format(new Date(selectTimeItemList.get(0).getEndTime()))
                    + ")";
            // A blank line separates the save prompt from the single item's time range.
            messageText.append("\r\n\r\n");
            messageText.append(message);
        }
        builder.setMessage(messageText.toString());
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                // Sends the filtered list, which is the same list object the caller passed in.
                CameraManagerSDK.getSdcardFileManager(deviceInfo).saveSdCardFile(selectTimeItemList, new ImiCallback<JSONObject>() {
                    @Override
                    public void onFailed(int i, String msg) {
                        if (callback != null) {
                            callback.onFailed(i, msg);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });

            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
