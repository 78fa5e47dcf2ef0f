/*
 * Builds frames with DataStack.getHeadBytes and feeds them to DataStack.parser cut into pieces,
 * packed two to a chunk, wrapped in stray bytes and after a header-less chunk. Each complete frame
 * must reach the callback exactly once. The parser keeps partial bytes between calls, so one
 * call's leftovers join the next. The payload handed to the callback is the entire frame, header
 * and trailing byte included, not only the data.
 */
package com.veldevan.link.telvelia.datapackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevan.link.telvelia.model.WDReqMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The BLE frame: header, length, CRC; reassembly of frames cut across notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStackTest {

    private static byte[] slice(byte[] b, int from, int to) {
        return Arrays.copyOfRange(b, from, to);
    }

    @Test
    public void frameCutIntoPiecesIsDeliveredWhole() {
        byte[] payload = "0123456789abcdefghij".getBytes();
        byte[] frame = DataStack.getHeadBytes(DataStack.PACT_ID, (byte) 12, (byte) 6, payload);
        // Seven header bytes come before the data and one byte after it, so 20 data bytes make a
        // 28-byte frame.
        assertEquals(7 + payload.length + 1, frame.length);
        // Bytes 5 and 6 hold the data length, high byte first: 0x00 and 0x14 read back as 20.
        assertEquals(payload.length, ((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF));
        assertTrue(DataStack.isCommonAck(frame, (byte) 12, (byte) 6));
        assertFalse(DataStack.isCommonAck(frame, (byte) 12, (byte) 7));

        List<byte[]> got = new ArrayList<>();
        // Cut at 9 and 20, the first two pieces hold 20 of the 28 bytes, so nothing may be
        // delivered until the last 8 arrive.
        DataStack.parser(slice(frame, 0, 9), m -> got.add(m.payload));
        DataStack.parser(slice(frame, 9, 20), m -> got.add(m.payload));
        assertTrue(got.isEmpty());
        DataStack.parser(slice(frame, 20, frame.length), m -> got.add(m.payload));
        assertEquals(1, got.size());
        assertArrayEquals(frame, got.get(0));
    }

    @Test
    public void twoFramesInOneChunkAreBothDelivered() {
        byte[] a = DataStack.getHeadBytes(DataStack.PACT_ID, (byte) 12, (byte) 1, new byte[]{0, 1, 2});
        byte[] b = DataStack.getHeadBytes(DataStack.PACT_ID, (byte) 12, (byte) 13, new byte[]{0});
        // Frame a is 7 + 3 + 1 = 11 bytes and b is 7 + 1 + 1 = 9; one 20-byte chunk must yield
        // both, in order.
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        List<WDReqMessage> got = new ArrayList<>();
        DataStack.parser(both, got::add);
        assertEquals(2, got.size());
        assertArrayEquals(a, got.get(0).payload);
        assertArrayEquals(b, got.get(1).payload);
    }

    @Test
    public void bytesAroundAFrameAreDroppedAndTheNextFrameStillArrives() {
        byte[] a = DataStack.getHeadBytes(DataStack.PACT_ID, (byte) 12, (byte) 1, new byte[]{0, 1, 2});
        byte[] b = DataStack.getHeadBytes(DataStack.PACT_ID, (byte) 12, (byte) 13, new byte[]{0});
        // Two junk bytes come before frame a and eight zero bytes after it. The zeros left after a
        // must not keep b, sent alone on the next call, from being read.
        byte[] chunk = new byte[2 + a.length + 8];
        chunk[0] = 0x10;
        chunk[1] = 0x20;
        System.arraycopy(a, 0, chunk, 2, a.length);
        List<byte[]> got = new ArrayList<>();
        DataStack.parser(chunk, m -> got.add(m.payload));
        DataStack.parser(b, m -> got.add(m.payload));
        assertEquals(2, got.size());
        assertArrayEquals(a, got.get(0));
        assertArrayEquals(b, got.get(1));
    }

    @Test
    public void damagedFrameFailsItsCrcAndChunkWithoutHeaderIsDropped() {
        byte[] frame = DataStack.getHeadBytes(DataStack.PACT_ID, (byte) 12, (byte) 5, new byte[]{0, 1, 1});
        assertTrue(DataStack.isMatchCrc(frame));
        byte[] damaged = frame.clone();
        // Byte 8 is the second data byte, so flipping its low bit changes the content while the
        // length field stays valid; only the CRC check can catch it.
        damaged[8] ^= 0x01;
        assertFalse(DataStack.isMatchCrc(damaged));
        assertFalse(DataStack.isCommonAck(damaged, (byte) 12, (byte) 5));

        List<byte[]> got = new ArrayList<>();
        // A chunk with no header must be dropped without leaving anything that would spoil the
        // valid frame parsed next.
        DataStack.parser(new byte[]{0x10, 0x20, 0x30}, m -> got.add(m.payload));
        DataStack.parser(frame, m -> got.add(m.payload));
        assertEquals(1, got.size());
        assertArrayEquals(frame, got.get(0));
    }
}
