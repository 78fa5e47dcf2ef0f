/*
 * Push component base: a PUSH-typed BindComponent that also takes PushMark's alias and account
 * calls, leaving registration id and mark handling to subclasses.
 */
package com.veldevan.sdk.push;

import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.bind.BindComponent;

public abstract class PushComponent extends BindComponent implements PushMark{

    public PushComponent(String name) {
        super(ComponentType.PUSH, name);
    }

    public Object getApi() {
        return null;
    }

    //获取id
    public abstract String getRegId();

    public abstract void setPushMark(String mark);

}
