/*
 * Pairs the address a file is sent to with the server path it has once it is there. Both start
 * null until the upload request fills them.
 */
package com.veldevan.imifeedbackmodule.net.bean;

/**
 * Where a file is put: uploadUri is the URL of the PUT, uploadPath the file's path on the server
 * afterwards.
 */
public class UploadBean {
    /**
     * Target of the upload request itself.
     */
    private String uploadUri;
    /**
     * The value to refer to the file by after the upload, rather than uploadUri.
     */
    private String uploadPath;

    public String getUploadUri() {
        return uploadUri;
    }

    public void setUploadUri(String uploadUri) {
        this.uploadUri = uploadUri;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }
}
