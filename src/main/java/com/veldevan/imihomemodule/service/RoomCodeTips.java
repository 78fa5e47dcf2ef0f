/*
 * Turns room and home error codes into toast messages. showCodeTips logs the code and message,
 * then shows a long toast: known codes map to fixed strings, with several codes sharing one
 * message, and any other code shows the given message followed by the code in parentheses.
 */
package com.veldevan.imihomemodule.service;

import android.content.Context;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihomemodule.R;
import com.fentaria.loglib.Ilog;

public class RoomCodeTips {
	/**
	 * Codes without a case below, such as 40010 or 40020, fall to the default branch and show the
	 * server message.
	 */
	public static final int ROOM_HOME_ALREADY_EXIST = 40010;
	public static final int ROOM_HOME_CREATE_FAILED = 40011;
	public static final int ROOM_DEFAULT_CREATE_FAILED = 40012;
	public static final int ROOM_DEFAULT_CAN_NOT_DELETE = 40013;
	public static final int ROOM_DEFAULT_ROOM_FAILED = 40014;
	public static final int ROOM_TRANSFER_DEVICE_FAILED = 40015;
	public static final int ROOM_UPDATE_MESSAGE_FAILED = 40016;
	public static final int ROOM_GET_ROOM_LIST_FAILED = 40017;
	public static final int ROOM_GET_ROOM_DEVICE_FAILED = 40018;
	public static final int ROOM_GET_HOME_DEVICE_FAILED = 40019;
	public static final int ROOM_ROOM_NAME_ALREADY_EXIST = 40020;
	public static final int ROOM_ROOM_DELETE_FAILED = 40021;
	public static final int ROOM_TRANSFER_DEVICE_CAN_NOT_EMPTY = 40022;
	public static final int ROOM_TRANSFER_ROOM_CAN_NOT_EMPTY = 40023;
	public static final int ROOM_SORT_ROOM_FAILED = 40024;
	public static final int ROOM_SORT_DEVICE_EMPTY = 40025;
	public static final int ROOM_GET_HOME_LIST_FAILED = 40026;
	public static final int ROOM_DELETE_HOME_FAILED = 40027;
	/**
	 * 房间数量超限
	 */
	public static final int ROOM_ROOM_OVER_COUNT = 40030;
	/**
	 * 表示当前用户家的成员关系异常
	 */
	public static final int ROOM_USER_HOME_EXCEPTION = 40031;
	/**
	 * 转移旧设备失败
	 */
	public static final int ROOM_TRANSFER_OLD_DEVICE_FAILED = 40032;


	public static void showCodeTips(Context context, int errCode, String errMsg){
		Ilog.i("RoomCodeTips", " errorInfo  " + errMsg + "  errorCode  : " + errCode);
		// Cases without a break between them share the message of the last one in their group.
		switch (errCode){
			case ROOM_DEFAULT_CAN_NOT_DELETE:
			case ROOM_DEFAULT_ROOM_FAILED:
			case ROOM_ROOM_DELETE_FAILED:
				ToastUtil.showLongToast(context, R.string.imi_home_error_room_delete_fail);
				break;
			case ROOM_TRANSFER_DEVICE_FAILED:
				ToastUtil.showLongToast(context, R.string.imi_home_error_room_move_fail);
				break;
			case ROOM_GET_ROOM_LIST_FAILED:
			case ROOM_GET_HOME_LIST_FAILED:
				ToastUtil.showLongToast(context, R.string.imi_home_error_room_query_fail);
				break;
			case ROOM_GET_ROOM_DEVICE_FAILED:
			case ROOM_GET_HOME_DEVICE_FAILED:
				ToastUtil.showLongToast(context, R.string.imi_home_error_device_query_fail);
				break;
			case ROOM_TRANSFER_ROOM_CAN_NOT_EMPTY:
			case ROOM_SORT_ROOM_FAILED:
				ToastUtil.showLongToast(context, R.string.imi_home_error_room_device_fail);
				break;
			case ROOM_ROOM_OVER_COUNT:
				ToastUtil.showLongToast(context, R.string.imi_home_error_created_max_fail);
				break;
			case ROOM_TRANSFER_OLD_DEVICE_FAILED:
				ToastUtil.showLongToast(context, R.string.imi_operate_fail_again_bind_device);
				break;
			default:
				// Example: code 40020 with message "name taken" shows "name taken(40020)"; a null
				// errMsg gives "null(40020)".
				ToastUtil.showLongToast(context, errMsg + "(" + errCode + ")");
				break;
		}
	}
}
