/*
 * Mutable holder with the implicit no-argument constructor, so it can be created empty and filled
 * later; downloadUrl stays null until setDownloadUrl is called.
 */
package com.veldevan.media.player.imicloud.cache.imicloud.bean;

/**
 * Answer of the cloud storage download call: the address the stored file is fetched from.
 */
public class DownloadUrlBean {
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "DownloadUrlBean{downloadUrl='" + downloadUrl + "'}";
    }
}
