/*
 * State shared by all requests. The fields are protected so BaseRequest's constructor and the
 * subclasses fill them, and getParams returns the live map rather than a copy.
 */
package com.veldevan.net.request;

import java.util.Map;

/**
 * What every request carries: its url (absolute, or relative to the base url), its params and
 * its timeout in milliseconds (0: the client's default).
 */
public abstract class ILBaseRequest {

    protected String apiUrl;

    protected Map<String, Object> params;

    protected long timeout;

    public String getApiUrl() {
        return apiUrl;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
