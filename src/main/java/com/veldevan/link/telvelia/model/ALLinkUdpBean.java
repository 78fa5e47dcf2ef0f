/*
 * Mutable data holder for an id, version, method name and a nested params object, with a getter
 * and setter for each field and no validation. ParamsBean groups an ip and mac, a product key and
 * device name, a token, and numeric type, cipher type and remaining-time values. It in turn nests
 * AwssVerBean, whose four fields are plain strings. All three classes hold null strings and zero
 * ints until their setters run, so readers must handle nulls.
 */
package com.veldevan.link.telvelia.model;

public class ALLinkUdpBean {

    private String id;
    private String version;
    private String method;
    private ParamsBean params;

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public ParamsBean getParams() {
        return params;
    }

    public String getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // ParamsBean does not override toString, so the params part prints as a class name and
        // hash code rather than its field values.
        return "ALLinkUdpBean{" +
                "id='" + id + '\'' +
                ", version='" + version + '\'' +
                ", method='" + method + '\'' +
                ", params=" + params +
                '}';
    }

    /**
     * Static nested class, so it can be created without an ALLinkUdpBean instance; the outer bean
     * only holds a reference to it, set through setParams.
     */
    public static class ParamsBean {

        /**
         * The int fields type, cipherType and remainTime read as 0 when never set, which cannot be
         * told apart from an explicit 0.
         */
        private int type;
        private String ip;
        private String mac;
        private String productKey;
        private String deviceName;
        private String token;
        private int cipherType;
        private int remainTime;
        private AwssVerBean awssVer;

        public AwssVerBean getAwssVer() {
            return awssVer;
        }

        public int getCipherType() {
            return cipherType;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getIp() {
            return ip;
        }

        public String getMac() {
            return mac;
        }

        public String getProductKey() {
            return productKey;
        }

        public int getRemainTime() {
            return remainTime;
        }

        public String getToken() {
            return token;
        }

        public int getType() {
            return type;
        }

        public void setAwssVer(AwssVerBean awssVer) {
            this.awssVer = awssVer;
        }

        public void setCipherType(int cipherType) {
            this.cipherType = cipherType;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public void setRemainTime(int remainTime) {
            this.remainTime = remainTime;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Also static, nested inside ParamsBean; each of its four fields is a free-form String
         * with no format checks.
         */
        public static class AwssVerBean {

            private String smartconfig;
            private String ap;
            private String router;
            private String zconfig;

            public String getAp() {
                return ap;
            }

            public String getRouter() {
                return router;
            }

            public String getSmartconfig() {
                return smartconfig;
            }

            public String getZconfig() {
                return zconfig;
            }

            public void setAp(String ap) {
                this.ap = ap;
            }

            public void setRouter(String router) {
                this.router = router;
            }

            public void setSmartconfig(String smartconfig) {
                this.smartconfig = smartconfig;
            }

            public void setZconfig(String zconfig) {
                this.zconfig = zconfig;
            }
        }
    }
}
