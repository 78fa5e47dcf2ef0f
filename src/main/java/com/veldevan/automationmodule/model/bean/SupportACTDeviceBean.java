/*
 * Holds one reply of the device list: a code and a DataBeanX, which carries paging figures and the
 * page's devices as a list of DataBean. The reply nests two fields called data, so the devices are
 * reached as getData().getData(). Every level implements Serializable, so the tree can be passed
 * as one Serializable value as long as the device list is itself serializable, as ArrayList is.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The devices that can take part in an automation (as trigger or action), a page at a time.
 */
public class SupportACTDeviceBean implements Serializable {

    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX implements Serializable {
        /**
         * The paging figures have getters only and read 0 when unset; the bean does not relate
         * them to the size of the list.
         */
        private int total;
        private int pageNo;
        private int pageSize;
        private List<DataBean> data;

        public int getTotal() {
            return total;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        /**
         * Null until a list is set, so callers check for null before iterating.
         */
        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One device: its iotId, product key, device name, the name the user gave it and its
         * picture.
         */
        public static class DataBean implements Serializable {
            /**
             * All five strings stay null until set.
             */
            private String iotId;
            private String productKey;
            private String deviceName;
            private String nickName;
            private String image;

            public String getIotId() {
                return iotId;
            }

            public void setIotId(String iotId) {
                this.iotId = iotId;
            }

            public String getProductKey() {
                return productKey;
            }

            public void setProductKey(String productKey) {
                this.productKey = productKey;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }
        }
    }
}
