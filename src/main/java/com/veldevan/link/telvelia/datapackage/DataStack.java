/*
 * Builds outgoing BLE frames and reassembles incoming notification chunks into whole frames for a
 * WDMsgListener. A frame is the two bytes 0xaa 0x01, a message id, a function byte, a property
 * byte, a two-byte payload length, the payload, and a CRC8 over everything before it, so a frame
 * is the payload length plus eight bytes. Receiving has two independent paths: bleDataParser scans
 * one array it is given and leaves unconsumed bytes in mBuffer, while parser appends each chunk to
 * the static receiveStream and lets dispatchReceivedData cut frames from it. All state is static
 * and shared across callers, and only parser is synchronized.
 */
package com.veldevan.link.telvelia.datapackage;

import android.util.Log;

import com.veldevan.link.telvelia.callback.WDMsgListener;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 蓝牙数据接收管理类
 * 用以处理被分割的包
 */
public class DataStack {

    private static final String TAG = "DataStack";
    public static final int PACT_CRC_LEN = 1;
    public static final int PACT_MSG_ID_LEN = 1;
    public static final int PACT_FUNC_ID_LEN = 1;
    public static final int PACT_SUB_FUNC_ID_LEN = 1;
    public static final int PACT_DATA_LEN = 2;
    public static final int PACT_VERSION_HEADER_LEN = 2;
    /**
     * Seven bytes: protocol id (2), message id, function, property and the two-byte length; the
     * CRC byte follows the payload and is not counted here.
     */
    public static final int PACT_PROTOCOL_HEADER_LEN = PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN + PACT_FUNC_ID_LEN + PACT_SUB_FUNC_ID_LEN + PACT_DATA_LEN;
    public static final byte[] PACT_ID = new byte[]{(byte)0xaa, 0x01};
    /**
     * Accumulates chunks for the parser path across calls; it is swapped for a new stream whenever
     * a frame ends the buffer or a first chunk has no header.
     */
    private static ByteArrayOutputStream receiveStream = new ByteArrayOutputStream();

    /**
     * 错误码：成功
     */
    public static final byte SUCCESS = 0x00;
    /**
     * Kept as the sign-extended byte value (0xaa becomes -86) so getPartPositionInData, which
     * compares a byte to an int, can match it.
     */
    private static final int headerByte0 = PACT_ID[0];
    private static final int headerByte1 = PACT_ID[1];
    /**
     * The last frame bleDataParser copied out; the same array is handed to the listener as the
     * payload.
     */
    public static byte[] rcvBuffer = null;
    /**
     * Last message id handed out by getMsgId.
     */
    private static int msgId = 0;
    /**
     * Bytes bleDataParser left unconsumed: null when everything was used or dropped, otherwise the
     * trailing lone 0xaa or the whole array that held an incomplete frame; bleDataParser writes it
     * but never reads it.
     */
    public static byte[] mBuffer;
    public static boolean isNewUpdateApi;

    /**
     * Builds a frame with no payload: the length field is zero, so the result is the seven header
     * bytes plus the CRC, eight in all. Each call consumes a message id.
     */
    public static byte[] getHeadBytes(byte[] pactId, byte deviceFunc, byte devicePropID) {
        byte[] data = new byte[PACT_PROTOCOL_HEADER_LEN];
        System.arraycopy(pactId, 0, data, 0, PACT_VERSION_HEADER_LEN); // 协议ID
        data[PACT_VERSION_HEADER_LEN] = (byte) getMsgId(); // 消息ID
        data[PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN] = deviceFunc;
        data[PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN + PACT_FUNC_ID_LEN] = devicePropID; // 功能ID
        System.arraycopy(HexUtil.int2bytes2(0),
                0, data, PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN + PACT_FUNC_ID_LEN + PACT_SUB_FUNC_ID_LEN,
                PACT_DATA_LEN); // 有效长度
        byte[] reqByte = new byte[data.length + PACT_CRC_LEN];
        System.arraycopy(data, 0, reqByte, 0, data.length);
        // CRC8 covers every byte before it, which is what isMatchCrc checks on received frames.
        reqByte[reqByte.length - PACT_CRC_LEN] = CRC8.getCrc(data);
        return reqByte;
    }

