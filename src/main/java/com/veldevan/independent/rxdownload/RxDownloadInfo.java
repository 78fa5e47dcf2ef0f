/*
 * Holds the mutable state of one download: its URL, saved file name, expected size and bytes on
 * disk so far. The manager fills it in, and the same instance is emitted repeatedly as progress
 * advances.
 */
package com.veldevan.independent.rxdownload;

public class RxDownloadInfo {
    /**
     * Stored as the total when the server's length is zero or unknown, or when the size request
     * fails.
     */
    public static final long LENGTH_ERROR = -1;
    private String mDownloadUrl;
    private String mFileName; //文件名字
    private long mFileTotal;//文件总大小：获取文件大小后 马上给该值赋值
    private long mFileProgress; //文件当前进度

    public RxDownloadInfo(String url) {
        this.mDownloadUrl = url;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileProgress() {
        return mFileProgress;
    }

    public long getFileTotal() {
        return mFileTotal;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setFileProgress(long fileProgress) {
        this.mFileProgress = fileProgress;
    }

    public void setFileTotal(long fileTotal) {
        this.mFileTotal = fileTotal;
    }


    @Override
    public String toString() {
        return "RxDownloadInfo{" +
                "mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mFileTotal=" + mFileTotal +
                ", mFileProgress=" + mFileProgress +
                '}';
    }
}
