/*
 * Forwards download progress to JavaScript as events. Each callback logs a line, builds a map with
 * a status code (0 start, 2 downloading, 1 done, -1 error, -2 cancel) plus any extra fields, and
 * emits it under the event name given at construction, using the stored React context. The three
 * final callbacks, done, error and cancel, set eventName to null afterward, so any later callback
 * on the same listener emits under a null name.
 */
package rn.local.download;

import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import java.io.File;

public class DownloadCallbackListener implements OnDownloadListener {
	public static final String TAG = "RNOnDownloadListener";
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_CANCEL = -2;
	public static final int STATUS_START = 0;
	public static final int STATUS_DONE = 1;
	public static final int STATUS_DOWNLOADING = 2;

	/**
	 * Set by the constructor and set to null by done, error and cancel.
	 */
	public String eventName;
	public ReactContext reactContext;

	public DownloadCallbackListener(String eventName, ReactContext reactContext) {
		this.eventName = eventName;
		this.reactContext = reactContext;
	}

	private ReactContext getEventContext() {
		return reactContext;
	}

	@Override
	public void cancel() {
		Ilog.i(TAG, "callback cancel: eventName ：" + eventName);
		WritableMap writableMap = Arguments.createMap();
		writableMap.putInt("status", STATUS_CANCEL);
		ReactNativeDataUtils.emit(getEventContext(), this.eventName, writableMap);
		this.eventName = null;
	}

	@Override
	public void done(File file) {
		// The file's own name becomes fileName and its parent directory becomes downloadPath. For
		// example, /data/dl/app.apk gives app.apk and /data/dl.
		String surFaceVersionName = file.getAbsoluteFile().getName();
		String path = file.getAbsoluteFile().getParent();
		Ilog.i(TAG, "callback done()  fileName ：" + surFaceVersionName + "   downloadPath: " + path + " eventName ：" + this.eventName);
		WritableMap writableMap = Arguments.createMap();
		writableMap.putString("fileName", "" + surFaceVersionName);
		writableMap.putString("downloadPath", path);
		writableMap.putInt("status", STATUS_DONE);
		ReactNativeDataUtils.emit(getEventContext(), this.eventName, writableMap);
		this.eventName = null;
	}

	@Override
	public void downloading(int max, int progress) {
		Ilog.i(TAG, "callback downloading(): max ： " + max + "  progress ：" + progress + " eventName： " + this.eventName);
		WritableMap writableMap = Arguments.createMap();
		writableMap.putInt("status", STATUS_DOWNLOADING);
		// progress and max are passed through unscaled, so any percentage is left to JavaScript.
		// For example, a progress of 50 out of 200 is 25%.
		writableMap.putInt("progress", progress);
		writableMap.putInt("max", max);
		ReactNativeDataUtils.emit(getEventContext(), this.eventName, writableMap);
	}

	@Override
	public void error(Exception e) {
		Ilog.e(TAG, "callback error()  Exception- >: " + e.toString() + " eventName " + eventName);
		WritableMap writableMap = Arguments.createMap();
		writableMap.putInt("status", STATUS_ERROR);
		// Appending an empty string uses the exception's toString, so JavaScript receives the
		// class name and message as one string.
		writableMap.putString("error", e + "");
		ReactNativeDataUtils.emit(getEventContext(), this.eventName, writableMap);
		this.eventName = null;
	}

	@Override
	public void start() {
		Ilog.i(TAG, "callback start():  eventName ：" + eventName);
		WritableMap writableMap = Arguments.createMap();
		writableMap.putInt("status", STATUS_START);
		ReactNativeDataUtils.emit(getEventContext(), this.eventName, writableMap);
	}
}
