package com.veldevan.decoder;

import java.nio.ByteBuffer;

public class ImiVideoDecoder {

    /******************** 编码类型 ********************/
    public static final int TYPE_H264 = 101;
    public static final int TYPE_H265 = 102;

    /**
     * Fills the native state into the handle array. Later calls pass the same array back.
     */
    private static native int nativeInit(int[] handle);

    /**
     * The int result of nativeInit is ignored, so a failed init is not reported here.
     */
    public ImiVideoDecoder(int[] handle) {
        nativeInit(handle);
    }


    /**
     * 选择解码器
     *
     * @param type 数据编码类型{@link #TYPE_H264}、{@link #TYPE_H265}
     */
    public native void selectDecoder(int[] handle, int type, int playMode);


    /**
     * Width and height are read from the native decoder for this handle.
     */
    public native int getWidth(int[] handle);

    public native int getHeight(int[] handle);

    /**
     * 解码并准备数据
     *
     * @param data   需要解码的数据
     * @param length 数据长度
     * @param count  当前gl缓冲纹理索引
     */
    public native boolean decode(int[] handle, byte[] data, int length, long count);


    /**
     * 取YUV数据（软解码使用）
     *
     * @param y 输出的Y数据
     * @param u 输出的U数据
     * @param v 输出的V数据
     * @return 0 成功， 1 失败
     */
    public native int getYuvData(int[] handle, ByteBuffer y, ByteBuffer u, ByteBuffer v);


    /**
     * 送到OpenGL xtu image 2d（软解码使用）
     *
     * @param textureId int textureId 纹理ID
     * @param dstW      int dstW 缩放到W
     * @param dstH      int dstH 缩放到H
     * @return 0 成功， 1 失败
     */
    @Deprecated
    public native int toTexture(int[] handle, int textureId, int dstW, int dstH);


    @Deprecated
    public native int getJpegBuffer(ByteBuffer y, ByteBuffer u, ByteBuffer v, ByteBuffer imgJPEG,
                                    int l, int t, int quantity);


    /**
     * 释放内存
     */
    public native void release(int[] handle);

    /**
     * Frees nothing. Native memory is released only by an explicit release(handle).
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    @Deprecated
    public native int yuv420p2yuv420sp(byte[] yuv420p, byte[] yuv420sp, int w, int h);

}
