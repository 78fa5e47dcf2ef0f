/*
 * Plain holder for one server region with a name, three debug/release URL pairs and the domain
 * abbreviations it covers. Unlike ServerIndex it is not Parcelable and has no code or abbreviation
 * field, and its getters and setters store and return values unchanged.
 */
package com.veldevan.third_base.country;

import java.util.List;

/**
 * Every field starts null and nothing here checks for missing servers, so callers must handle null
 * beans.
 */
public class ServerIndexMain {


    /**
     * 地区名称
     */
    private String serverName;
    /**
     * Im接口
     */
    private BaseServerBean baseServer;
    /**
     * OaServerBean
     */
    private OaServerBean oaServer;
    /**
     * CloudServerBean
     */
    private CloudServerBean cloudServer;
    /**
     * 国家简称的List
     */
    private List<String> domainAbbreviationArray;


    public BaseServerBean getBaseServer() {
        return baseServer;
    }

    public void setBaseServer(BaseServerBean baseServer) {
        this.baseServer = baseServer;
    }

    public CloudServerBean getCloudServer() {
        return cloudServer;
    }

    public void setCloudServer(CloudServerBean cloudServer) {
        this.cloudServer = cloudServer;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<String> getDomainAbbreviationArray() {
        return domainAbbreviationArray;
    }

    public void setDomainAbbreviationArray(List<String> domainAbbreviationArray) {
        this.domainAbbreviationArray = domainAbbreviationArray;
    }

    public OaServerBean getOaServer() {
        return oaServer;
    }

    public void setOaServer(OaServerBean oaServer) {
        this.oaServer = oaServer;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Debug and release URL pair with no parcel support; it is a separate type from
     * ServerIndex.ILServerBean despite having the same fields.
     */
    public static class BaseServerBean {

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
    }

    /**
     * Same two-URL shape as BaseServerBean, kept as its own type for the oaServer field.
     */
    public static class OaServerBean {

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
    }

    /**
     * Shares its simple name with ServerIndex.CloudServerBean but is unrelated to it, so code that
     * imports both must qualify the name.
     */
    public static class CloudServerBean {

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
    }
}
