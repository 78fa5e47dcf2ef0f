/*
 * Plain holder for a refresh flag, kept as raw String text and not parsed into a boolean.
 */
package com.veldevan.netkit.token;

/**
 * <p>
 * token 是否需要刷新
 */
public class ValidateResult {

    private String needRefresh;

    public String getNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(String needRefresh) {
        this.needRefresh = needRefresh;
    }

}
