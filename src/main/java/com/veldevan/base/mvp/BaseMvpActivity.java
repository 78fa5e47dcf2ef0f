/*
 * Adds a presenter, typed as P for subclasses, to BaseActivity's start-up order and detaches it
 * when the screen is destroyed.
 */
package com.veldevan.base.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veldevan.base.BaseActivity;

/**
 * A screen with a presenter: mPresenter comes from getPresenter and is attached to this screen
 * before the views are set up, and detached when the screen is destroyed.
 */
public abstract class BaseMvpActivity<P extends BasePresenter, M> extends BaseActivity {

    protected P mPresenter;

    public abstract P getPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Attached before super.onCreate, so handleIntent and the init hooks that BaseActivity
        // runs there can already use the presenter.
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
