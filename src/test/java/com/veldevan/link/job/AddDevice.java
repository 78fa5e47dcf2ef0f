package com.veldevan.link.job;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.commonapp.base.router.app.AppRouterKey;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test support for the add-device jobs: the program signed in, the add-device page of its main
 * page, the model list the maker's API answers (one model), and that model chosen.
 */
final class AddDevice {
    private AddDevice() {
    }

    /** Starts signed in and chooses the one model the cloud lists (its JSON fields given); returns the page. */
    static AlAddDeviceActivity chooseModel(String model) {
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE");
        // the phone is on the home Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TheProgram.answer("api/app/product/v2", "{\"Cameras\":[{\"groupingId\":1,\"categoryId\":2," + model + "}]}");
        // what the main page's add-device button does once the location permission is granted
        AppRouterKey.toAlAddDevice(main);
        AlAddDeviceActivity add = TheProgram.open(main, AlAddDeviceActivity.class);
        RecyclerView grid = add.findViewById(R.id.camera_gridView);
        TheProgram.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).performClick();
        TheProgram.idle();
        return add;
    }
}
