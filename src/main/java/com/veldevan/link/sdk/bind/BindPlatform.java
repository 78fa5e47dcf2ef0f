/*
 * Single shared registry of bind components, created lazily through a holder class on the first
 * getInstance call.
 */
package com.veldevan.link.sdk.bind;

import com.veldevan.link.sdk.Component;
import com.veldevan.link.sdk.ComponentType;
import com.veldevan.link.sdk.Platform;

/**
 * 绑定组件的平台
 */
public class BindPlatform extends Platform{


    private static class SingletonHolder{
        public static final BindPlatform instance= new BindPlatform();
    }

    public static BindPlatform getInstance(){
        return SingletonHolder.instance;
    }

    public BindComponent getBindComponent(String componentName){
        // Returns the first inherited component of BIND type whose name equals the given one
        // exactly, or null when none match.
        for (Component component:components){
            if(component.getType()== ComponentType.BIND&&component.getName().compareTo(componentName)==0){
                return (BindComponent) component;
            }
        }
        return null;
    }

}
