/*
 * Declares request, which returns another IThirdRequestProtocol, and plain and language-bearing
 * responses.
 */
package com.veldevan.third_base.protocol;

public interface IThirdRequestProtocol {

    public IThirdRequestProtocol request();

    public void response();

    public void responseLanguage(String language);
}
