/*
 * Abstract base for bind components: each public bind or unbind entry point optionally stores a
 * listener, delegates to a subclass hook, then sets the inherited bound flag, while getData hands
 * the id straight to loadData.
 */
package com.veldevan.sdk.bind;

import android.content.Context;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ComponentType;

/**
 * 设备绑定组件
 */

public abstract class BindComponent extends Component<BindInfo> {

    public BindComponent(ComponentType type, String name) {
        super(type, name);
    }

    public void bind(ComponentListener<BindInfo> listener) {
        // The listener is stored before bind() runs, so it is already set while doBind executes.
        this.listener = listener;
        bind();
    }

    public void getData(String imiDid) {
        loadData(imiDid);
    }

    public void unBind(ComponentListener<BindInfo> listener) {
        this.listener = listener;
        unBind();
    }

    public void bind() {
        doBind();
        // bound is set only after doBind returns; if doBind throws, the flag keeps its old value.
        bound = true;
    }

    public void unBind() {
        doUnBind();
        bound = false;
    }

    public void bind(Context context) {
        doBind(context);
        bound = true;
    }

    /**
     * Does nothing by default, so bind(Context) still marks the component bound when a subclass
     * does not override it.
     */
    protected void doBind(Context context) {
    }

    protected abstract void doBind();

    protected abstract void loadData(String data);

    protected abstract void doUnBind();
}
