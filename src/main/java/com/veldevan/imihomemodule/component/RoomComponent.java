/*
 * Opens the room, wallpaper, device-move and camera-list screens for component page requests. Each
 * to-method builds an intent with the target activity's createIntent and copies the request's
 * bundle into it. It then hands the intent to startActivity, which either starts the screen for a
 * result or starts it plainly, as the request says. init keeps no state, so the methods can be
 * called in any order.
 */
package com.veldevan.imihomemodule.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.imihomemodule.CameraListActivity;
import com.veldevan.imihomemodule.MoveDeviceActivity;
import com.veldevan.imihomemodule.RoomAddActivity;
import com.veldevan.imihomemodule.RoomEditActivity;
import com.veldevan.imihomemodule.RoomManagerActivity;
import com.veldevan.imihomemodule.RoomWallPaperActivity;
import com.veldevan.imihomemodule.RoomWallPaperPreviewActivity;
import com.veldevan.imihomemodule.SelectRoomActivity;

public class RoomComponent implements ComponentInterface {

    /**
     * This is the shared launch step for every to-method. A null bundle is skipped, so putExtras
     * never receives null. Extras already on the intent stay, and matching keys are overwritten.
     */
    public void startActivity(Intent intent, Context context, Component.PageRequest request) {
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // For-result requests cast the context to Activity, because only an Activity can start
        // another screen for a result and receive the reply; any other context throws
        // ClassCastException here. The request code passes through unchanged so the caller can
        // match the reply.
        if (request.isNeedForResult()) {
            ((Activity) context).startActivityForResult(intent, request.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * There is nothing to set up: the component has no fields, and each to-method works from its
     * arguments alone.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Opens the add-room screen. The to-methods below take the same steps with a different
     * createIntent target, so adding a screen means copying one of them.
     */
    public void toAddRoom(Context context, Component.PageRequest request) {
        Intent intent = RoomAddActivity.createIntent(context);
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent, context, request);
    }

    public void toMoveRoom(Context context, Component.PageRequest request) {
        Intent intent = MoveDeviceActivity.createIntent(context);
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent, context, request);
    }

    public void toManagerUserRoom(Context context, Component.PageRequest request) {
        Intent intent = RoomManagerActivity.createIntent(context);
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent, context, request);
    }

    public void toEditRoom(Context context, Component.PageRequest request) {
        Intent intent = RoomEditActivity.createIntent(context);
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent, context, request);
    }

    public void toSelectRoom(Context context, Component.PageRequest request) {
        Intent intent = SelectRoomActivity.createIntent(context);
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent, context, request);
    }

    public void toSelectRoomWallPaper(Context context, Component.PageRequest request) {
        Intent intent = RoomWallPaperActivity.createIntent(context);
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent, context, request);
    }

    public void toPreviewRoomWallPaper(Context context, Component.PageRequest request) {
        Intent intent = RoomWallPaperPreviewActivity.createIntent(context);
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
       startActivity(intent, context, request);
    }

    /**
     * Opens the camera list, with the same bundle and for-result handling as the room screens.
     */
    public void toCameraList(Context context, Component.PageRequest request) {
        Intent intent = CameraListActivity.createIntent(context);
        Bundle bundle = request.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent, context, request);
    }
}
