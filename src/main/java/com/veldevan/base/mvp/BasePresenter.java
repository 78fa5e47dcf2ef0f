/*
 * Holds a view while attached and a model made at construction.
 */
package com.veldevan.base.mvp;

/**
 * Presenter of an MVP screen: holds the screen while attached and the model that getContract
 * makes when the presenter is built.
 */
public abstract class BasePresenter<V, M> {
    protected V view;
    protected M model;

    public BasePresenter() {
        // getContract runs before the subclass's field initializers and constructor body, so it
        // must not rely on them.
        model = getContract();
    }

    public abstract M getContract();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
