/*
 * Carries the tag of the starting React Native page, along with the Intent extra key used to pass
 * it.
 */
package com.veldevan.rn.core.updatekit.bean;

public class InputRNParams {

    /**
     * 起始的RN页面
     */
    public String starPageTag;

    /**
     * Intent 传递数据的 key
     */
    public static String INTENT_KEY_START_PAGE_TAG = "starPageTag";

    public InputRNParams(String starPageTag) {
        this.starPageTag = starPageTag;
    }
}
