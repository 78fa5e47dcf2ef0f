/*
 * Client for the home and room web API. Each method builds a JSON request, sends it through the
 * default network kit and passes the parsed result or the error to the caller's callback. Some
 * results are kept in static fields shared by the single instance: queryHomeId stores the home id,
 * queryRoomList refills the room list and records the default room id when normalRoom is false,
 * and getRoomDevice caches the device list of that default room. queryRoomList therefore has to
 * succeed before getDefaultRoomDevice can return anything but its initial empty list. Wallpapers
 * are fetched once and then served from memory, and newly bound device ids are kept as one
 * bracketed string in shared preferences.
 */
package com.veldevan.imihomemodule.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.constant.ILCode;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.imihomemodule.R;
import com.veldevan.independent.iot.ICommUserRoomManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.manager.ILDeviceManager;
import com.veldevan.link.telvelia.model.ILDeviceInfo;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.veldevan.link.telvelia.model.WallPaper;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.internal.LinkedTreeMap;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("ALL")
public class IMIUserRoomManager implements ICommUserRoomManager {
	/**
	 * Preference key whose value is a string of device ids, each wrapped in square brackets, which
	 * saveNewBind appends to and removeNewBind removes from.
	 */
	public static final String SP_KEY_ROOM_DEVICE_NEW_BIND = "sp_key_room_device_new_bind";

	private static final String TAG = "UserRoomManager";
	/**
	 * Lazily created single instance; see getInstance.
	 */
	private static IMIUserRoomManager mIMIUserRoomManager;
	/**
	 * Null until setHomeId or a successful queryHomeId sets it; the constructor sets it back to
	 * null.
	 */
	private static String mHomeId;
	/**
	 * Stays empty until queryRoomList finds a room flagged defaulted; getRoomDevice compares room
	 * ids against it.
	 */
	private static String mDefaultRoomId;

	/* 房间列表 */
	private static ArrayList<RoomBean> mRoomList;

	/**
	 * Wallpaper cache; once it is non-empty, getWallPaper answers from it and sends no request.
	 */
	private static ArrayList<WallPaper> mWallPaper;
	public static final int REQUEST_BACKGROUND_ERROR = -10001;
	/**
	 * Passed to the callback when the wallpaper response cannot be parsed.
	 */
	public static final int NO_BACKGROUND_IMG_DATA = -10002;

	/**
	 * Device list of the default room, replaced by getRoomDevice whenever it loads that room; it
	 * is the same list object that call hands to its callback.
	 */
	private static List<DeviceInfo> mDefaultRoomDevice;

	/**
	 * Private, so instances come only from getInstance; the static collections are created here
	 * and stay null until the first getInstance call.
	 */
	private IMIUserRoomManager() {
		mRoomList = new ArrayList<>();
		mWallPaper = new ArrayList<>();
		mDefaultRoomDevice = new ArrayList<>();
		mDefaultRoomId = "";
		mHomeId = null;
	}

	public static String getHomeId() {
		return mHomeId;
	}

	public static void setHomeId(String mHomeId) {
		IMIUserRoomManager.mHomeId = mHomeId;
	}

	/**
	 * Double-checked locking: the outer test skips the lock once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from each creating one.
	 */
	public static IMIUserRoomManager getInstance() {
		if (mIMIUserRoomManager == null) {
			synchronized (IMIUserRoomManager.class) {
				if (mIMIUserRoomManager == null) {
					mIMIUserRoomManager = new IMIUserRoomManager();
				}
			}
		}
		return mIMIUserRoomManager;
	}

	/**
	 * Does nothing, so cached rooms, wallpapers and ids are kept.
	 */
	@Override
	public synchronized void reset() {
	}


