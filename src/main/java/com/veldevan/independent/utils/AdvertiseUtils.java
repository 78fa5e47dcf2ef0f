/*
 * Asks the maker's server for the ads of one topic and returns them as AdvertiseInfo objects
 * through the callback. The request is a POST with the topic in a one-element array. The answer's
 * top-level object is searched for an array under that topic's name. An empty body or a missing
 * key gives an empty list. Network errors and unparsable bodies are reported as failures.
 */
package com.veldevan.independent.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one place in the app (a topic such as "launch_advert" or "home_banner") from the
 * maker's server. The answer's result holds a list per topic; a topic it does not name has no
 * ads.
 */
public class AdvertiseUtils {

    private static final String URL_ADVERTISE_IMAGE = "/api/app/advertise/v2/image";

    private static final AdvertiseUtils INSTANCE = new AdvertiseUtils();

    public static AdvertiseUtils getInstance() {
        return INSTANCE;
    }

    private AdvertiseUtils() {
    }

    public void getAdvertise(final String topic, final ImiCallback<List<AdvertiseInfo>> callback) {
        JSONObject body = new JSONObject();
        JSONArray topics = new JSONArray();
        topics.add(topic);
        // The body is {"topic": [topic]}, so the server sees a list even for one topic.
        body.put("topic", topics);
        ILNetItem item = new ILNetItem.Builder().apiUrl(URL_ADVERTISE_IMAGE).params(body.toJSONString()).method(ILHTTPMethod.POST).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Network failures keep the exception's own code and message.
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                List<AdvertiseInfo> list = new ArrayList<>();
                // An empty response is not an error: it gives success with an empty list.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject result;
                    try {
                        result = JSON.parseObject(response);
                    } catch (RuntimeException e) {
                        // A body that does not parse is reported with the local code -10000, and
                        // onSuccess is not called.
                        callback.onFailed(-10000, "advertise parse exception.");
                        return;
                    }
                    // A null parse result or a missing topic key leaves the list empty.
                    JSONArray array = result == null ? null : result.getJSONArray(topic);
                    if (array != null) {
                        // Each element is converted to AdvertiseInfo by fastjson's field mapping.
                        list.addAll(array.toJavaList(AdvertiseInfo.class));
                    }
                }
                callback.onSuccess(list);
            }
        });
    }
}
