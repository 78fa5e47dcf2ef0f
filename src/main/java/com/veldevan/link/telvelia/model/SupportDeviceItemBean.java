/*
 * Plain getter-and-setter holder for one supported device product: its category, product key,
 * domain, region, network and node types, status, image, tenant and create and modified times.
 */
package com.veldevan.link.telvelia.model;

public class SupportDeviceItemBean {

    /**
     * Every field is private and starts at 0 or null, and only the setters below change them.
     */
    private int accessMethod;
    private int categoryId;
    private String categoryKey;
    private String categoryName;
    private int dataFormat;
    private String domain;
    /**
     * gmtCreate and gmtModified are kept as raw long values; nothing here converts or checks them.
     */
    private long gmtCreate;
    private long gmtModified;
    private String image;
    private String name;
    private int netType;
    private int nodeType;
    private String productKey;
    private String region;
    private int status;
    private String tenantId;

    /**
     * Each getter returns the field exactly as it was last set, with no default put in for a null
     * string.
     */
    public int getAccessMethod() {
        return accessMethod;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public String getDomain() {
        return domain;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getNetType() {
        return netType;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getRegion() {
        return region;
    }

    public int getStatus() {
        return status;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * Setters store what they are given with no range or null checks, so an unknown status or type
     * code is kept as is.
     */
    public void setAccessMethod(int accessMethod) {
        this.accessMethod = accessMethod;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
