/*
 * Parses the fixed header of a video frame from a byte array into public fields. Each field is
 * read at a fixed offset through Packet, using the byte-order flag the caller passes. The getters
 * and isIFrame only read these fields back.
 */
package com.veldevan.localdevkit.client.camea.bean;

import com.veldevan.localdevkit.utils.Packet;

public class ILVideoFrame {

    public int codecType;

    //帧数
    public int seq;//4

    //时间戳
    public long timestamp;//8

    //本帧的数据长度
    public int length;//4 【32位】

    //	1：关键帧；0：非关键帧
    public int keyFrame;//4

    //	0：P帧；1：I帧
    public int frameType;//4

    public int disposeFlag;//4

    public int width;//4

    public int height;//4

    public char data;

    /**
     * The fields sit back to back: codec at 0, seq at 4, and the 8-byte timestamp at 8. That puts
     * length at 16, and each later int sits 4 bytes on, ending with height at 36, so the header
     * spans 40 bytes.
     */
    public ILVideoFrame(byte[] data, boolean highToLow) {
        codecType = Packet.byteArrayToInt(data, 0, highToLow);
        seq = Packet.byteArrayToInt(data, 4, highToLow);
        timestamp = Packet.byteArrayToLong(data, 8, highToLow);
        length = Packet.byteArrayToInt(data, 16, highToLow);
        keyFrame = Packet.byteArrayToInt(data, 20, highToLow);
        frameType = Packet.byteArrayToInt(data, 24, highToLow);
        disposeFlag = Packet.byteArrayToInt(data, 28, highToLow);
        width = Packet.byteArrayToInt(data, 32, highToLow);
        height = Packet.byteArrayToInt(data, 36, highToLow);
    }

    public int getVideoHeight() {
        return height;
    }

    public int getVideoWidth() {
        return width;
    }

    /**
     * Tests the keyFrame flag (1), not frameType, so only the key-frame field decides the result.
     */
    public boolean isIFrame() {
        return keyFrame == 1;
    }

    @Override
    public String toString() {
        return "ILVideoFrame{" +
                "codecType=" + codecType +
                ", seq=" + seq +
                ", timestamp=" + timestamp +
                ", length=" + length +
                ", keyFrame=" + keyFrame +
                ", frameType=" + frameType +
                ", disposeFlag=" + disposeFlag +
                ", width=" + width +
                ", height=" + height +
                ", data=" + data +
                '}';
    }
}