    /**
     * Same layout with req appended after the header; for a 3-byte req the header is 7 bytes, data
     * is 10 and the returned frame is 11.
     */
    public static byte[] getHeadBytes(byte[] pactId, byte deviceFunc, byte devicePropID, byte[] req) {
        byte[] data = new byte[PACT_PROTOCOL_HEADER_LEN + req.length];
        System.arraycopy(pactId, 0, data, 0, PACT_VERSION_HEADER_LEN); // 协议ID
        data[PACT_VERSION_HEADER_LEN] = (byte) getMsgId(); // 消息ID
        data[PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN] = deviceFunc;
        data[PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN + PACT_FUNC_ID_LEN] = devicePropID; // 功能ID
        System.arraycopy(HexUtil.int2bytes2(req.length),
                0, data, PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN + PACT_FUNC_ID_LEN + PACT_SUB_FUNC_ID_LEN,
                PACT_DATA_LEN); // 有效长度
        System.arraycopy(req, 0, data, PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN +
                PACT_FUNC_ID_LEN + PACT_SUB_FUNC_ID_LEN + PACT_DATA_LEN, req.length);
        byte[] reqByte = new byte[data.length + PACT_CRC_LEN];
        System.arraycopy(data, 0, reqByte, 0, data.length);
        reqByte[reqByte.length - PACT_CRC_LEN] = CRC8.getCrc(data);
        return reqByte;
    }

    /**
     * Cycles 1, 2, … 0x45 and then 0: when the stored id is 0x44 it steps to 0x45, and on the next
     * call 0x45 exceeds 0x44 and resets to 0. The counter is not synchronized.
     */
    public static int getMsgId() {
        if (msgId > 0x44) {
            msgId = 0;
        } else {
            msgId += 1;
        }

        return msgId;
    }


    /**
     * Checks only the two protocol id bytes; length and CRC are not examined.
     */
    public static boolean isOwnPact(byte[] cmd) {
        return cmd != null && cmd.length >= 2
                && cmd[0] == PACT_ID[0]
                && cmd[1] == PACT_ID[1];
    }

    /**
     * Drains the stream byte by byte into a new buffer until read returns -1; used to collect what
     * remains after a frame was taken.
     */
    public static ByteArrayOutputStream parse(InputStream inputStream) throws IOException {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        int b;

        while ((b = inputStream.read()) != -1) {
            arrayOutputStream.write(b);
        }

        return arrayOutputStream;
    }

