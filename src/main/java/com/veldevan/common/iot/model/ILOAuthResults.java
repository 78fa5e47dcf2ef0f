/*
 * Holds an access token string in one public field, with no accessors.
 */
package com.veldevan.common.iot.model;

public class ILOAuthResults {

    public String accessToken;

}
