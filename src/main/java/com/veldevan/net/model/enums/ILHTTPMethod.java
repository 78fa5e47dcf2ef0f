/*
 * The verb of an ILNetItem, set with Builder.method and null until then.
 */
package com.veldevan.net.model.enums;

/**
 * HTTP method of a request item; RequestExecutorImpl sends anything that is not GET, DELETE or PUT
 * as POST.
 */
public enum ILHTTPMethod {
    GET,
    POST,
    PUT,
    DELETE
}
