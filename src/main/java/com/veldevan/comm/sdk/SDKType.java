/*
 * Lists the supported SDK kinds, each paired with a string identifier. value() returns that
 * identifier, and value(String) maps an identifier back to its constant.
 */
package com.veldevan.comm.sdk;

public enum SDKType {

    TYPE_MY("imi"),
    TYPE_MJ("xiaomi_mj"),
    TYPE_MI("xiaomi"),
    TYPE_AL_LIVING("ali_living"),
    TYPE_AL_LIVING_MJ("ali_living_mj"),
    TYPE_AL("alipay"),
    TYPE_TB("taobao"),
    TYPE_PLUG("mj_plugin"),
    TYPE_WECHAT("wechat");
    private String value;

    private SDKType(String value){
        this.value =value;
    }

    public String value(){
        return value;
    }
    /**
     * Compares the input with each constant's identifier in turn. A null or unmatched string such
     * as "unknown" falls through to the TYPE_MY default, while "taobao" yields TYPE_TB.
     */
    public static SDKType value(String value){
        SDKType type = TYPE_MY;
        if(TYPE_MY.value().equals(value)){
            type = TYPE_MY;
        } else if(TYPE_MJ.value().equals(value)){
            type = TYPE_MJ;
        }else if(TYPE_MI.value().equals(value)){
            type = TYPE_MI;
        }else if(TYPE_AL_LIVING.value().equals(value)){
            type = TYPE_AL_LIVING;
        }else if(TYPE_AL_LIVING_MJ.value().equals(value)){
            type = TYPE_AL_LIVING_MJ;
        }else if(TYPE_AL.value().equals(value)){
            type = TYPE_AL;
        }else if(TYPE_TB.value().equals(value)){
            type = TYPE_TB;
        }else if(TYPE_PLUG.value().equals(value)){
            type = TYPE_PLUG;
        }else if(TYPE_WECHAT.value().equals(value)){
            type = TYPE_WECHAT;
        }
        return type;
    }

}
