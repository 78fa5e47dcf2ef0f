/*
 * Registers the BLE native modules with React Native. createNativeModules builds a new list
 * holding one ILBleKitModule and one ILBleAuthKitModule, each bound to the given application
 * context, and createViewManagers supplies no views.
 */
package rn.ble;

import com.veldevan.rn.core.blekit.module.ILBleAuthKitModule;
import com.veldevan.rn.core.blekit.module.ILBleKitModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class BleReactPackage implements ReactPackage {
	@Nonnull
	@Override
	public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();
		modules.add(new ILBleKitModule(reactContext));
		modules.add(new ILBleAuthKitModule(reactContext));
		return modules;
	}

	@Nonnull
	@Override
	public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
		// Returns an immutable empty list, so this package adds no native UI components.
		return Collections.emptyList();
	}
}
