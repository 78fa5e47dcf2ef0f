/*
 * Carries a page's layout between screens as a Parcelable. writeToParcel writes the sort value and
 * then the element list, and the Parcel constructor reads them back in the same order through
 * PageLayoutBean's CREATOR. The nested PageLayoutBean parcels its three strings the same way, so
 * the writer and reader of each pair must change together. The no-argument constructors and
 * setters let the objects be filled field by field.
 */
package com.veldevan.independent.iot.api.req.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The layout of one page of a bind or FAQ screen: its work-type order and its elements in order.
 * Pages hand it to each other in intents.
 */
public class QueryLayoutPageResult implements Parcelable {

    private int workTypeSort;
    private List<PageLayoutBean> pageLayout;

    public QueryLayoutPageResult() {
    }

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
     * Reads must mirror writeToParcel exactly: an int first, then the typed list. A null list
     * written by writeTypedList comes back as null from createTypedArrayList.
     */
    protected QueryLayoutPageResult(Parcel in) {
        workTypeSort = in.readInt();
        pageLayout = in.createTypedArrayList(PageLayoutBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(workTypeSort);
        dest.writeTypedList(pageLayout);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled data holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a parcel; newArray
     * only allocates an empty array.
     */
    public static final Creator<QueryLayoutPageResult> CREATOR = new Creator<QueryLayoutPageResult>() {
        @Override
        public QueryLayoutPageResult createFromParcel(Parcel in) {
            return new QueryLayoutPageResult(in);
        }

        @Override
        public QueryLayoutPageResult[] newArray(int size) {
            return new QueryLayoutPageResult[size];
        }
    };

    /**
     * One element: its type ("text", "des", ...), its text and the action a tap on it starts.
     */
    public static class PageLayoutBean implements Parcelable {
        private String elementType;
        private String content;
        private String action;

        public PageLayoutBean() {
        }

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

        /**
         * Strings are read in the written order elementType, content, action; readString returns
         * null for a null that writeString wrote.
         */
        protected PageLayoutBean(Parcel in) {
            elementType = in.readString();
            content = in.readString();
            action = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(elementType);
            dest.writeString(content);
            dest.writeString(action);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PageLayoutBean> CREATOR = new Creator<PageLayoutBean>() {
            @Override
            public PageLayoutBean createFromParcel(Parcel in) {
                return new PageLayoutBean(in);
            }

            @Override
            public PageLayoutBean[] newArray(int size) {
                return new PageLayoutBean[size];
            }
        };
    }
}
