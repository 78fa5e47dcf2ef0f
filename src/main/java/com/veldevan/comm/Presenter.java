/*
 * Contract for binding a presenter to a view and later releasing that binding.
 */
package com.veldevan.comm;

public interface Presenter<V> {
    void attachView(V view);

    void detachView();
}
