/*
 * Collects the requests that Request.enqueue hands over in an unbounded ArrayDeque, which rejects
 * null elements.
 */
package alvenor;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Holds the requests for one device in the order they were enqueued.
 */
public class BleManager {
    private final Queue<Request> requests = new ArrayDeque<>();

    void enqueue(@NonNull final Request request) {
        requests.add(request);
    }
}
