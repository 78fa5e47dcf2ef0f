/*
 * Plain holder for one list row: a TimeItem with its display title and subtitle, plus optional
 * download and local file records; callers set fields directly.
 */
package com.melvenex.cameralib.ui.sdcard;

import com.melvenex.cameralib.manager.DownloadSdCardFileManager;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.model.TimeItem;

public class TimeItemData {

	public TimeItem timeItem;
	public String title;
	public String subTitle;
	public DownloadSdCardFileManager.DownloadItem downloadItem;
	public LocalFileManager.LocalFile localFile;
}
