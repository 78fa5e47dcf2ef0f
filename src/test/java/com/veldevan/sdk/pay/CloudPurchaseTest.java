package com.veldevan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;


import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;
import com.melvenex.cameralib.cloudbuy.CloudByJsMapping;
import com.veldevan.base.browser.BaseBrowserActivity;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.http.URlConstants;
import com.veldevan.rn.ILRnKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 27's purchase step from the start: the purchase page of the account's camera opens by its
 * route ("link://app/pages/toCloudBuyActivity", as the device page asks for it) and tells its
 * script the camera and the account's token; the Alipay purchase that the script asks for runs
 * to the billing stand-in, whose unpaid answer is handed back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPurchaseTest {

    @Test
    public void purchasePageAlipayAnswersUnpaid() {
        ImiHomeMainActivity main = TheProgram.startWithDevices("[{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Door\","
                + "\"productName\":\"Camera\",\"status\":1,\"owned\":1}]");

        // the device page's plugin asks for the purchase page of its camera (the cloud tab's row
        // cannot be clicked yet: imi_item_cloud_device has no list_device_cloud)
        ILRnKit.getRnModuleRouter().starCloudBuyPage(main, "iot-1");

        CloudBuyBrowserActivity page = TheProgram.open(main, CloudBuyBrowserActivity.class);
        WebView web = find(page.getWindow().getDecorView());
        assertEquals(URlConstants.CLOUD_BUY_MAIN_PAGE, shadowOf(web).getLastLoadedUrl());
        CloudByJsMapping script = (CloudByJsMapping) shadowOf(web).getJavascriptInterface(BaseBrowserActivity.DEFAULT_INTERFACE_NAME);
        // the page's script asks who buys for which camera
        script.getTokenInfo();
        TheProgram.waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:getTokenInfo"));
        String info = shadowOf(web).getLastLoadedUrl();
        assertTrue(info, info.contains("\"did\":\"iot-1\"") && info.contains("\"name\":\"Door\"") && info.contains("\"imiToken\":\"t-1\""));

        script.toPayAlipay("{\"paramsUrl\":\"order=1&total=9.9\"}");
        TheProgram.waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:toPayAlipay"));

        assertEquals("javascript:toPayAlipay('{\"momo\":\"unpaid\",\"result\":\"\",\"resultStatus\":6001}')", shadowOf(web).getLastLoadedUrl());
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
