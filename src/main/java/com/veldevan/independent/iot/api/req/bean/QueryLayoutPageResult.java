package com.veldevan.independent.iot.api.req.bean;

import java.util.List;

/**
 * The layout of one page of a bind or FAQ screen: its work-type order and its elements in order.
 */
public class QueryLayoutPageResult {

    private int workTypeSort;
    private List<PageLayoutBean> pageLayout;

    public int getWorkTypeSort() {
        return workTypeSort;
    }

    public void setWorkTypeSort(int workTypeSort) {
        this.workTypeSort = workTypeSort;
    }

    public List<PageLayoutBean> getPageLayout() {
        return pageLayout;
    }

    public void setPageLayout(List<PageLayoutBean> pageLayout) {
        this.pageLayout = pageLayout;
    }

    /**
     * One element: its type ("text", "des", ...), its text and the action a tap on it starts.
     */
    public static class PageLayoutBean {
        private String elementType;
        private String content;
        private String action;

        public String getElementType() {
            return elementType;
        }

        public void setElementType(String elementType) {
            this.elementType = elementType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
