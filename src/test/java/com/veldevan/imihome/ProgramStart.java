/*
 * Replays the app's start the way the system would. It resolves the launcher activity from the
 * manifest and builds it, then on each round lets the main looper run, answers dialogs and
 * permission prompts, and opens whichever activity was started next. When no further start comes
 * or MAX_SCREENS rounds have passed, the activity last reached is printed and drawn into
 * target/start.png with native graphics. answer and allowPermissions are also used by other tests
 * to get through the first-launch consent.
 */
package com.veldevan.imihome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.xiaomi.common.R;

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
    /**
     * This bounds both the activity-following loop in start and the rounds of answer, so a chain
     * of dialogs or starts that never ends still stops.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers as the process starts; Robolectric on first use.
        Robolectric.setupContentProvider(com.veldevan.comm.provider.ApplicationContextProvider.class);
        System.out.println("application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, PackageManager.MATCH_ALL);
        // If the manifest has no launcher activity, the test only prints and returns, so it passes
        // without a screenshot.
        if (launcher == null) {
            System.out.println("on screen: nothing (the manifest names no launcher activity yet)");
            return;
        }
        Activity shown = open(launcher.activityInfo, launch);
        java.util.List<Activity> opened = new java.util.ArrayList<>();
        opened.add(shown);
        for (int i = 0; i < MAX_SCREENS; i++) {
            // idleFor moves the paused clock 5 seconds ahead, so work the activity posted with a
            // delay also runs before its dialogs and starts are looked at.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            answer(shown);
            // A prompt may be pending on any activity opened so far, not only on the one shown.
            // The while loop lets one allowed prompt lead to another.
            for (Activity earlier : opened) {
                while (allowPermissions(earlier)) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // Starts made from the application context are looked for first, then those of the
            // shown activity.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(shown).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            ActivityInfo info = next.resolveActivityInfo(app.getPackageManager(), 0);
            // A permission request resolves to no activity here and was already answered by
            // allowPermissions, so it is skipped instead of ending the walk. It still uses up one
            // of the MAX_SCREENS rounds.
            if (info == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                continue;
            }
            if (info == null) {
                System.out.println("started, but not in the manifest: " + next);
                break;
            }
            shown = open(info, next);
            opened.add(shown);
        }
        System.out.println("on screen: " + shown.getClass().getName());
        // The saved picture is of the decor view, so it includes everything the last activity's
        // window draws.
        save(shown.getWindow().getDecorView(), new File("target/start.png"));
    }

    /**
     * What a person does on first launch: presses each dialog's positive button (privacy consent,
     * the location ask) and allows the system's permission prompt.
     */
    public static void answer(Activity activity) {
        // Each round either clicks one dialog's positive button or allows one prompt, and the
        // method returns when neither is left. For example, a consent dialog, then a location
        // dialog, then the system prompt take three rounds, and the fourth round returns.
        for (int i = 0; i < MAX_SCREENS; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView ok = dialog == null ? null : dialog.findViewById(R.id.alarm_dialog_open);
            // getLatestDialog keeps returning a dialog after it is dismissed, so without isShowing
            // a dialog already answered would be clicked again.
            if (ok != null && dialog.isShowing()) {
                TextView title = dialog.findViewById(R.id.imi_dialog_title);
                System.out.println("dialog: " + title.getText() + " -> " + ok.getText());
                ok.performClick();
            } else if (!allowPermissions(activity)) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Allows the system's permission prompt that activity opened, answering the fragment that asked. */
    static boolean allowPermissions(Activity activity) {
        // The pending start is only peeked first, so a start for result that is not a permission
        // request stays queued for other code.
        ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        if (asked == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) {
            return false;
        }
        // Only now is the request taken off the queue, so the same prompt is not answered twice.
        shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        System.out.println("permission prompt: " + String.join(", ", names) + " -> allow");
        shadowOf(activity.getApplication()).grantPermissions(names);
        // The platform fragment tagged with the activity's class name is taken to be the one that
        // asked. If there is no such fragment, the activity itself is answered.
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(activity.getClass().getName());
        if (fragment != null) {
            // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
            // name.
            fragment.onRequestPermissionsResult(asked.requestCode, names, new int[names.length]);
        } else {
            activity.onRequestPermissionsResult(asked.requestCode, names, new int[names.length]);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(ActivityInfo info, Intent intent) throws ClassNotFoundException {
        System.out.println("opening: " + info.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        // setup drives the activity through create, start, post-create, resume and visible, as a
        // launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(View view, File file) throws Exception {
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gives a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs creates target/ when it is missing. Its result is not checked, so a failure shows
        // up as an exception from the stream.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
