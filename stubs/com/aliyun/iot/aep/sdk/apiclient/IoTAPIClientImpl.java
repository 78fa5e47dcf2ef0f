// Stand-in for the Alibaba IoT platform SDK (API client). There is no device cloud here: every
// request (path, API version, params) is recorded and handed to the handler that the run or test
// sets; with no handler the call fails. Answers arrive on a worker thread, as from the SDK.
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IoTAPIClientImpl implements IoTAPIClient {

    /** Answers a request as the cloud would; may throw to fail the call. */
    public interface RequestHandler {
        IoTResponse handle(IoTRequest request) throws Exception;
    }

    private static final IoTAPIClientImpl INSTANCE = new IoTAPIClientImpl();

    private static volatile RequestHandler handler;
    private static final List<IoTRequest> requests = new ArrayList<>();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "IoTAPIClient");
        t.setDaemon(true);
        return t;
    });

    public static IoTAPIClientImpl getInstance() {
        return INSTANCE;
    }

    public static void setRequestHandler(RequestHandler requestHandler) {
        handler = requestHandler;
    }

    /** The requests sent so far, oldest first. */
    public static List<IoTRequest> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** A response with the given code, data (JSON value or text) and message. */
    public static IoTResponse response(final int code, final Object data, final String message) {
        return new IoTResponse() {
            public String getId() { return null; }
            public int getCode() { return code; }
            public String getMessage() { return message; }
            public String getLocalizedMsg() { return message; }
            public Object getData() { return data; }
            public byte[] getRawData() {
                return data == null ? new byte[0] : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
            }
        };
    }

    @Override
    public void send(final IoTRequest request, final IoTCallback callback) {
        if (request == null || callback == null) {
            throw new IllegalArgumentException("request and callback are required");
        }
        synchronized (requests) {
            requests.add(request);
        }
        final RequestHandler h = handler;
        worker.execute(() -> {
            IoTResponse response;
            try {
                if (h == null) {
                    throw new IOException("no cloud: no request handler set for " + request.getPath());
                }
                response = h.handle(request);
                if (response == null) {
                    throw new IOException("no answer for " + request.getPath());
                }
            } catch (Exception e) {
                callback.onFailure(request, e);
                return;
            }
            callback.onResponse(request, response);
        });
    }
}
