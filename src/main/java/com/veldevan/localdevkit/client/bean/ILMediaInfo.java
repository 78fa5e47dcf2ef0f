/*
 * Describes one media frame: its index, a type (the camera client reads 1 as audio and 0 as
 * video), a separate frame-info header with its length, and the payload with its length. Each
 * setter returns this, so a frame can be filled in one chained expression, and the all-args
 * constructor fills every field at once. The arrays are stored by reference and not copied, so a
 * caller that reuses a buffer changes what this object holds.
 */
package com.veldevan.localdevkit.client.bean;

import java.util.Arrays;

public class ILMediaInfo {

        private int frameIndex;
        private int frameType;
        private byte[] frameInfo;
        /**
         * infoLen and dataLen are stored apart from the arrays, and nothing here checks them
         * against the array lengths; the camera client hands dataLen, not data.length, on to its
         * frame object.
         */
        private int infoLen;
        private byte[] data;
        private int dataLen;

        public byte[] getData() {
                return data;
        }

        public int getDataLen() {
                return dataLen;
        }

        public int getFrameIndex() {
                return frameIndex;
        }

        public byte[] getFrameInfo() {
                return frameInfo;
        }

        public int getFrameType() {
                return frameType;
        }

        public int getInfoLen() {
                return infoLen;
        }

        public ILMediaInfo setData(byte[] data) {
                this.data = data;
                return this;
        }

        public ILMediaInfo setDataLen(int dataLen) {
                this.dataLen = dataLen;
                return this;
        }

        public ILMediaInfo setFrameIndex(int frameIndex) {
                this.frameIndex = frameIndex;
                return this;
        }

        public ILMediaInfo setFrameInfo(byte[] frameInfo) {
                this.frameInfo = frameInfo;
                return this;
        }

        public ILMediaInfo setFrameType(int frameType) {
                this.frameType = frameType;
                return this;
        }

        public ILMediaInfo setInfoLen(int infoLen) {
                this.infoLen = infoLen;
                return this;
        }


        @Override
        public String toString() {
                return "ILMediaInfo{" +
                        "frameIndex=" + frameIndex +
                        ", frameType=" + frameType +
                        ", frameInfo=" + Arrays.toString(frameInfo) +
                        ", infoLen=" + infoLen +
                        ", data=" + Arrays.toString(data) +
                        ", dataLen=" + dataLen +
                        '}';
        }

        public ILMediaInfo(int frameIndex, int frameType, byte[] frameInfo, int infoLen, byte[] data, int dataLen) {
                this.frameIndex = frameIndex;
                this.frameType = frameType;
                this.frameInfo = frameInfo;
                this.infoLen = infoLen;
                this.data = data;
                this.dataLen = dataLen;
        }

        public ILMediaInfo() {
        }
}
