/*
 * Builds the 44-byte header of a PCM WAV file as a byte array, for a data section of a given
 * length. The constructors fix every field value up front. getHeader then writes the fields in
 * RIFF order, with ints and shorts made little-endian by the two shift helpers and the four-letter
 * chunk ids written one byte per char.
 */
package com.fenrotor.soundtouch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WaveHeader {
    //资源标志
    private char riffId[] = {'R', 'I', 'F', 'F'};
    //资源数据大小
    private int chunkSize;
    //资源类型
    private char waveId[] = {'W', 'A', 'V', 'E'};
    //格式标志
    private char fmtId[] = {'f', 'm', 't', ' '};
    //格式数据大小
    private int fmtSize = 16;
    //音频格式
    private short audioFormat = 1;
    //声道数
    public short channels = 1;
    //采样频率
    public short sampleRate = 8000;
    //波形数据传输速率
    private int byteRate;
    //帧块大小
    private short blockAlign = 2;
    //采样位数
    public short bitsPerSample = 16;
    //数据标志
    private char dataId[] = {'d', 'a', 't', 'a'};
    //波形数据大小
    private int dataLength;

    /**
     * Uses the mono, 8000 Hz, 16-bit defaults, so byteRate is 2 * 8000 = 16000 bytes per second.
     */
    public WaveHeader(int dataLength) {
        //资源长度为数据长度加上其余头部长度 36
        this.chunkSize = dataLength + 36;
        this.dataLength = dataLength;
        this.byteRate = this.blockAlign * this.sampleRate;
    }

    public WaveHeader(int dataLength, short channels, short sampleRate, short bitsPerSample) {
        this.chunkSize = dataLength + 36;
        this.dataLength = dataLength;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        /**
         * 波形数据每秒平均字节数 = 帧大小 * 采样频率
         * 帧大小 = 声道数 * 采样精度/8
         */
        this.blockAlign = (short) (channels * bitsPerSample / 8);
        // Masking reads a rate stored as a negative short back as unsigned; stereo 16-bit at 44100
        // Hz gives blockAlign 4 and byteRate 4 * 44100 = 176400.
        this.byteRate = this.blockAlign * (this.sampleRate & 0xFFFF);
    }

    /**
     * Writes the int little-endian: shifting left and then arithmetically right by 24 isolates one
     * byte, so 0x12345678 becomes 78 56 34 12.
     */
    private void writeInt(ByteArrayOutputStream output, int value) throws IOException {
        byte[] b = new byte[4];
        b[3] = (byte) (value >> 24);
        b[2] = (byte) (value << 8 >> 24);
        b[1] = (byte) (value << 16 >> 24);
        b[0] = (byte) (value << 24 >> 24);
        output.write(b);
    }

    private void writeChars(ByteArrayOutputStream output, char[] values) {
        for (int i = 0; i < values.length; i ++) {
            // ByteArrayOutputStream.write(int) keeps only the low eight bits, so each char becomes
            // one byte.
            output.write(values[i]);
        }
    }

    private void writeShort(ByteArrayOutputStream output, int value) throws IOException {
        byte[] b = new byte[2];
        // Little-endian as in writeInt, keeping only the low 16 bits, so 16 is written as 10 00.
        b[1] = (byte) (value << 16 >> 24);
        b[0] = (byte) (value << 24 >> 24);
        output.write(b);
    }

    public byte[] getHeader() throws IOException {
        byte[] bytes;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        writeChars(output, riffId);
        writeInt(output, chunkSize);
        writeChars(output, waveId);
        writeChars(output, fmtId);
        writeInt(output, fmtSize);
        writeShort(output, audioFormat);
        writeShort(output, channels);
        // The sample rate is stored in a short, so rates above 32767 wrap negative. It is read
        // back as unsigned before being written as a 4-byte int.
        writeInt(output, sampleRate & 0xFFFF);
        writeInt(output, byteRate);
        writeShort(output, blockAlign);
        writeShort(output, bitsPerSample);
        writeChars(output, dataId);
        writeInt(output, dataLength);
        output.flush();
        bytes = output.toByteArray();
        output.close();
        return bytes;
    }
}
