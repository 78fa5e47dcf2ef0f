/*
 * Fixed storage locations for bundle and patch files, all built from one bundle folder inside the
 * app's external Downloads files directory.
 */
package app.rn.bundle;

import android.os.Environment;

import com.veldevan.common.application.BaseApp;

import java.io.File;

public interface BundlePaths {
    String ROOT_DIR = BaseApp.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "bundle";
    /**
     * FUTURE_DIR repeats the root layout, so PATCH_BUNDLE_FILE and BUNDLE_PATCH_FILE share the
     * relative path bundle/bundle.pat under different parents.
     */
    String FUTURE_DIR = ROOT_DIR + "/future";
    String PATCH_BUNDLE_FILE = FUTURE_DIR + "/bundle/bundle.pat";
    String BUNDLE_PATCH_FILE = ROOT_DIR + "/bundle/bundle.pat";
    /**
     * Unlike the other entries this is a relative path, not one under ROOT_DIR.
     */
    String BUNDLE_ASSET_PATH = "Android/index.android.bundle";
    String PATCH_IMAGES_FILE_NAME = "patch_imgs.txt";
    String PATCH_IMAGES_FILE = ROOT_DIR + "/bundle/" + PATCH_IMAGES_FILE_NAME;
    String PATCH_DIR = ROOT_DIR + "/patch";
    String ASSETS_PATCH_FILE = PATCH_DIR + "/assets.pat";
    String SDCARD_PATCH_FILE = PATCH_DIR + "/bundle.pat";
}
