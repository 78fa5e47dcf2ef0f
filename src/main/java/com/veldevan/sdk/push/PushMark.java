/*
 * Alias and user-account tagging operations a push component must support.
 */
package com.veldevan.sdk.push;

public interface PushMark {

    void setAlias(String alias);
    void setUserAccount(String userAccount);
    String getAlias();

    void unAlias(String alias);
    void unUserAccount(String userAccount);
}
