/*
 * Feeds the same two camera devices to the camera endpoint and, with a lamp added, to the home
 * list. It then checks the camera entrance's count and the rows of the camera list it opens.
 */
package com.veldevan.imihomemodule;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The home tab's camera entrance counts the live cameras and opens the camera list. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    /**
     * Gate is online with status 1 and Yard offline with status 3; the string's only ] is its last
     * character, which the start call below relies on.
     */
    private static final String CAMERAS = "["
            + "{\"iotId\":\"cam-1\",\"productKey\":\"pk-c\",\"nickName\":\"Gate\",\"status\":1,\"owned\":1,\"isAli\":true,\"categoryKey\":\"camera\",\"plug\":\"live\"},"
            + "{\"iotId\":\"cam-2\",\"productKey\":\"pk-c\",\"nickName\":\"Yard\",\"status\":3,\"owned\":1,\"categoryKey\":\"camera\",\"plug\":\"live\"}]";

    @Test
    public void cameraEntranceOpensTheListOfCameras() {
        TheProgram.answer("api/app/home/camera", CAMERAS);
        // Replacing that ] with a comma and appending the lamp gives a three-device array, e.g.
        // [a,b] becomes [a,b,lamp].
        ImiHomeMainActivity main = TheProgram.startWithDevices(CAMERAS.replace("]", ",")
                + "{\"iotId\":\"iot-9\",\"productKey\":\"pk-9\",\"nickName\":\"Lamp\",\"status\":1,\"owned\":1}]");

        RecyclerView home = main.findViewById(R.id.device_list);
        TextView entrance = home.getChildAt(0).findViewById(R.id.tv_camera_count);
        // The count is 2 with the lamp left out, and it is written in full-width parentheses.
        assertTrue(entrance.getText().toString(), entrance.getText().toString().endsWith("（2）"));
        home.getChildAt(0).performClick();
        CameraListActivity cameras = TheProgram.open(main, CameraListActivity.class);

        RecyclerView list = cameras.findViewById(R.id.recycler_view);
        TheProgram.waitUntil("the camera list to show the two cameras", () -> names(list).size() == 2);
        List<String> names = names(list);
        assertTrue(names.toString(), names.contains("Gate"));
        // an offline camera says so after its name
        assertTrue(names.toString(), names.contains("Yard\t" + cameras.getString(R.string.device_offline)));
        TheProgram.request("api/app/home/camera");
    }

    /**
     * Lays the list out 6000 px tall so every row exists; rows without a device name view are
     * skipped.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_device_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
