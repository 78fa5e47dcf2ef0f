// Stand-in for React Native's bridge (com.facebook.react.bridge): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.bridge;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * One running React instance: its native modules by name and the JavaScript bundle it loaded. With
 * no JavaScript engine on the JVM, the JavaScript side is whoever calls invokeNativeMethod, and what
 * native code sends to JavaScript is kept, in order, in getJSCalls().
 */
public class CatalystInstance {

    /** One call from native code into a JavaScript module. */
    public static final class JSCall {
        public final String module;
        public final String method;
        public final Object[] args;

        JSCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return module + "." + method + java.util.Arrays.toString(args);
        }
    }

    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final List<JSCall> mJSCalls = Collections.synchronizedList(new ArrayList<>());
    private final String mSourceURL;
    private final @Nullable NativeModuleCallExceptionHandler mExceptionHandler;
    private volatile boolean mDestroyed;

    public CatalystInstance(String sourceURL, @Nullable NativeModuleCallExceptionHandler exceptionHandler) {
        mSourceURL = sourceURL;
        mExceptionHandler = exceptionHandler;
    }

    /** A later module with a name already taken replaces it only when it says it may. */
    public void registerModule(NativeModule module) {
        NativeModule existing = mModules.get(module.getName());
        if (existing != null && !module.canOverrideExistingModule()) {
            throw new IllegalStateException("Native module " + module.getName()
                    + " tried to override " + existing.getClass().getName());
        }
        mModules.put(module.getName(), module);
    }

    public String getSourceURL() {
        return mSourceURL;
    }

    public @Nullable NativeModule getNativeModule(String moduleName) {
        return mModules.get(moduleName);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public boolean hasNativeModule(String moduleName) {
        return mModules.containsKey(moduleName);
    }

    public Collection<NativeModule> getNativeModules() {
        return Collections.unmodifiableCollection(mModules.values());
    }

    /**
     * Calls a method of a native module as a JavaScript call would: only methods marked with
     * ReactMethod are reachable, and an exception thrown by the method goes to the instance's
     * exception handler (or is thrown on when there is none).
     */
    public void invokeNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = mModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        Method target = null;
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterTypes().length == args.length) {
                target = method;
                break;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException(moduleName + "." + methodName + " is not a ReactMethod");
        }
        try {
            target.invoke(module, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            RuntimeException error = cause instanceof RuntimeException
                    ? (RuntimeException) cause : new RuntimeException(cause);
            if (mExceptionHandler == null) {
                throw error;
            }
            mExceptionHandler.handleException(error);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        final String moduleName = jsInterface.getSimpleName();
        // Calls on this proxy never reach JavaScript, unlike React Native, which sends them across
        // the bridge to its engine: here each call is only added to the list that getJSCalls
        // copies, is dropped after destroy, and returns null.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    if (!mDestroyed) {
                        mJSCalls.add(new JSCall(moduleName, method.getName(), args));
                    }
                    return null;
                });
    }

    /** What native code has sent to JavaScript so far, oldest first. */
    public List<JSCall> getJSCalls() {
        synchronized (mJSCalls) {
            return new ArrayList<>(mJSCalls);
        }
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        for (NativeModule module : mModules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }
}
