/*
 * Groups upload files under string keys, keeping the order of the keys and, within a key, the
 * order in which files were added.
 */
package com.veldevan.net.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;

/**
 * 上传用的文件参数：键为媒体类型标签（TEXT_MEDIA / MULTI_MEDIA），值为该键下的文件列表。
 */
public class HttpParams {

    public LinkedHashMap<String, List<FileWrapper>> fileParamsMap = new LinkedHashMap<>();

    public HttpParams() {
    }

    /**
     * Appends rather than replaces: two puts under the same key give a list of two, and a null key
     * or file is ignored without error.
     */
    public void put(String key, FileWrapper fileWrapper) {
        if (key == null || fileWrapper == null) {
            return;
        }
        List<FileWrapper> list = fileParamsMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParamsMap.put(key, list);
        }
        list.add(fileWrapper);
    }

    /**
     * 一个待上传的文件及其名称与类型；progress 为进度回调，可为 null。
     */
    public static class FileWrapper<T> {
        public T file;
        public String fileName;
        public MediaType contentType;
        /**
         * Typed as Object so that any listener fits; whoever reads it must cast it, and must allow
         * for null.
         */
        public Object progress;

        public FileWrapper(T file, String fileName, MediaType contentType, Object progress) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
            this.progress = progress;
        }
    }
}
