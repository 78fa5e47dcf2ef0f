/*
 * Collects byte arrays of any size in arrival order and returns them as fixed-size blocks,
 * splitting a chunk across two takes when needed. A running byte total is kept in step with the
 * stored chunks. Every method locks the chunk list, so one thread can put while another takes.
 */
package com.xiaomi.audioprocess;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class ByteDataBuffer {
    /**
     * Chunks are stored by reference, so a caller must not change an array after passing it to
     * put.
     */
    final LinkedList<byte[]> chunks = new LinkedList<>();
    /**
     * Volatile so it can be read without the lock; after each method it equals the sum of the
     * stored chunk lengths.
     */
    public volatile long totalLen = 0;

    public void clear() {
        synchronized (chunks) {
            chunks.clear();
            totalLen = 0;
        }
    }

    public void put(byte[] data) {
        synchronized (chunks) {
            chunks.add(data);
            totalLen += data.length;
        }
    }

    public boolean take(ByteBuffer data) {
        // Clearing first makes remaining equal the buffer's capacity, which is the number of bytes
        // this take must supply.
        data.clear();

        synchronized (chunks) {
            if (chunks.size() == 0) {
                return false;
            }

            // Counts the leading chunks that cover the request; if they fall short, this returns
            // false and leaves every chunk in place.
            int i = 0;
            int sumLen = 0;
            for (; i < chunks.size(); i++) {
                sumLen += chunks.get(i).length;
                if (sumLen >= data.remaining()) break;
            }
            if (sumLen < data.remaining()) {
                return false;
            }

            for (; i > 0; i--) {
                byte[] buf = chunks.remove(0);
                data.put(buf);
                totalLen -= buf.length;
            }

            int bufRemain = data.remaining();
            // The last chunk needed is cut at the space still left, and its tail goes back to the
            // front so byte order is kept.
            byte[] buf = chunks.remove(0);
            data.put(buf, 0, bufRemain);
            totalLen -= bufRemain;

            if (buf.length > bufRemain) {
                byte[] tBuf = new byte[buf.length - bufRemain];
                System.arraycopy(buf, bufRemain, tBuf, 0, tBuf.length);
                chunks.add(0, tBuf);
            }
        }

        // Rewound so the caller reads the block from position 0.
        data.rewind();
        return true;
    }

    public boolean take(byte[] data) {
        synchronized (chunks) {
            if (chunks.size() == 0) {
                return false;
            }

            // Example: with chunks of 320 and 320 bytes and a 480-byte request, the loop stops at
            // i = 1 with a sum of 640. The first chunk is copied whole, 160 bytes of the second
            // fill the rest, and its 160-byte tail is put back.
            int i = 0;
            int sumLen = 0;
            for (; i < chunks.size(); i++) {
                sumLen += chunks.get(i).length;
                if (sumLen >= data.length) {
                    break;
                }
            }
            if (sumLen < data.length) {
                return false;
            }

            int offset = 0;
            for (; i > 0; i--) {
                byte[] buf = chunks.remove(0);
                System.arraycopy(buf, 0, data, offset, buf.length);
                offset += buf.length;
            }

            int bufRemain = data.length - offset;
            byte[] buf = chunks.remove(0);
            if (buf.length > bufRemain) {
                System.arraycopy(buf, 0, data, offset, bufRemain);
                byte[] tBuf = new byte[buf.length - bufRemain];
                System.arraycopy(buf, bufRemain, tBuf, 0, tBuf.length);
                chunks.add(0, tBuf);
            } else {
                System.arraycopy(buf, 0, data, offset, bufRemain);
            }
            // Exactly data.length bytes left the list, whole chunks and the cut part together.
            totalLen -= data.length;
            return true;
        }
    }

    /**
     * Returns null when empty; a single chunk is returned as is, without copying. Both
     * paths reset totalLen to zero.
     */
    public byte[] takeAll() {
        synchronized (chunks) {
            if (chunks.size() == 0) {
                return null;
            }

            if (chunks.size() == 1) {
                totalLen = 0;
                return chunks.remove(0);
            } else {
                // Several chunks are joined in order into one new array, then the list is emptied.
                int allLen = 0;
                for (int i = 0; i < chunks.size(); i++) {
                    allLen += chunks.get(i).length;
                }

                byte[] buf = new byte[allLen];
                int offset = 0;
                for (int i = 0; i < chunks.size(); i++) {
                    System.arraycopy(chunks.get(i), 0, buf, offset, chunks.get(i).length);
                    offset += chunks.get(i).length;
                }

                chunks.clear();
                totalLen = 0;
                return buf;
            }
        }
    }
}
