// Stand-in for the Alibaba IoT platform SDK (framework bundle): how a routed page is opened.
package com.aliyun.iot.aep.sdk.framework.bundle;

public class PageConfigure {

    public static class NavigationConfigure {
        public String navigationIntentUrl;
        public String navigationIntentAction;
        public String navigationIntentCategory;
    }
}
