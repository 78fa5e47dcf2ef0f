package com.veldevan.imihome.activity.link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 7: the home tab's add button opens the model list, searchable by name and by pinyin initial. */
@RunWith(RobolectricTestRunner.class)
public class ChooseModelTest {

    @Test
    public void modelListIsSearchedByNameAndPinyin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        TheProgram.answer("api/app/product/v2", "{\"Cameras\":["
                + "{\"name\":\"小方摄像机\",\"productKey\":\"pk-a\",\"groupingId\":1,\"categoryId\":1},"
                + "{\"name\":\"Door bell\",\"productKey\":\"pk-b\",\"groupingId\":1,\"categoryId\":1}]}");
        ImiHomeMainActivity main = TheProgram.startWithDevices("[]");
        View add = main.findViewById(com.veldevan.imihomemodule.R.id.add_device_btn_default);
        TheProgram.waitUntil(() -> ((View) add.getParent()).getVisibility() == View.VISIBLE);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts are passed over
        }
        add.performClick();
        TheProgram.idle();
        TheProgram.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        AlAddDeviceActivity models = TheProgram.open(main, AlAddDeviceActivity.class);

        RecyclerView found = models.findViewById(R.id.device_search_list);
        EditText search = models.findViewById(R.id.et_title_bar_title);
        TheProgram.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
        search.setText("door");
        TheProgram.idle();
        assertEquals(List.of("Door bell"), names(found));
        // the pinyin initial of the Chinese name
        search.setText("x");
        TheProgram.idle();
        assertEquals(List.of("小方摄像机"), names(found));
    }

    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.about_text)).getText().toString().replace("\n", ""));
        }
        return names;
    }
}
