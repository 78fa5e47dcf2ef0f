package com.veldevan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.webkit.WebView;


import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;
import com.melvenex.cameralib.cloudbuy.CloudByJsMapping;
import com.veldevan.base.browser.BaseBrowserActivity;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.http.URlConstants;
import com.veldevan.imihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud purchase from the start: the main page's cloud tab lists the account's camera
 * with its plan state; its row opens the camera's purchase page, which tells its
 * script the camera and the account's token; the Alipay purchase that the script asks for runs
 * to the billing stand-in, whose unpaid answer is handed back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPurchaseTest {

    @Test
    public void purchasePageAlipayAnswersUnpaid() {
        // the cloud's plan states: the camera has no plan yet
        TheProgram.answer("api/app/storage/states", "{\"iot-1\":{\"deviceId\":\"iot-1\",\"state\":0,\"able\":false}}");
        ImiHomeMainActivity main = TheProgram.startWithDevices("[{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Door\","
                + "\"productName\":\"Camera\",\"status\":1,\"owned\":1}]");

        // the main page's cloud tab lists the camera; its row opens the camera's plan page
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(1).performClick();
        RecyclerView list = main.findViewById(R.id.cloud_device_list);
        TheProgram.waitUntil("the cloud tab's row of the Door camera", () -> row(list, "Door") != null);
        // the tab's first load already asks the cloud for the plan state of the account's camera
        String asked = TheProgram.request("api/app/storage/states").getBody().readUtf8();
        assertTrue(asked, asked.contains("\"deviceIds\":[\"iot-1\"]"));
        row(list, "Door").performClick();

        CloudBuyBrowserActivity page = TheProgram.open(main, CloudBuyBrowserActivity.class);
        WebView web = find(page.getWindow().getDecorView());
        assertEquals(URlConstants.CLOUD_BUY_MAIN_PAGE, shadowOf(web).getLastLoadedUrl());
        CloudByJsMapping script = (CloudByJsMapping) shadowOf(web).getJavascriptInterface(BaseBrowserActivity.DEFAULT_INTERFACE_NAME);
        // the page's script asks who buys for which camera
        script.getTokenInfo();
        TheProgram.waitUntil("the token info handed to the page's script", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:getTokenInfo"));
        String info = shadowOf(web).getLastLoadedUrl();
        assertTrue(info, info.contains("\\\"did\\\":\\\"iot-1\\\"") && info.contains("\\\"name\\\":\\\"Door\\\"") && info.contains("\\\"imiToken\\\":\\\"t-1\\\""));

        script.toPayAlipay("{\"paramsUrl\":\"order=1&total=9.9\"}");
        TheProgram.waitUntil("the payment's answer handed to the page's script", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:toPayAlipay"));

        assertEquals("javascript:toPayAlipay(\"{\\\"momo\\\":\\\"unpaid\\\",\\\"result\\\":\\\"\\\",\\\"resultStatus\\\":6001}\")", shadowOf(web).getLastLoadedUrl());
    }

    /** The cloud tab's row of the device called name, laid out as on a screen. */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.settings_item_title);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i).findViewById(R.id.list_device_cloud);
            }
        }
        return null;
    }

    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
