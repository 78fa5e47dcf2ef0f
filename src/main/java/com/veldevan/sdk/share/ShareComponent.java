/*
 * Fixes the component type to SHARE, so a share subclass supplies only its name.
 */
package com.veldevan.sdk.share;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentType;

/**
 * 分享组件
 */
public abstract class ShareComponent extends Component<Object> {

    public ShareComponent(String name) {
        super(ComponentType.SHARE, name);
    }
}
