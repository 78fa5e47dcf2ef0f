/*
 * Mirrors a paged response envelope: a code and message beside a result that carries page
 * counters, upload location fields, a search flag and a list of records. It is a plain holder with
 * getters and setters only. Nothing checks that the counters agree with each other or with the
 * record count, and any field never set keeps its Java default of 0, false or null.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

import java.util.List;

public class CollectionBean {

    private int code;
    private String message;
    /**
     * Null until setResult is called, so getResult can return null.
     */
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Declared static so it can be created on its own, without an enclosing CollectionBean
     * instance. current, size, total and pages are independent ints: a total of 25 with size 10
     * does not make pages 3 here, because whatever is assigned is returned as is.
     */
    public static class ResultBean {

        private int current;
        private int size;
        private int total;
        private int pages;
        private String uploadUri;
        private String uploadPath;
        private boolean searchCount;
        /**
         * Null until setRecords is called. getRecords returns this same list reference, so changes
         * a caller makes to it show up in this bean.
         */
        private List<RecordsBean> records;

        public int getCurrent() {
            return current;
        }

        public int getSize() {
            return size;
        }

        public int getTotal() {
            return total;
        }

        public int getPages() {
            return pages;
        }

        public String getUploadUri() {
            return uploadUri;
        }

        public String getUploadPath() {
            return uploadPath;
        }

        public boolean isSearchCount() {
            return searchCount;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public void setUploadUri(String uploadUri) {
            this.uploadUri = uploadUri;
        }

        public void setUploadPath(String uploadPath) {
            this.uploadPath = uploadPath;
        }

        public void setSearchCount(boolean searchCount) {
            this.searchCount = searchCount;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        /**
         * Also static, for the same reason. Each record holds its own uploadUri and uploadPath,
         * independent of the values on ResultBean.
         */
        public static class RecordsBean {

            private int id;
            private int serialNum;
            private String url;
            private String uploadUri;
            private String uploadPath;
            private String deviceName;

            public int getId() {
                return id;
            }

            public int getSerialNum() {
                return serialNum;
            }

            public String getUrl() {
                return url;
            }

            public String getUploadUri() {
                return uploadUri;
            }

            public String getUploadPath() {
                return uploadPath;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setSerialNum(int serialNum) {
                this.serialNum = serialNum;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUploadUri(String uploadUri) {
                this.uploadUri = uploadUri;
            }

            public void setUploadPath(String uploadPath) {
                this.uploadPath = uploadPath;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }
        }
    }
}
