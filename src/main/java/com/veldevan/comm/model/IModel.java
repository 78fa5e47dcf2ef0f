/*
 * Root model contract whose only method is a teardown hook.
 */
package com.veldevan.comm.model;

/**
 * 基本Model接口，MVP形式的最底层接口
 */
public interface IModel {
    void onDestroy();
}
