/*
 * Models one page of system messages: a list of DataBean entries plus the paging values maxResults
 * and nextToken. Each DataBean holds one message's texts, identifiers and flags, and may carry an
 * ExtDataBean with product details. All three classes are plain mutable beans whose getters return
 * the stored field as is, except ExtDataBean.getNickName, which turns null into an empty string.
 * Nothing is validated or copied, so the caller that fills a page owns the list and its entries.
 */
package com.veldevan.iotplan.telvelia.iot.bean;

import java.util.List;

public class ALNewSystemMessageBean {

    /**
     * Stored and returned by reference with no copy, so changes made through getData show up in
     * this bean; stays null until setData is called.
     */
    private List<DataBean> data;
    /**
     * A primitive int, so an unset value reads as 0 rather than null.
     */
    private int maxResults;
    /**
     * An int rather than a string, so the token must fit a 32-bit signed value; when never set it
     * reads as 0, which a caller cannot tell apart from a real 0.
     */
    private int nextToken;

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getNextToken() {
        return nextToken;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setNextToken(int nextToken) {
        this.nextToken = nextToken;
    }

    /**
     * One message in the page; it is a static nested class, so it can be built without an
     * ALNewSystemMessageBean instance.
     */
    public static class DataBean {
        private String body;
        private String deviceType;
        private String eventId;
        /**
         * Optional nested details; null until setExtData is called, so callers reach its fields
         * only after a null check.
         */
        private ExtDataBean extData;
        /**
         * gmtCreate, gmtModified and id are primitive longs, so each defaults to 0 when never set.
         */
        private long gmtCreate;
        private long gmtModified;
        private long id;
        private String iotId;
        /**
         * An int rather than a boolean, so any integer is accepted; like tag, it reads 0 when
         * unset.
         */
        private int isRead;
        private String keyId;
        private String messageId;
        private String messageType;
        private int tag;
        private String target;
        private String targetValue;
        private String title;
        private String type;

        public String getBody() {
            return body;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getEventId() {
            return eventId;
        }

        public ExtDataBean getExtData() {
            return extData;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }

        public long getGmtModified() {
            return gmtModified;
        }

        public long getId() {
            return id;
        }

        public String getIotId() {
            return iotId;
        }

        public int getIsRead() {
            return isRead;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getMessageId() {
            return messageId;
        }

        public String getMessageType() {
            return messageType;
        }

        public int getTag() {
            return tag;
        }

        public String getTarget() {
            return target;
        }

        public String getTargetValue() {
            return targetValue;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setExtData(ExtDataBean extData) {
            this.extData = extData;
        }

        public void setGmtCreate(long gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public void setGmtModified(long gmtModified) {
            this.gmtModified = gmtModified;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setTargetValue(String targetValue) {
            this.targetValue = targetValue;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Product and device details attached to a message; it is static like DataBean, so it can
         * also be created on its own.
         */
        public static class ExtDataBean {
            private int categoryId;
            private String extParam;
            private String icon;
            private String iotId;
            private String nickName;
            private String productKey;
            private String productName;

            public int getCategoryId() {
                return categoryId;
            }

            public String getExtParam() {
                return extParam;
            }

            public String getIcon() {
                return icon;
            }

            public String getIotId() {
                return iotId;
            }

            public String getNickName() {
                // Maps a null nickName to an empty string, so callers can use String methods on
                // the result without a null check; for example, a bean whose nickName was never
                // set returns a string of length 0. setNickName still stores null as given.
                return nickName == null ? "" : nickName;
            }

            public String getProductKey() {
                return productKey;
            }

            public String getProductName() {
                return productName;
            }

            public void setCategoryId(int categoryId) {
                this.categoryId = categoryId;
            }

            public void setExtParam(String extParam) {
                this.extParam = extParam;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setIotId(String iotId) {
                this.iotId = iotId;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public void setProductKey(String productKey) {
                this.productKey = productKey;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }
        }
    }
}
