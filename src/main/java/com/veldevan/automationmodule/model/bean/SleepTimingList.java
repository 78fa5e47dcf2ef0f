/*
 * Holds one reply of the scene list as plain fields: a code, and a DataBean with paging figures
 * and ScenesBean entries that each carry an id, a name and an enabled flag. Every level implements
 * Serializable, so the whole tree can be passed as one Serializable value, provided the list put
 * in scenes is itself serializable, as ArrayList is.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The sleep schedules (scenes) of one device, as the scene list returns them.
 */
public class SleepTimingList implements Serializable {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * total, pageNo and pageSize have getters only, so code outside the bean can read the
         * paging figures but not change them; unset, they read 0.
         */
        private int total;
        private int pageNo;
        private int pageSize;
        private List<ScenesBean> scenes;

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
        public List<ScenesBean> getScenes() {
            return scenes;
        }

        public void setScenes(List<ScenesBean> scenes) {
            this.scenes = scenes;
        }

        public static class ScenesBean implements Serializable {
            private String id;
            private String name;
            /**
             * False unless set.
             */
            private boolean enable;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }
        }
    }
}
