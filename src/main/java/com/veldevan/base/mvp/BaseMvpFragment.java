/*
 * Ties a presenter to the fragment from creation to destruction, so it is attached before any view
 * exists.
 */
package com.veldevan.base.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veldevan.base.BaseFragment;

/**
 * A fragment with a presenter: presenter comes from getPresenter and is attached to this
 * fragment when it is created, and detached when it is destroyed.
 */
public abstract class BaseMvpFragment<P extends BasePresenter, M> extends BaseFragment {

    /**
     * Declared as BasePresenter rather than P, so subclasses cast it to reach their own
     * presenter's methods.
     */
    protected BasePresenter presenter;

    public abstract P getPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached in onCreate, before onCreateView, so the view hooks can already use it.
        presenter = getPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
