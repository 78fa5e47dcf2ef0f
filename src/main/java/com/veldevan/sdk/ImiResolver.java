/*
 * Maps a type name string to an instance of T.
 */
package com.veldevan.sdk;

/**
 * 根据类型名称生成对应对象
 */
public interface ImiResolver<T> {

    T resolver(String type);
}
