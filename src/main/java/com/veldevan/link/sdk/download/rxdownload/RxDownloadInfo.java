/*
 * Mutable record of one download, created from its URL and filled in as the download moves along.
 * The total comes from a length request, the starting progress from any file already on disk, and
 * later progress from bytes written. The same instance is passed to every listener callback, so a
 * listener sees the latest values.
 */
package com.veldevan.link.sdk.download.rxdownload;

public class RxDownloadInfo {
    private String downloadUrl;
    private String fileName;
    /**
     * Bytes declared by the server, or LENGTH_ERROR when the length request fails or reports zero.
     */
    private long fileTotal;
    private long fileProgress;

    /**
     * Also kept when OkHttp reports an unknown length, which is itself -1.
     */
    public static final long LENGTH_ERROR = -1;

    public RxDownloadInfo(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileProgress() {
        return fileProgress;
    }

    public long getFileTotal() {
        return fileTotal;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileProgress(long fileProgress) {
        this.fileProgress = fileProgress;
    }

    public void setFileTotal(long fileTotal) {
        this.fileTotal = fileTotal;
    }

    @Override
    public String toString() {
        return "RxDownloadInfo{" +
                "mDownloadUrl='" + downloadUrl + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mFileTotal=" + fileTotal +
                ", mFileProgress=" + fileProgress +
                '}';
    }
}
