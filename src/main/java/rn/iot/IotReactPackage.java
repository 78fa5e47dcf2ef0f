/*
 * Registers six IoT native modules with React Native, each constructed with the application
 * context. It supplies no view managers. Every call to createNativeModules builds new module
 * instances, and the list keeps the order in which they are added.
 */
package rn.iot;

import com.veldevan.rn.core.iotkit.module.ILDeviceManagerModule;
import com.veldevan.rn.core.iotkit.module.ILDeviceModule;
import com.veldevan.rn.core.iotkit.module.ILIotRequestModule;
import com.veldevan.rn.core.iotkit.module.ILMessageEventModule;
import com.veldevan.rn.core.iotkit.module.ILPropertiesModule;
import com.veldevan.rn.core.iotkit.module.ILUserMangerModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class IotReactPackage implements ReactPackage {
	@Nonnull
	@Override
	public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
		// A new list is built on every call, and the modules appear in the order they are added
		// below.
		List<NativeModule> modules = new ArrayList<>();
		modules.add(new ILDeviceManagerModule(reactContext));
		modules.add(new ILMessageEventModule(reactContext));
		modules.add(new ILDeviceModule(reactContext));
		modules.add(new ILUserMangerModule(reactContext));
		modules.add(new ILIotRequestModule(reactContext));
		modules.add(new ILPropertiesModule(reactContext));
		return modules;
	}

	@Nonnull
	@Override
	public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
		// Returns an immutable empty list, so this package adds no native UI components.
		return Collections.emptyList();
	}
}
