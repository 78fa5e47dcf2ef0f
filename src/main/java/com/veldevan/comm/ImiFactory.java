/*
 * Generic factory that builds a T from a single K argument.
 */
package com.veldevan.comm;

public interface ImiFactory<T,K> {
    public T create(K t);
}
