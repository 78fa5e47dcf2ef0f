/*
 * Models a scene listing split into an automatic page and a manual page, each with total, pageNo
 * and pageSize next to its scene list. Only the automatic side has a typed element, ScenesBean,
 * which holds validity and enable flags plus catalog id, icon, name, description and id. The
 * manual list is declared List<?>, so its elements are whatever was stored there. All classes are
 * setter-and-getter holders marked Serializable, so Java serialization of a graph built from them
 * works only if every element placed in the lists is serializable too.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.List;

public class SceneItemBean implements Serializable {

    /**
     * Either side may be null if it was never set, and toString then prints automatic=null or
     * manual=null.
     */
    private AutomaticBean automatic;
    private ManualBean manual;

    public AutomaticBean getAutomatic() {
        return automatic;
    }

    public ManualBean getManual() {
        return manual;
    }

    public void setAutomatic(AutomaticBean automatic) {
        this.automatic = automatic;
    }

    public void setManual(ManualBean manual) {
        this.manual = manual;
    }

    /**
     * Nested beans print through their own toString, giving one string such as
     * SceneItemBean{automatic=AutomaticBean{total=..., scenes=[ScenesBean{...}]},
     * manual=ManualBean{...}}.
     */
    @Override
    public String toString() {
        return "SceneItemBean{" +
                "automatic=" + automatic +
                ", manual=" + manual +
                '}';
    }

    public static class AutomaticBean implements Serializable {

        /**
         * The three paging numbers are stored as given; nothing checks them against the size of
         * scenes, so total may differ from scenes.size().
         */
        private int total;
        private int pageNo;
        private int pageSize;
        /**
         * getScenes returns this stored list itself, so changes made through it show up in this
         * bean.
         */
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

        public List<ScenesBean> getScenes() {
            return scenes;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setScenes(List<ScenesBean> scenes) {
            this.scenes = scenes;
        }

        @Override
        public String toString() {
            return "AutomaticBean{" +
                    "total=" + total +
                    ", pageNo=" + pageNo +
                    ", pageSize=" + pageSize +
                    ", scenes=" + scenes +
                    '}';
        }

        public static class ScenesBean implements Serializable {

            /**
             * valid and enable are separate flags, and both are false when never set.
             */
            private boolean valid;
            private String catalogId;
            private boolean enable;
            private String icon;
            private String name;
            private String description;
            private String id;

            public boolean isValid() {
                return valid;
            }

            public String getCatalogId() {
                return catalogId;
            }

            public boolean isEnable() {
                return enable;
            }

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public String getId() {
                return id;
            }

            public void setValid(boolean valid) {
                this.valid = valid;
            }

            public void setCatalogId(String catalogId) {
                this.catalogId = catalogId;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * String fields are wrapped in single quotes, so a null name prints as name='null',
             * while the booleans print bare, as in valid=true.
             */
            @Override
            public String toString() {
                return "ScenesBean{" +
                        "valid=" + valid +
                        ", catalogId='" + catalogId + '\'' +
                        ", enable=" + enable +
                        ", icon='" + icon + '\'' +
                        ", name='" + name + '\'' +
                        ", description='" + description + '\'' +
                        ", id='" + id + '\'' +
                        '}';
            }
        }
    }

    public static class ManualBean implements Serializable {

        private int total;
        private int pageNo;
        private int pageSize;
        /**
         * Wildcard element type: callers can read elements only as Object, and setScenes accepts a
         * list of any element type.
         */
        private List<?> scenes;

        public int getTotal() {
            return total;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public List<?> getScenes() {
            return scenes;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setScenes(List<?> scenes) {
            this.scenes = scenes;
        }

        @Override
        public String toString() {
            return "ManualBean{" +
                    "total=" + total +
                    ", pageNo=" + pageNo +
                    ", pageSize=" + pageSize +
                    ", scenes=" + scenes +
                    '}';
        }
    }
}
