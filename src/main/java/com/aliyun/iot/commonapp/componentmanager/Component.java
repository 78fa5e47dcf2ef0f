/*
 * Holds the page request type that ComponentManager builds for each routed url and passes, with a
 * Context, to a component's page method.
 */
package com.aliyun.iot.commonapp.componentmanager;

import android.os.Bundle;

/**
 * Types a component's page methods receive.
 */
public class Component {

    /**
     * One routed page request: its extras and, when a result is wanted, the request code.
     */
    public static class PageRequest {
        /**
         * Never null when built by ComponentManager, which substitutes an empty Bundle.
         */
        private final Bundle bundle;
        private final boolean needForResult;
        /**
         * Meaningful only when needForResult is true; otherwise it is whatever the router passed.
         */
        private final int requestCode;

        public PageRequest(Bundle bundle, boolean needForResult, int requestCode) {
            this.bundle = bundle;
            this.needForResult = needForResult;
            this.requestCode = requestCode;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public boolean isNeedForResult() {
            return needForResult;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }
}