	/**
	 * GETs the room management data and maps its result part to RoomTotalResultData; unlike
	 * queryRoomList it leaves the cached room list alone.
	 */
	@Override
	public void roomManage(final ILCallback<RoomTotalResultData> callback) {
		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/room/manage").method(ILHTTPMethod.GET).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "getAllCamera exception: " + e.toString());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "roomManage response: " + response);
				String result = ILJsonUtils.parseResultString(response, "result");
				try {
					// Parsing with org.json first means a malformed result throws JSONException
					// and is reported as JSON_PARSER_EXCEPTION.
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					RoomTotalResultData data = ILJsonUtils.fromJson(String.valueOf(jsonObject), RoomTotalResultData.class);
					callback.onSuccess(data);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed(new ILException(ILCode.Error.JSON_PARSER_EXCEPTION, e.getMessage()));
				}
			}
		});
	}

	@Override
	public void getAllCamera(final ILCallback<List<DeviceInfo>> callback) {
		// An empty JSON object is sent as the parameters.
		JSONObject jsonObject = new JSONObject();
		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/camera").params(String.valueOf(jsonObject)).method(ILHTTPMethod.GET).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "getAllCamera exception: " + e.toString());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "getAllCamera response: " + response);
				String result = ILJsonUtils.parseResultString(response, "result");
				List<DeviceInfo> deviceList = new ArrayList<>();
				try {
					JSONArray jsonArray = new JSONArray(result);
					// An empty array gives an empty list, which is still passed to onSuccess after
					// the sort.
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							deviceList.add(ILDeviceManager.parseIMIDeviceInfo(ILJsonUtils.fromJson(String.valueOf(jsonArray.getJSONObject(i)), ILDeviceInfo.class)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed(new ILException(ILCode.Error.JSON_PARSER_EXCEPTION, e.getMessage()));
					// Returning here keeps a partly built list from being sorted or reported after
					// the failure.
					return;
				}
				// The comparator puts DOOR devices ahead of the rest and keeps the order within
				// each group.
				Collections.sort(deviceList, new Comparator<DeviceInfo>() {
					@Override
					public int compare(DeviceInfo o1, DeviceInfo o2) {
						int r1 = DeviceType.DOOR == o1.getDeviceType() ? 0 : 1;
						int r2 = DeviceType.DOOR == o2.getDeviceType() ? 0 : 1;
						return r1 - r2;
					}
				});
				callback.onSuccess(deviceList);
			}
		});
	}

	/**
	 * Asks the common device manager for the room's devices; pageNo and pageSize are not passed
	 * on.
	 */
	@Override
	public void getRoomDevice(@NonNull final String roomId, int pageNo, int pageSize, final ILCallback<List<DeviceInfo>> callback) {
		IndependentHelper.getCommDeviceManager().queryDeviceList(roomId, new ILCallback<List<DeviceInfo>>() {
			@Override
			public void onSuccess(List<DeviceInfo> data) {
				// Sorts the list passed in by the device manager in place, with the same
				// comparator as getAllCamera.
				Collections.sort(data, new Comparator<DeviceInfo>() {
					@Override
					public int compare(DeviceInfo o1, DeviceInfo o2) {
						int r1 = DeviceType.DOOR == o1.getDeviceType() ? 0 : 1;
						int r2 = DeviceType.DOOR == o2.getDeviceType() ? 0 : 1;
						return r1 - r2;
					}
				});
				// Caches only after queryRoomList has recorded a default room id, and only when
				// this call is for that room.
				if (!TextUtils.isEmpty(mDefaultRoomId) && TextUtils.equals(roomId, mDefaultRoomId)) {
					mDefaultRoomDevice = data;
				}
				callback.onSuccess(data);
			}

			@Override
			public void onFailed(ILException e) {
				callback.onFailed(e);
			}
		});
	}

	@Override
	public void getWallPaper(final ILCallback<List<WallPaper>> callback) {
		// Returns the cached list object itself; a later refill changes what the caller holds.
		if (!mWallPaper.isEmpty()) {
			callback.onSuccess(mWallPaper);
			return;
		}
		org.json.JSONObject jsonObject = null;
		try {
			// If this text fails to parse, jsonObject stays null and String.valueOf sends the text
			// "null" as the parameters.
			jsonObject = new org.json.JSONObject("{\"topic\":[wallpaper]}");

		} catch (JSONException e) {
			e.printStackTrace();

		}
		ILNetItem item = new ILNetItem.Builder().apiUrl("/api/app/advertise/v2/image").params(String.valueOf(jsonObject)).method(ILHTTPMethod.POST).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "updateRoom exception: " + e.toString());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				// An empty response is not treated as an error; the callback gets the cache as it
				// stands, which is empty here unless another call has filled it.
				if (TextUtils.isEmpty(response)) {
					callback.onSuccess(mWallPaper);
				} else {
					try {
						org.json.JSONObject jsonObject = new org.json.JSONObject(response).getJSONObject("result");
						List<WallPaper> hlist = JSON.parseArray(jsonObject.getJSONArray("wallpaper").toString(), WallPaper.class);
						// Clearing and refilling keeps the same list object, so lists already
						// handed to callers see the new content.
						mWallPaper.clear();
						mWallPaper.addAll(hlist);
						callback.onSuccess(mWallPaper);
					} catch (Exception e) {
						Ilog.e(TAG, "getWallPaper:" + e.getMessage());
						callback.onFailed(new ILException(NO_BACKGROUND_IMG_DATA, e.getMessage()));
					}
				}
			}
		});
	}

	/**
	 * @param defaultName 默认家名称
	 * @param callback
	 */
	@Override
	public void queryHomeId(String defaultName, final ILCallback<String> callback) {
		// POSTs the default home name; result.homeId from the response is stored in mHomeId and
		// passed to the callback.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("defaultName", defaultName);
		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/receive").method(ILHTTPMethod.POST).params(String.valueOf(jsonObject)).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "queryHomeId exception: " + e.toString());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "getHomeId success:" + response);
				String result = ILJsonUtils.parseResultString(response, "result");
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					LinkedTreeMap treeMap = ILJsonUtils.fromJson(String.valueOf(jsonObject), LinkedTreeMap.class);
					// A missing homeId is stored as null; a value that is not a String throws
					// ClassCastException, which the broad catch reports as JSON_PARSER_EXCEPTION.
					Object homeId = treeMap.get("homeId");
					storeHomeId((String) homeId);
					callback.onSuccess(mHomeId);
				} catch (Exception e) {
					e.printStackTrace();
					Ilog.e(TAG, "queryHomeId exception: " + e.toString());
					callback.onFailed(new ILException(ILCode.Error.JSON_PARSER_EXCEPTION, e.getMessage()));
				}
			}
		});
	}

	/**
	 * Package-private setter that returns the value it stored.
	 */
	static String storeHomeId(String homeId) {
		mHomeId = homeId;
		return mHomeId;
	}

	@Override
	public void queryRoomList(final boolean normalRoom, String defaultName, final ILCallback<List<RoomBean>> callback) {
		JSONObject jsonObject = new JSONObject();
		// Requests page 1 with page size 20 only; no further pages are fetched here.
		jsonObject.put("pageSize", 20);
		jsonObject.put("pageNo", 1);
		jsonObject.put("normalRoom", normalRoom);
		jsonObject.put("defaultName", defaultName);
		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/room/total").params(String.valueOf(jsonObject)).method(ILHTTPMethod.POST).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "queryRoomList response: " + response);
				String result = ILJsonUtils.parseResultString(response, "result");
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					RoomTotalResultData data = ILJsonUtils.fromJson(String.valueOf(jsonObject), RoomTotalResultData.class);
					// Only the full list (normalRoom false) replaces the cache, and a null items
					// list leaves the cache as it was. The callback gets data.getItems() in every
					// parsed case, which may be null.
					if (data.getItems() != null && !normalRoom) {
						mRoomList.clear();
						mRoomList.addAll(data.getItems());
						//所有设备房间名称处理
						for (RoomBean roomBean : mRoomList) {
							// These two special room ids get localized display names in place of
							// the names the server sent.
							if (TextUtils.equals(roomBean.roomId, "roomForImi")) {
								roomBean.name = BaseApplication.getAppContext().getResources().getString(R.string.imi_app_all);
							} else if (TextUtils.equals(roomBean.roomId, "roomForShareDevice")) {
								roomBean.name = BaseApplication.getAppContext().getResources().getString(R.string.imi_app_share_device);
							}
							// If several rooms are flagged defaulted, the last one in the list
							// becomes the stored default.
							if (roomBean.defaulted) {
								storeDefaultRoomId(roomBean.roomId);
							}
						}
					}

					callback.onSuccess(data.getItems());
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed(new ILException(ILCode.Error.JSON_PARSER_EXCEPTION, e.getMessage()));
				}

			}

			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "queryRoomList exception: " + e.toString());
				callback.onFailed(e);
			}
		});
	}

	/**
	 * Package-private setter that returns the value it stored.
	 */
	static String storeDefaultRoomId(String roomId) {
		mDefaultRoomId = roomId;
		return mDefaultRoomId;
	}


	/**
	 * Returns the cached list itself, not a copy; the lock covers only this read, not later use of
	 * the list or the refill in queryRoomList.
	 */
	@Override
	public synchronized ArrayList<RoomBean> getRoomList() {
		return mRoomList;
	}

	@Override
	public void createRoom(String name, String backgroundImage, boolean defaulted, final ILCallback<Object> callback) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", name);
		jsonObject.put("defaulted", defaulted);
		if (!TextUtils.isEmpty(backgroundImage)) {
			jsonObject.put("backgroundImage", backgroundImage);
		}

		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/room/create").params(String.valueOf(jsonObject)).method(ILHTTPMethod.POST).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "createRoom exception: " + e.toString());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "createRoom response: " + response);
				String result = ILJsonUtils.parseResultString(response, "result");
				callback.onSuccess(result);
			}
		});
	}

	@Override
	public void updateRoom(String roomName, String url, final String roomId, boolean defaulted, final ILCallback<Object> callback) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", roomName);
		jsonObject.put("defaulted", defaulted);
		jsonObject.put("roomId", roomId);
		jsonObject.put("backgroundImage", url);
		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/room/update").params(String.valueOf(jsonObject)).method(ILHTTPMethod.POST).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "updateRoom exception: " + e.toString());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "updateRoom response: " + response);
				String result = ILJsonUtils.parseResultString(response, "result");
				callback.onSuccess(result);
			}
		});
	}

	@Override
	public void deleteRoom(String roomId, final ILCallback<Object> callback) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("roomId", roomId);

		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/room/delete").params(String.valueOf(jsonObject)).method(ILHTTPMethod.POST).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "getAllCamera exception: " + e.toString());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "deleteRoom response: " + response);
				String result = ILJsonUtils.parseResultString(response, "result");
				callback.onSuccess(result);
			}
		});
	}

	@Override
	public void transferRoom(String roomId, List<DeviceInfo> iotIdList, final ILCallback<Object> callback) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("roomId", roomId);
			JSONArray array = new JSONArray();
			for (int i = 0; i < iotIdList.size(); i++) {
				org.json.JSONObject json = new org.json.JSONObject();
				json.put("iotId", iotIdList.get(i).getDeviceId());
				json.put("isAli", iotIdList.get(i).isAli());
				array.put(json);
			}
			jsonObject.put("deviceList", array);
		} catch (JSONException e) {
			Ilog.e(TAG, " transferRoom " + e.getMessage());
			e.printStackTrace();
		}
		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/transfer-device")
			.params(jsonObject.toString())
			.method(ILHTTPMethod.POST).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "transferRoom exception: " + e.getMessage());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "transferRoom response: " + response);
				callback.onSuccess(response);
			}
		});
	}

	@Override
	public void sortRoom(List<String> roomIdList, final ILCallback<Object> callback) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("roomIdList", new JSONArray(roomIdList));
		} catch (JSONException e) {
			Ilog.e(TAG, " sortRoom " + e.getMessage());
			e.printStackTrace();
		}
		ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/home/room/sorted").method(ILHTTPMethod.POST).params(String.valueOf(jsonObject)).create();
		ILNetKit.getDefault().request(item, new ILRequestCallback() {
			@Override
			public void onFailed(ILException e) {
				Ilog.e(TAG, "sortRoom failed: " + "errorCode=" + e.getCode() + " errorInfo= " + e.getDisplayMsg());
				callback.onFailed(e);
			}

			@Override
			public void onResponse(String response) {
				Ilog.d(TAG, "sortRoom success:" + response);
				callback.onSuccess(response);
			}
		});
	}

	@Override
	public List<DeviceInfo> getDefaultRoomDevice() {
		return mDefaultRoomDevice;
	}


	/**
	 * Appends the id in brackets, so "[a1]" becomes "[a1][b2]" after saving b2. The test looks for
	 * the bare id, so an id that already occurs anywhere in the stored text, even inside another
	 * id, is not appended.
	 */
	public static void saveNewBind(String iotId) {
		String content = SharePreUtil.getString(BaseApplication.getAppContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, "");
		if (!content.contains(iotId)) {
			content = content + "[" + iotId + "]";
			SharePreUtil.putString(BaseApplication.getAppContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, content);
		}
	}

	/**
	 * Removes only the bracketed form, so "[a1][b2]" becomes "[a1]" for b2; the value is written
	 * back only when the bare id occurs in it.
	 */
	public static void removeNewBind(String iotId) {
		String content = SharePreUtil.getString(BaseApplication.getAppContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, "");
		if (content.contains(iotId)) {
			content = content.replace("[" + iotId + "]", "");
			SharePreUtil.putString(BaseApplication.getAppContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, content);
		}
	}

}
