/*
 * Parcelable description of a server region: a name, an abbreviation, the list of domain
 * abbreviations it covers, and two debug/release URL pairs held by the nested ILServerBean and
 * CloudServerBean. Each nested bean writes its own two strings, and the outer writeToParcel embeds
 * them with writeParcelable. The outer Parcel constructor and readFromParcel must therefore read
 * fields in exactly the order they were written. The code field is set only through setCode and is
 * not part of the parcel, and getCode turns a missing code into an empty string.
 */
package com.veldevan.third_base.country;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 服务的索引信息
 *
 */

public class ServerIndex implements Parcelable {
    /**
     * 地区缩写
     */
    private String code;
    /**
     * 区域名称
     */
    private String serverName;
    /**
     * IMI服务
     */
    private ILServerBean imiServer;
    /**
     * 云服务
     */
    private CloudServerBean cloudServer;
    /**
     * 国家简称的List
     */
    private List<String> domainAbbreviationArray;

    /**
     * Written last to the parcel and read back last; it is kept apart from code, which the parcel
     * does not carry.
     */
    private String abbreviation;


    /**
     * Leaves every field null until the setters fill it, and getCode then returns an empty string.
     */
    public ServerIndex() {
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public ServerIndex(ILServerBean imiServer) {
        this.imiServer = imiServer;
    }

    /**
     * Sets only the two URL beans, while serverName, abbreviation, code and the domain list stay
     * null.
     */
    public ServerIndex(ILServerBean imiServer, CloudServerBean cloudServer) {
        this.imiServer = imiServer;
        this.cloudServer = cloudServer;
    }

    public CloudServerBean getCloudServer() {
        return cloudServer;
    }

    public void setCloudServer(CloudServerBean cloudServer) {
        this.cloudServer = cloudServer;
    }

    public ILServerBean getImiServer() {
        return imiServer;
    }

    public void setImiServer(ILServerBean imiServer) {
        this.imiServer = imiServer;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public List<String> getDomainAbbreviationArray() {
        return domainAbbreviationArray;
    }

    public void setDomainAbbreviationArray(List<String> domainAbbreviationArray) {
        this.domainAbbreviationArray = domainAbbreviationArray;
    }

    /**
     * Never returns null: a null code becomes an empty string, which is also what a copy rebuilt
     * from a Parcel reports, since code is not written.
     */
    public String getCode() {
        return code == null ? "" : code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Prints the raw code field, so a missing code shows as null here even though getCode
        // returns an empty string.
        return "ServerIndex{" +
                "code='" + code + '\'' +
                ", serverName='" + serverName + '\'' +
                ", imiServer=" + imiServer +
                ", cloudServer=" + cloudServer +
                ", domainAbbreviationArray=" + domainAbbreviationArray +
                ", abbreviation='" + abbreviation + '\'' +
                '}';
    }


    /**
     * Debug and release URL pair that parcels exactly two strings, debugUrl before releaseUrl;
     * every reader in this class follows that order.
     */
    public static class CloudServerBean implements Parcelable {
        private String debugUrl;
        private String releaseUrl;

        public String getDebugUrl() {
            return debugUrl;
        }

        public void setDebugUrl(String debugUrl) {
            this.debugUrl = debugUrl;
        }

        public String getReleaseUrl() {
            return releaseUrl;
        }

        public void setReleaseUrl(String releaseUrl) {
            this.releaseUrl = releaseUrl;
        }

        @Override
        public String toString() {
            return "CloudServerBean{" +
                    "debugUrl='" + debugUrl + '\'' +
                    ", releaseUrl='" + releaseUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(debugUrl);
            dest.writeString(releaseUrl);
        }

        /**
         * Refills an existing instance from a Parcel using the same read order as the Parcel
         * constructor.
         */
        public void readFromParcel(Parcel source) {
            debugUrl = source.readString();
            releaseUrl = source.readString();
        }

        public CloudServerBean() {
        }

        protected CloudServerBean(Parcel in) {
            this.debugUrl = in.readString();
            this.releaseUrl = in.readString();
        }

        /**
         * Rebuilds instances for Parcel.readParcelable, which ServerIndex calls with this class's
         * loader.
         */
        public static final Creator<CloudServerBean> CREATOR = new Creator<CloudServerBean>() {
            @Override
            public CloudServerBean createFromParcel(Parcel source) {
                return new CloudServerBean(source);
            }

            @Override
            public CloudServerBean[] newArray(int size) {
                return new CloudServerBean[size];
            }
        };
    }


    /**
     * Same fields and parcel layout as CloudServerBean but a distinct type, so the two cannot be
     * swapped when building a ServerIndex.
     */
    public static class ILServerBean implements Parcelable {
        private String debugUrl;
        private String releaseUrl;

        public String getDebugUrl() {
            return debugUrl;
        }

        public void setDebugUrl(String debugUrl) {
            this.debugUrl = debugUrl;
        }

        public String getReleaseUrl() {
            return releaseUrl;
        }

        public void setReleaseUrl(String releaseUrl) {
            this.releaseUrl = releaseUrl;
        }

        @Override
        public String toString() {
            return "ImiServerBean{" +
                    "debugUrl='" + debugUrl + '\'' +
                    ", releaseUrl='" + releaseUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(debugUrl);
            dest.writeString(releaseUrl);
        }

        /**
         * Reuses an existing instance, and its reads must stay in writeToParcel's order.
         */
        public void readFromParcel(Parcel source) {
            debugUrl = source.readString();
            releaseUrl = source.readString();
        }

        public ILServerBean() {
        }

        protected ILServerBean(Parcel in) {
            this.debugUrl = in.readString();
            this.releaseUrl = in.readString();
        }

        public static final Creator<ILServerBean> CREATOR = new Creator<ILServerBean>() {
            @Override
            public ILServerBean createFromParcel(Parcel source) {
                return new ILServerBean(source);
            }

            @Override
            public ILServerBean[] newArray(int size) {
                return new ILServerBean[size];
            }
        };
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five values in a fixed order: serverName, the two nested beans, the domain list, then
     * abbreviation, with code left out. A new field must be added at the same position here, in
     * readFromParcel and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverName);
        dest.writeParcelable(this.imiServer, flags);
        dest.writeParcelable(this.cloudServer, flags);
        dest.writeStringList(this.domainAbbreviationArray);
        dest.writeString(this.abbreviation);
    }

    /**
     * Overwrites the parcelled fields in place and leaves code untouched, so a code set earlier
     * survives the read.
     */
    public void readFromParcel(Parcel source) {
        this.serverName = source.readString();
        // Each nested bean is read with its own class loader so Android can find that class's
        // CREATOR.
        this.imiServer = source.readParcelable(ILServerBean.class.getClassLoader());
        this.cloudServer = source.readParcelable(CloudServerBean.class.getClassLoader());
        // Builds a new list from the parcel rather than filling an existing one.
        this.domainAbbreviationArray = source.createStringArrayList();
        this.abbreviation = source.readString();
    }

    /**
     * Mirror of writeToParcel in which code stays null, so getCode on the result returns an empty
     * string.
     */
    protected ServerIndex(Parcel in) {
        this.serverName = in.readString();
        this.imiServer = in.readParcelable(ILServerBean.class.getClassLoader());
        this.cloudServer = in.readParcelable(CloudServerBean.class.getClassLoader());
        this.domainAbbreviationArray = in.createStringArrayList();
        this.abbreviation = in.readString();
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates a typed array.
     */
    public static final Creator<ServerIndex> CREATOR = new Creator<ServerIndex>() {
        @Override
        public ServerIndex createFromParcel(Parcel source) {
            return new ServerIndex(source);
        }

        @Override
        public ServerIndex[] newArray(int size) {
            return new ServerIndex[size];
        }
    };
}
