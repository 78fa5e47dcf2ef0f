/*
 * Plain data holders that a JSON parser or Java serialization fills through the setters. The outer
 * object carries the paging counts and the scene list, and ScenesDTO carries one scene's fields.
 * No field is checked or given a default, so scenes stays null unless it is set, and enable is
 * false whenever the source omits it.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the account's scenes as the scene list returns it.
 */
public class SceneBean implements Serializable {

    /**
     * Paging values are stored exactly as received; nothing here checks that the size of scenes
     * agrees with pageSize or total.
     */
    private int total;
    private int pageNo;
    private int pageSize;
    private List<ScenesDTO> scenes;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<ScenesDTO> getScenes() {
        return scenes;
    }

    public void setScenes(List<ScenesDTO> scenes) {
        this.scenes = scenes;
    }

    /**
     * One scene: its id, catalog, name, description, icon and whether it is on.
     */
    public static class ScenesDTO implements Serializable {
        private String id;
        /**
         * Kept as text; the automation pages use the catalog "1".
         */
        private String catalogId;
        private String name;
        private String description;
        private String icon;
        /**
         * False when never set, so a scene whose data lacks this field reads as off.
         */
        private boolean enable;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCatalogId() {
            return catalogId;
        }

        public void setCatalogId(String catalogId) {
            this.catalogId = catalogId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
}
