/*
 * Builds a blue TextView labelled Reload and shows it as a floating window on the application
 * context. The reloadShown flag blocks a second window until hideReloadButton clears the flag and
 * destroys the window.
 */
package rn.devreload;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.veldevan.windows.floatwindow.FloatWindow;

public class FloatReloadButton {
    public static boolean reloadShown = false;

    public static void showReloadButton(Activity activity, View.OnClickListener onClickListener) {
        // Because the flag is static, a repeat call is ignored while the button is shown, even
        // when it comes from another activity.
        if (reloadShown) return;
        TextView view = new TextView(activity);
        view.setBackgroundColor(Color.BLUE);
        view.setText("Reload");
        view.setPadding(30, 30, 30, 30);
        view.setOnClickListener(onClickListener);
        FloatWindow.with(activity.getApplicationContext())
                .setView(view)
                .setX(100)
                .setY(1, 0.3f)
                .setDesktopShow(true)        // 桌面显示
                .build();
        reloadShown = true;
    }

    public static void hideReloadButton() {
        reloadShown = false;
        FloatWindow.destroy();
    }
}
