/*
 * Pairs a request id and a raw payload with an optional ILResponse callback, so whoever sends the
 * message can report a result back to the caller; create is only a static shortcut for the
 * constructor.
 */
package com.veldevan.localdevkit.client.bean;

import java.util.Arrays;

public class ILClientMessage {
    /**
     * client disconnected
     */
    public static final int ERROR_CODE_NOT_CONNECT = -1;

    public ILResponse resp;
    public int reqId;
    public byte[] data;

    public ILClientMessage(int reqId, byte[] data, ILResponse resp) {
        this.reqId = reqId;
        this.data = data;
        this.resp = resp;
    }

    public static ILClientMessage create(int reqId, byte[] data, ILResponse resp) {
        return new ILClientMessage(reqId, data, resp);
    }


    @Override
    public String toString() {
        return "ILClientMessage{" +
                "resp=" + resp +
                ", reqId=" + reqId +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