    /**
     * Scans data for frames, delivering each whole one whose CRC matches and trimming data after
     * each step; it returns once data has no header, holds only an incomplete frame, or ends
     * exactly on a frame. Example: [0x10, 0xaa, 0x01, id, f, p, two length bytes decoding to 2,
     * d1, d2, crc] is 11 bytes; the header is at 1, the frame length is 2 + 7 + 1 = 10, and 11 - 1
     * = 10 bytes remain, so the frame is delivered and mBuffer set to null.
     */
    public static void bleDataParser(byte[] data, WDMsgListener msgListener) {
        byte one = PACT_ID[0];

        byte two = PACT_ID[1];

        byte[] curData;
        while (data.length > 0) {
            int mBufferLen = data.length;
            int position = DataStack.getPartPositionInData(data, one);
            if (position == -1) { // 数据包中没有包头 整包丢弃
                Ilog.i(TAG, "数据包处理-没有包头");
                mBuffer = null;
                return;
            }
            // A lone trailing 0xaa may start a header split across chunks, so only that byte is
            // kept.
            if (position == mBufferLen - 1) { // 数据包中有包头但是包头是最后一位,下包再处理
                Ilog.i(TAG, "数据包处理-包头是最后一位");
                curData = new byte[1];
                System.arraycopy(data, mBufferLen - 1, curData, 0, 1);
                mBuffer = curData;
                return;
            } else if (position >= 0 && position < mBufferLen - 1) { // 数据包中有包头且包头不是最后一位的处理
                if (data[position + 1] == two) {
                    // Fewer than 8 bytes from the header on cannot hold a 7-byte header plus the
                    // CRC, so the chunk is kept whole until more data arrives.
                    if (mBufferLen - position < 8) {
                        // 还不是完整包 继续拼接下一次的再重计算一下
                        Ilog.i(TAG, "数据包处理- 还不是完整包：继续等下包数据(1)");
                        mBuffer = data;
                        return;
                    }

                    byte[] lenOfData = new byte[2];
                    // The length sits at offset 5 from the header: two id bytes, message id,
                    // function and property.
                    System.arraycopy(data, position + 2 + 1 + 1 + 1, lenOfData, 0, 2);
                    int ldataLen = HexUtil.bytes2int(lenOfData);
                    // Whole frame length: payload plus the 7-byte header plus one CRC byte.
                    int sumLen = ldataLen + PACT_PROTOCOL_HEADER_LEN + 1;
                    Ilog.i(TAG, "数据包处理-数据区长度：" + ldataLen + ",整包长度：" + sumLen + ",目前数据包长度：" + mBufferLen);
                    if (mBufferLen - position < sumLen) {
                        // 还不是完整包 继续拼接下一次的再重计算一下
                        Ilog.i(TAG, "数据包处理- 还不是完整包：继续等下包数据(2):" + HexUtil.encodeHexStr(data));
                        // The whole array is kept, including any bytes before the header.
                        mBuffer = data;
                        return;
                    }

                    rcvBuffer = new byte[sumLen];

                    try {
                        System.arraycopy(data, position, rcvBuffer, 0, sumLen);
                    } catch (Exception e) {
                        Ilog.e(TAG, e.toString() + "");
                        return;
                    }

                    if (isMatchCrc(rcvBuffer)) {
                        WDReqMessage wdReqMessage = new WDReqMessage();
                        wdReqMessage.payload = rcvBuffer;
                        msgListener.onLoad(wdReqMessage);
                        if (mBufferLen - position > sumLen) {
                            Ilog.i(TAG, "数据包处理-CRC成功：完整包但还有多余数据");
                            Ilog.i(TAG, "数据包处理-CRC成功：前半段完整包数据:" + HexUtil.encodeHexStr(rcvBuffer));
                            // 找到第一包后，将剩下的继续判断
                            int middlePosition = mBufferLen - position - sumLen;
                            curData = new byte[middlePosition];
                            System.arraycopy(data, position + sumLen, curData, 0, middlePosition);
                            data = curData;
                        } else {
                            Ilog.i(TAG, "数据包处理-CRC成功：完整包");
                            Ilog.i(TAG, "数据包处理-CRC成功：完整包数据:" + HexUtil.encodeHexStr(rcvBuffer));
                            mBuffer = null;  // 当前包解析完毕后，不再继续
                            return;
                        }
                    } else {
                        Ilog.i(TAG, "数据包处理-CRC失败：跳过协议头继续寻找");
                        // 说明可能是包里面的数据，不是真正的包头，需要规避掉
                        byte[] curDataCrcF = new byte[mBufferLen - position - 2];
                        System.arraycopy(data, position + 2, curDataCrcF, 0, mBufferLen - position - 2);
                        data = curDataCrcF;
                        Log.i(TAG, "数据包处理-CRC失败：跳过协议头继续寻找,curData" + HexUtil.encodeHexStr(curDataCrcF));
                    }
                } else {
                    Ilog.i(TAG, "数据包处理- 协议头下一位错误：继续循环去寻找下个协议头");
                    // 说明可能是包里面的数据，不是真正的包头，需要规避掉
                    byte[] curDataB2InPosition = new byte[mBufferLen - position - 1];
                    System.arraycopy(data, position + 1, curDataB2InPosition, 0, mBufferLen - position - 1);
                    data = curDataB2InPosition;
                }
            }
        }

    }


    /**
     * Recomputes CRC8 over all bytes but the last and compares the result with the last byte.
     */
    public static boolean isMatchCrc(byte[] data) {
        return CRC8.getCrc(data, 0, data.length - 1) == data[data.length - 1];
    }

