/*
 * Carries an access token string in one public field that callers assign and read directly.
 */
package com.veldevan.independent.bean;

/**
 * AccessToken
 */
public class ImiOAuthResults {
    public String accessToken;
}
