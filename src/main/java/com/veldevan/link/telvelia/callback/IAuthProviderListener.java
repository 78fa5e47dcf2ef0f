/*
 * Single-method callback that receives one result of any type through onComplete.
 */
package com.veldevan.link.telvelia.callback;

public interface IAuthProviderListener {
    void onComplete(Object result);
}
