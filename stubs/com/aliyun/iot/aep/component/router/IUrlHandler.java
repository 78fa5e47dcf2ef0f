// Stand-in for the Alibaba IoT platform SDK (router): opens the page of a url.
package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

public interface IUrlHandler {

    void onUrlHandle(Context context, String url, Bundle bundle, boolean startForResult, int reqCode);
}
