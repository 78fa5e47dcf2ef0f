/*
 * Fluent holder for one point-to-point command: destination ip and port, payload bytes, a result
 * callback and an optional custom packer. Each setter returns this, so calls can be chained.
 */
package com.veldevan.link.lancomm.ptop;

/**
 * 封装点对点指令
 *
 */
public class Command {
    private String destIp;
    /**
     * Stays 0 until setDestPort is called.
     */
    private int desPort;
    private byte[] data;
    private Callback callback;
    /**
     * Optional hook through which callers supply their own packing of outgoing bytes and their own
     * check of reply bytes.
     */
    private PackCommandProxy packCommandProxy;

    public Callback getCallback() {
        return callback;
    }

    public byte[] getData() {
        return data;
    }

    public int getDesPort() {
        return desPort;
    }

    public String getDestIp() {
        return destIp;
    }

    public PackCommandProxy getPackCommandProxy() {
        return packCommandProxy;
    }

    public Command setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getData.
     */
    public Command setData(byte[] data) {
        this.data = data;
        return this;
    }

    public Command setDestIp(String destIp) {
        this.destIp = destIp;
        return this;
    }

    public Command setDestPort(int desPort) {
        this.desPort = desPort;
        return this;
    }

    public Command setPackCommandProxy(PackCommandProxy packCommandProxy) {
        this.packCommandProxy = packCommandProxy;
        return this;
    }

    /**
     * 自定义命令打包实现接口
     */
    public interface PackCommandProxy {
        /**
         * 封装命令数据
         *
         * @param param
         * @return 封装后命令数据
         */
        byte[] packCommandData(byte[] param);

        /**
         * 解析指令回应的数据
         *
         * @param rspData
         * @return 解析结果，是否符合预期
         */
        boolean parseCommandRspData(byte[] rspData);
    }

    /**
     * 发送指令结果回调
     */
    public interface Callback {
        void onSuccess();

        void onError(int errorType);

        /**
         * 收到了回应，不一定成功，具体要由接收到的内容判断
         */
        void onReceived();
    }
}
