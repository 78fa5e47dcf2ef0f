/*
 * Mutable record of one device: identifiers (iotId, identityId, productKey, deviceName,
 * parentIotId), product and category metadata, home and room placement, status and ownership ints,
 * long timestamps and several boolean flags. It does no validation or conversion. Each getter
 * returns the stored value as is, except getParentIotId, which maps null to an empty string.
 */
package com.veldevan.link.telvelia.model;

public class ILDeviceInfo {

    /**
     * The isAli flag has two accessor pairs, isAli/setAli and isIsAli/setIsAli, and both read and
     * write this one field. Under JavaBeans naming they appear as two properties, ali and isAli,
     * yet a change through either pair is seen by the other.
     */
    private boolean isAli;
    private String identityId;
    private String productKey;
    private String deviceName;
    private String iotId;
    private String productImage;
    private String categoryImage;
    private String categoryKey;
    /**
     * gmtCreate, gmtModified and bindTime are raw longs with no unit conversion here; when unset
     * they read as 0.
     */
    private long gmtCreate;
    private String netType;
    /**
     * netType, thingType and nodeType are free-form strings; nothing in this class limits them to
     * a set of values.
     */
    private String thingType;
    private String parentIotId;
    private String groupId;
    /**
     * owned and status are plain ints whose meaning this class does not define. Both default to 0,
     * which cannot be told apart from an explicit 0.
     */
    private int owned;
    private String homeId;
    private String nickName;
    private String homeName;
    private int status;
    private String productName;
    private String productModel;
    private String identityAlias;
    private boolean useRn;
    private boolean useLocalConnect;
    private String nodeType;

    private long gmtModified;
    private String roomId;
    private String roomName;
    private long bindTime;
    private String plug;
    /**
     * isSubset and isCheckFirmware use different accessor styles: isSubset()/setSubset versus
     * getIsCheckFirmware()/setIsCheckFirmware. Bean tools therefore see them as the properties
     * subset and isCheckFirmware.
     */
    private boolean isSubset;
    private boolean isCheckFirmware;

    public long getBindTime() {
        return bindTime;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHomeId() {
        return homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getIotId() {
        return iotId;
    }

    /**
     * Uses the get prefix on a boolean, which JavaBeans introspection still accepts as the read
     * method for the property isCheckFirmware.
     */
    public boolean getIsCheckFirmware() {
        return isCheckFirmware;
    }

    public String getNetType() {
        return netType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getOwned() {
        return owned;
    }

    public String getParentIotId() {
        // The only getter in this class with a null guard: a null parentIotId comes back as "", so
        // callers can test isEmpty() without a null check. Every other String getter here may
        // return null.
        return parentIotId == null ? "" : parentIotId;
    }

    public String getPlug() {
        return plug;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getStatus() {
        return status;
    }

    public String getThingType() {
        return thingType;
    }

    public boolean isAli() {
        return isAli;
    }

    /**
     * Second reader of isAli, paired with setIsAli; it returns the same value as isAli().
     */
    public boolean isIsAli() {
        return isAli;
    }

    public boolean isSubset() {
        return isSubset;
    }

    public boolean isUseLocalConnect() {
        return useLocalConnect;
    }

    public boolean isUseRn() {
        return useRn;
    }

    public void setAli(boolean ali) {
        isAli = ali;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    /**
     * Writes the same field as setAli, so whichever of the two is called last wins.
     */
    public void setIsAli(boolean ali) {
        isAli = ali;
    }

    public void setIsCheckFirmware(boolean checkFirmware) {
        isCheckFirmware = checkFirmware;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setParentIotId(String parentIotId) {
        this.parentIotId = parentIotId;
    }

    public void setPlug(String plug) {
        this.plug = plug;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubset(boolean subset) {
        isSubset = subset;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public void setUseLocalConnect(boolean useLocalConnect) {
        this.useLocalConnect = useLocalConnect;
    }

    public void setUseRn(boolean useRn) {
        this.useRn = useRn;
    }
}