    /**
     * Appends the chunk to receiveStream and tries to cut frames from it. A chunk arriving on an
     * empty buffer must contain 0xaa 0x01, otherwise it is discarded; later chunks are appended
     * without that check. Exceptions, including those from dispatchReceivedData, are printed and
     * swallowed, leaving the buffer as it was at that point.
     */
    public static synchronized void parser(byte[] data, WDMsgListener listener) {
        if (data != null) {
            try {
                Ilog.i(TAG, "enter parse data length :" + data.length + " printBytesToHexString: " + HexUtil.printBytesToHexString(data));
                boolean isFirstReceive = receiveStream.size() == 0;
                receiveStream.write(data);
                data = receiveStream.toByteArray();
                if (isFirstReceive && !findExistsHeader(data)) {
                    return;
                }
                dispatchReceivedData(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the first 0xaa byte is examined: if it is followed by 0x01 the data counts as starting
     * a frame; otherwise receiveStream is replaced by an empty one and false is returned, dropping
     * everything buffered.
     */
    public static boolean findExistsHeader(byte[] data) throws IOException {
        int dataIndex = getPartPositionInData(data, headerByte0);
        if (dataIndex >= 0) {
            if (data[dataIndex] == headerByte0) {
                int nextIndex = dataIndex + 1;
                if (data[nextIndex] == headerByte1) {
                    Ilog.i(TAG, "找到数据包包头 说明是首包校验通过");
                    Ilog.e(TAG, " partPositionInData : " + dataIndex);
                    Ilog.e(TAG, " data[partPositionInData] : " + data[dataIndex]);
                    Ilog.e(TAG, " data[partPositionInData] : " + data[nextIndex]);
                    return true;
                }
            }
        }
        Ilog.e(TAG, "数据包处理没有找到包头 ,数据回收接收失败 data : " + HexUtil.printBytesToHexString(data));
        receiveStream.close();
        receiveStream = null;
        receiveStream = new ByteArrayOutputStream();


        return false;
    }

    /**
     * Returns the index of the first byte equal to checkByte, or -1. Bytes are sign-extended
     * before the compare, so a value such as 0xaa must be passed in its signed form (-86) to
     * match.
     */
    public static int getPartPositionInData(byte[] bytes, int checkByte) {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == checkByte) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops any bytes before the first header, then reads the payload length from bytes 5..6 and
     * compares the expected full length with what has arrived so far.
     */
    private static void dispatchReceivedData(WDMsgListener listener) throws IOException {
        byte[] data = receiveStream.toByteArray();
        int headerIndex = getPartPositionInData(data, headerByte0);
        // Bytes before the first 0xaa are discarded so the length field is at a fixed offset; with
        // the header at index 0, or no 0xaa at all, nothing changes.
        if (headerIndex > 0) {
            receiveStream.reset();
            receiveStream.write(data, headerIndex, data.length - headerIndex);
            data = receiveStream.toByteArray();
        }
        byte[] tempDataLength = new byte[2];
        // With fewer than seven bytes buffered this copy throws; parser catches it and the bytes
        // stay buffered for the next chunk.
        System.arraycopy(data, 5, tempDataLength, 0, 2);
        int allByteLength = HexUtil.bytes2int(tempDataLength) + PACT_PROTOCOL_HEADER_LEN + PACT_CRC_LEN;
        int bytesCount = data.length;
        Ilog.i(TAG, "总包长度 Total DataLength: " + allByteLength + "当前长度 current DataLength: " + bytesCount);
        Ilog.i(TAG, "totalByteLength " + HexUtil.printBytesToHexString(tempDataLength) + "\n byteArray " + HexUtil.printBytesToHexString(data));
        // Still short of a whole frame: the buffer is left as is for the next chunk.
        if (allByteLength > bytesCount) {
            Ilog.i(TAG, "当前接收到的包小于需要的整包，继续接收数据包...");
        } else if (allByteLength < bytesCount) {
            // More bytes than one frame: the first allByteLength bytes go to the listener and the
            // rest become the new buffer. Example: 13 buffered bytes with a length field decoding
            // to 2 give a 10-byte frame and a 3-byte remainder.
            Ilog.i(TAG, "当前接收的包超出了需要的总包大小，拼接返回，并重试一次是否完整...");
            byte[] readByte = new byte[allByteLength];
            ByteArrayInputStream inputStream = new ByteArrayInputStream(receiveStream.toByteArray());

            Ilog.i(TAG, "inputStream  read：" + (inputStream.read(readByte)) + "readByte " + HexUtil.printBytesToHexString(readByte));
            WDReqMessage wdReqMessage = new WDReqMessage();
            wdReqMessage.payload = readByte;
            listener.onLoad(wdReqMessage);


            receiveStream.close();
            receiveStream = null;
            // The input stream is already past the delivered frame, so parse collects only the
            // leftover bytes.
            receiveStream = parse(inputStream);
            if (receiveStream.size() <= 0) {
                return;
            }

            // A leftover without a header is discarded by findExistsHeader; one with a header is
            // processed again recursively, so several frames in one buffer are delivered in order.
            if (!findExistsHeader(receiveStream.toByteArray())) {
                return;
            }

            dispatchReceivedData(listener);
            Ilog.i(TAG, "当前包接收完毕，还有剩余包需要重新判断...");
        } else {
            // Exactly one frame: it is delivered whole and the buffer is replaced with an empty
            // one.
            Ilog.i(TAG, "全部接收完毕，无待处理包！");
            WDReqMessage wdReqMessage = new WDReqMessage();
            wdReqMessage.payload = data;

            listener.onLoad(wdReqMessage);
            receiveStream.close();
            receiveStream = null;
            receiveStream = new ByteArrayOutputStream();
        }


    }

    private static void logCompletePacket(byte[] data) {
        Log.i(TAG, " postMsgForCaller 完整包数据" + ":" + HexUtil.encodeHexStr(data));
    }

    /**
     * Treats cmd as the reply to a request if the protocol id and CRC match and bytes 3 and 4
     * equal the function and property that getHeadBytes places at those offsets.
     */
    public static boolean isCommonAck(byte[] cmd, byte deviceFunction, byte devicePropID) {
        return isOwnPact(cmd) && isMatchCrc(cmd) && cmd[3] == deviceFunction && cmd[4] == devicePropID;
    }

}
