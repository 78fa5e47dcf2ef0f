/*
 * Holds the outcome of a request: a one-byte state code plus a payload that is either raw bytes or
 * JSON, depending on which constructor is used. The request id and command number are attached
 * afterwards through setters. Callers test the outcome with isSuccess, which is true only for
 * state SUCCESS; the other constants are further codes carried in the same byte.
 */
package com.veldevan.localdevkit.client.bean;

import java.util.Arrays;

import org.json.JSONObject;

public class BaseTcpAck {
    public static final byte NOT_OWN_MSG = 96;
    public static final byte FAIL = -99;
    public static final byte RESP_ERROR = 97;
    public static final byte SUCCESS = 0;
    /**
     * Every constructor overwrites this default, so its initial SUCCESS is never what a caller
     * sees.
     */
    private byte state = SUCCESS;
    private byte[] data;
    /**
     * id and cmd stay 0 until setId or setCmd is called, since no constructor sets them.
     */
    private int id;
    private int cmd;
    private JSONObject dataJson;

    public BaseTcpAck(byte state, byte[] data) {
        this.state = state;
        this.data = data;

    }

    public BaseTcpAck(byte state, JSONObject dataJson) {
        this.state = state;
        this.dataJson = dataJson;

    }

    public BaseTcpAck(byte state) {
        this.state = state;

    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getData() {
        return data;
    }

    public JSONObject getDataJson() {
        return dataJson;
    }

    public int getId() {
        return id;
    }

    public byte getState() {
        return state;
    }


    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setDataJson(JSONObject dataJson) {
        this.dataJson = dataJson;

    }

    public void setId(int id) {
        this.id = id;
    }


    @Override
    public String toString() {
        return "BaseTcpAck{" +
                "state=" + state +
                ", data=" + Arrays.toString(data) +
                ", id=" + id +
                ", cmd=" + cmd +
                ", dataJson=" + dataJson +
                '}';
    }
}
