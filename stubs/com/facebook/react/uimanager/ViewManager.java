// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Makes the native views of one JavaScript component and applies its props and commands. */
public abstract class ViewManager<T extends View, C> extends BaseJavaModule {

    @Nonnull
    public abstract String getName();

    @Nonnull
    protected abstract T createViewInstance(@Nonnull ThemedReactContext reactContext);

    /** Makes a view as the UI manager does when JavaScript mounts the component. */
    public T createView(@Nonnull ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        return view;
    }

    /**
     * Applies props as JavaScript sets them: each key goes to the setter marked with ReactProp of
     * that name; a null value gives the setter its default.
     */
    public void updateProperties(@Nonnull T view, ReadableMap props) {
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            // The setter is looked up by reflection for every key. React Native caches setters per
            // class or uses a generated updater, and it also applies ReactPropGroup setters, which
            // findSetter never finds here.
            Method setter = findSetter(key);
            if (setter == null) {
                continue;
            }
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            Class<?> type = setter.getParameterTypes()[1];
            boolean isNull = props.isNull(key);
            Object value;
            if (type == boolean.class) {
                value = isNull ? prop.defaultBoolean() : props.getBoolean(key);
            } else if (type == int.class) {
                value = isNull ? prop.defaultInt() : props.getInt(key);
            } else if (type == float.class) {
                value = isNull ? prop.defaultFloat() : (float) props.getDouble(key);
            } else if (type == double.class) {
                value = isNull ? prop.defaultDouble() : props.getDouble(key);
            } else if (type == String.class) {
                value = props.getString(key);
            } else if (type == ReadableArray.class) {
                value = props.getArray(key);
            } else {
                // Any other parameter type is given the map. React Native's property cache also
                // reads boxed Boolean and Integer, Dynamic and color props.
                value = props.getMap(key);
            }
            try {
                setter.invoke(this, view, value);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Error while updating prop " + key, e);
            }
        }
        onAfterUpdateTransaction(view);
    }

    private @Nullable Method findSetter(String propName) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName) && method.getParameterTypes().length == 2) {
                return method;
            }
        }
        return null;
    }

    protected void addEventEmitters(@Nonnull ThemedReactContext reactContext, @Nonnull T view) {
    }

    protected void onAfterUpdateTransaction(@Nonnull T view) {
    }

    public void onDropViewInstance(@Nonnull T view) {
    }

    public @Nullable Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(@Nonnull T root, int commandId, @Nullable ReadableArray args) {
    }

    public @Nullable Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public @Nullable Map<String, Object> getExportedViewConstants() {
        return null;
    }
}
