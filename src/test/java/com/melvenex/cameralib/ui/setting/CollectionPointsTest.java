/*
 * Opens AddCollectionPointActivity directly on a test camera after the program's start. The
 * maker's HTTP API is answered through TheProgram.answer and the device cloud through an
 * IoTAPIClientImpl handler. The first test checks that the list request carries the camera's id,
 * that the grid has the add cell at position 0 followed by the two points, and what the add cell
 * starts. The second test first loads the camera's cruise points into CameraManagerSDK, then
 * checks that a delete the device cloud refuses still leaves the other point deletable with the
 * right remainder.
 */
package com.melvenex.cameralib.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.TheProgram;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import okhttp3.mockwebserver.RecordedRequest;

/**
 * The rules of the collection points page (the camera settings that list it are opened by nothing
 * in the program): after the program's start, the page lists the points the maker's API holds for
 * the camera after its "add" cell, and adding one asks where the camera points now.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionPointsTest {

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
        CameraManagerSDK.destroy();
    }

    @Test
    public void pointsOfTheCameraAreListedAfterTheAddCell() {
        TheProgram.start();
        // Every device-cloud call gets an empty success here; only the HTTP list answer matters to
        // this test.
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, "{}", null));
        TheProgram.answer("collect/query_page_list", "{\"current\":1,\"total\":2,"
                + "\"records\":[{\"id\":7,\"serialNum\":1,\"url\":\"http://127.0.0.1/p1.jpg\"},"
                + "{\"id\":8,\"serialNum\":2,\"url\":\"http://127.0.0.1/p2.jpg\"}]}");
        DeviceInfo camera = new DeviceInfo();
        camera.setDeviceId("ptz-cam");
        camera.setModel("a1TestCamera");
        camera.setShare(false);

        ActivityController<AddCollectionPointActivity> controller = Robolectric.buildActivity(AddCollectionPointActivity.class);
        // attach must come before setup, because the page reads its camera while it is being
        // created.
        controller.get().attach(camera);
        AddCollectionPointActivity page = controller.setup().get();
        RecordedRequest asked = TheProgram.request("api/app_device/collect/query_page_list");
        assertTrue(asked.getBody().readUtf8().contains("ptz-cam"));
        RecyclerView grid = page.findViewById(R.id.list_view);
        // Three items: the two records from the list answer plus the add cell.
        TheProgram.waitUntil("the grid's two collection points and its add cell", () -> grid.getAdapter().getItemCount() == 3);
        assertEquals(3, grid.getAdapter().getItemCount());

        // the "add" cell asks where the camera points now
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent choose = shadowOf((Activity) page).getNextStartedActivity();
        assertEquals(ChooseCollectionPointsActivity.class.getName(), choose.getComponent().getClassName());
        // With the points numbered 1 and 2 already listed, the choosing page receives 2 as its
        // serial number.
        assertEquals(2, choose.getIntExtra(ChooseCollectionPointsActivity.KEY_SERIAL_NUM, -1));
    }

    @Test
    public void aRefusedDeleteLeavesTheOtherPointsToDelete() {
        TheProgram.start();
        // the camera holds two cruise points and refuses every change to them
        IoTAPIClientImpl.setRequestHandler(request -> {
            if ("/thing/properties/get".equals(request.getPath())) {
                return IoTAPIClientImpl.response(200, "{\"CruisePoint\":{\"value\":[\"1\",\"2\"]}}", null);
            }
            if ("/thing/properties/set".equals(request.getPath())) {
                return IoTAPIClientImpl.response(500, null, "device offline");
            }
            return IoTAPIClientImpl.response(200, "{}", null);
        });
        TheProgram.answer("collect/query_page_list", "{\"current\":1,\"total\":2,"
                + "\"records\":[{\"id\":7,\"serialNum\":1,\"url\":\"http://127.0.0.1/p1.jpg\"},"
                + "{\"id\":8,\"serialNum\":2,\"url\":\"http://127.0.0.1/p2.jpg\"}]}");
        DeviceInfo camera = new DeviceInfo();
        camera.setDeviceId("ptz-cam");
        camera.setModel("a1TestCamera");
        camera.setShare(false);
        // the camera's properties as the live page reads them before settings open
        CameraManagerSDK.getCameraDeviceProperties(camera).updatePropertyCloud(null);
        TheProgram.waitUntil("the camera's cruise points", () ->
                CameraManagerSDK.getCameraDeviceProperties(camera).getProperty(CameraPropertiesMethod.CRUISE_POINT) != null);

        ActivityController<AddCollectionPointActivity> controller = Robolectric.buildActivity(AddCollectionPointActivity.class);
        controller.get().attach(camera);
        AddCollectionPointActivity page = controller.setup().get();
        RecyclerView grid = page.findViewById(R.id.list_view);
        TheProgram.waitUntil("the grid's two collection points and its add cell", () -> grid.getAdapter().getItemCount() == 3);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);

        // Clearing the request record here means the count below sees only the two delete
        // requests.
        IoTAPIClientImpl.clearRequests();
        // Position 1 is the first point, because position 0 is the add cell; the device cloud
        // refuses this delete with 500.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.collection_delete).performClick();
        String failed = page.getString(R.string.delete_failed);
        TheProgram.waitUntil("the toast saying the delete failed", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().toString().startsWith(failed));

        // the second point can still be deleted: the camera is asked to keep only the first
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.collection_delete).performClick();
        TheProgram.waitUntil("the second delete's request", () -> IoTAPIClientImpl.getRequests().stream()
                .filter(r -> "/thing/properties/set".equals(r.getPath())).count() == 2);
        // The refused first delete left point 1 in place and point 2 is the one removed, so the
        // request must ask for ["1"]. This request is refused too, but only its contents are
        // checked.
        IoTRequest second = TheProgram.lastDeviceCloudRequest("/thing/properties/set");
        assertNotNull(second);
        assertEquals("{\"CruisePoint\":[\"1\"]}", JSON.toJSONString(second.getParams().get("items")));
    }
}
