/*
 * Registers twelve native modules for local features with React Native, each constructed with the
 * application context. It supplies no view managers. Each call to createNativeModules builds new
 * instances, and the list keeps the order in which they are added.
 */
package rn.local;

import com.veldevan.rn.core.localkit.module.ILAppLifecycleModule;
import com.veldevan.rn.core.localkit.module.ILAudioUtilsModule;
import com.veldevan.rn.core.localkit.module.ILDownloadFileModule;
import com.veldevan.rn.core.localkit.module.ILFfmpegModule;
import com.veldevan.rn.core.localkit.module.ILFileModule;
import com.veldevan.rn.core.localkit.module.ILGotoPageModule;
import com.veldevan.rn.core.localkit.module.ILHostModule;
import com.veldevan.rn.core.localkit.module.ILLogUtilModule;
import com.veldevan.rn.core.localkit.module.ILPackageModule;
import com.veldevan.rn.core.localkit.module.ILPermissionManagerModule;
import com.veldevan.rn.core.localkit.module.ILStorageModule;
import com.veldevan.rn.core.localkit.module.ILVideoUtilsModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class LocalReactPackage implements ReactPackage {
	@Nonnull
	@Override
	public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
		// All twelve modules are added in a fixed order. Adding or removing a module changes only
		// this list, because createViewManagers is independent of it.
		List<NativeModule> modules = new ArrayList<>();
		modules.add(new ILFileModule(reactContext));
		modules.add(new ILPermissionManagerModule(reactContext));
		modules.add(new ILLogUtilModule(reactContext));
		modules.add(new ILDownloadFileModule(reactContext));
		modules.add(new ILGotoPageModule(reactContext));
		modules.add(new ILVideoUtilsModule(reactContext));
		modules.add(new ILAppLifecycleModule(reactContext));
		modules.add(new ILStorageModule(reactContext));
		modules.add(new ILPackageModule(reactContext));
		modules.add(new ILHostModule(reactContext));
		modules.add(new ILFfmpegModule(reactContext));
		modules.add(new ILAudioUtilsModule(reactContext));
		return modules;
	}

	@Nonnull
	@Override
	public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
		// Returns an immutable empty list, so this package adds no native UI components.
		return Collections.emptyList();
	}
}
