/*
 * Keeps a singly linked queue of byte-array chunks. append copies a slice into a new tail node,
 * poll takes chunks off the head, and readInto concatenates all chunks into a caller buffer
 * without removing them.
 */
package jni;

import android.util.Log;

public class ByteChunkList {
    private static final String TAG = "jni.ListByte";
    class ChunkNode{
        byte[] data = null;
        ChunkNode next = null;
    }

    ChunkNode head = null;
    ChunkNode tail = null;

    /**
     * Returns -1 when the stored total exceeds size. Otherwise it copies chunks in order from
     * buf[offset] and returns the byte count, e.g. 5 for chunks of 3 and 2 bytes.
     */
    public int readInto(byte[] buf, int offset, int size){
        if(size()>size)
            return -1;
        int pos = 0;
        ChunkNode p = head;
        while(p != null){
            JniUtils.copyBytes(buf, offset+pos, p.data, 0, p.data.length);
            pos += p.data.length;
            p = p.next;
        }
        return pos;
    }

    public byte[] poll(){
        if(head==null)
            return null;
        byte[]buf = head.data;
        if(buf==null)
            return null;
        head = head.next;
        return buf;
    }

    public int size(){
        ChunkNode p = head;
        int size = 0;
        while (p!=null){
            size += p.data.length;
            p = p.next;
        }
        return size;
    }

    public int append(byte[] data, int offset, int size){
        // offset+size<0 catches int overflow, which would otherwise slip past the upper-bound
        // check.
        if(data==null || offset<0 || size<0 || offset+size<0 || offset+size>data.length) {
            Log.w(TAG, "class VideoString.Save Fail!");
            return -1;
        }

        // The stored chunk is a private copy, so later writes to the caller's array do not affect
        // it.
        byte[] saveData = new byte[size];
        JniUtils.copyBytes(saveData, 0, data, offset, size);

        if(head==null){
            head = new ChunkNode();
            tail = head;
            tail.data = saveData;
        }else{
            tail.next = new ChunkNode();
            tail = tail.next;
            tail.data = saveData;
        }
        return 0;
    }

    public void clear(){
        head = null;
        tail = null;
    }
}
