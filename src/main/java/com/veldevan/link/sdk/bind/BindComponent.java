/*
 * Base for bind-type components. The public bind and unBind entry points run subclass hooks and
 * then update the inherited bound flag. The overloads that take a listener store it first, so the
 * hooks report to it.
 */
package com.veldevan.link.sdk.bind;

import android.content.Context;

import com.veldevan.link.sdk.Component;
import com.veldevan.link.sdk.ComponentListener;
import com.veldevan.link.sdk.ComponentType;

/**
 * 绑定组件
 */
public abstract class BindComponent extends Component<BindInfo> {

    public BindComponent(ComponentType type, String name) {
        super(type, name);
    }

    @Override
    public void bind(ComponentListener<BindInfo> listener) {
        // Stored before the hook runs, so performBind can report through this listener.
        this.listener = listener;
        bind();
    }

    @Override
    public void bind() {
        performBind();
        bound=true;
    }

    /**
     * 带上下文的绑定
     * @param context
     */
    public void bind(Context context) {
        // The default hook does nothing, yet bound still becomes true afterwards.
        performBindWithContext(context);
        bound=true;
    }
    protected abstract void performBind();
    protected void performBindWithContext(Context context){
        //子类选择性override
    }

    public void unBind(ComponentListener<BindInfo> listener) {
        this.listener = listener;
        unBind();
    }

    public void unBind() {
        performUnBind();
        // Set only after performUnBind returns, so an exception from the hook leaves the component
        // marked bound.
        bound=false;
    }

    public void getData(String eventName) {
       fetchData(eventName);
    }
    protected abstract void fetchData(String eventName);

    protected abstract void performUnBind();


}
