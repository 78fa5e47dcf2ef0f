package com.veldevan.imihome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start as Android does it: the manifest's application is created, then its launcher
 * activity, and each activity that the one on screen starts in turn. Prints what is on screen and
 * saves it as target/start.png. Run by name: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, PackageManager.MATCH_ALL);
        if (launcher == null) {
            System.out.println("on screen: nothing (the manifest names no launcher activity yet)");
            return;
        }
        Activity shown = open(launcher.activityInfo, launch);
        for (int i = 0; i < MAX_SCREENS; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(shown).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            ActivityInfo info = next.resolveActivityInfo(app.getPackageManager(), 0);
            if (info == null) {
                System.out.println("started, but not in the manifest: " + next.getComponent());
                break;
            }
            shown = open(info, next);
        }
        System.out.println("on screen: " + shown.getClass().getName());
        save(shown.getWindow().getDecorView(), new File("target/start.png"));
    }

    @SuppressWarnings("unchecked")
    private static Activity open(ActivityInfo info, Intent intent) throws ClassNotFoundException {
        System.out.println("opening: " + info.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
