/*
 * Builds and parses the frames of the local bind protocol: a six-byte header of two magic bytes, a
 * type byte, a two-byte body length and a reserved byte, followed by a JSON body. packFrame writes
 * that layout. parseAck checks the magic, strips the header, matches the JSON id against the
 * expected message id and maps the outcome to a BaseTcpAck status byte.
 */
package com.veldevan.iot.bind;

import android.text.TextUtils;

import com.veldevan.localdevkit.client.bean.BaseTcpAck;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBindHelper {
    private static final String TAG = "ILLocalBindHelper";

    /**
     * 协议版本定义
     */
    public static final int VERSION = 2;

    /**
     * 帧类型定义
     */
    public static final int RESPONSE_TYPE = 1;
    public static final int REQUEST_TYPE = 2;

    /**
     * 帧标识定义
     */
    public static final int FLAG_DEFAULT = 0b0000_0001;

    /**
     * 长度定义
     */
    public static final int HEADER_SIZE = 6;//包头的长度，包括所有头字段总长度
    public static final byte RESERVED_BYTE = 0b0000_0000;//保留字段，初始为0

    /**
     * 协议定义的固定包头
     */
    public static final byte[] MAGIC = {90,-91};

    /**
     * JSON消息包体的字段定义
     */
    public static final String ID_KEY = "id";
    public static final String CODE_KEY = "code";
    public static final String RESULT_KEY = "result";
    public static final String MESSAGE_KEY = "message";
    public static final String CMD_KEY = "cmd";


    //客户端协议组包
    public static byte[] packFrame(byte type,byte[] body) {
        byte[] byteMagic = MAGIC;
        byte[] byteType = {type};
        // The length is stored low byte first: a 300-byte body gives 44 then 1 (1×256+44). Only
        // the low 16 bits fit, so the length of a body over 65535 bytes wraps.
        byte[] byteLength = {(byte) body.length, (byte) (body.length >>> 8)};
        byte[] byteReserved = {RESERVED_BYTE};

        byte[] frame = new byte[HEADER_SIZE + body.length];
        frame[0] = byteMagic[0];
        frame[1] = byteMagic[1];

        System.arraycopy(byteType, 0, frame, 2, 1);
        System.arraycopy(byteLength, 0, frame, 3, 2);
        System.arraycopy(byteReserved, 0, frame, 5, 1);
        System.arraycopy(body, 0, frame, HEADER_SIZE, body.length);

        return frame;
    }

    public static boolean isValidFrame(byte[] result) {
        // Checks only the two magic bytes; type, length and body are not validated here.
        if (result == null || result.length < 2) {
            return false;
        }
        return result[0] == MAGIC[0] && result[1] == MAGIC[1];
    }

    private static byte[] stripHeader(byte[] result) {
        // Requires at least HEADER_SIZE bytes; a frame of exactly six bytes yields an empty body.
        byte[] body = new byte[result.length - HEADER_SIZE];
        System.arraycopy(result, HEADER_SIZE, body, 0, body.length);
        return body;
    }

    public static JSONObject errorJson(String msg) {
        JSONObject error = new JSONObject();

        try {
            error.put("error", msg);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null rather than a partial object when put throws.
            error = null;
        }

        return error;
    }


    /**
     * 解析自定义ack格式，直接从ack中提取有效数据
     */
    public static BaseTcpAck parseAck(byte[] result, int msgId) {
        boolean  isSuccess = isValidFrame(result);
        System.out.println("commonAck:" +isSuccess  );

        // A wrong magic and a frame shorter than the header both return the same status as a
        // mismatched id further down.
        if(!isSuccess || result.length < HEADER_SIZE) {
            //非自定义格式ack
            return new BaseTcpAck((byte) 96);
        }

        byte[] parsedAck = stripHeader(result);

        // Decoded with the platform default charset; a header-only frame gives an empty string and
        // status 97.
        String json = new String(parsedAck);
        System.out.println("result:" + json);
        if(TextUtils.isEmpty(json)) {
            return new BaseTcpAck((byte) 97);
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            System.out.println("parseAckPackData jsonObject:" + jsonObject.toString());
            // getInt throws when id or code is missing or not numeric, which ends in the catch
            // below.
            int id = jsonObject.getInt(LocalBindHelper.ID_KEY);
            int code = jsonObject.getInt(LocalBindHelper.CODE_KEY);

            if (id != msgId) {
                //定义该ack不是配对的ack
                return new BaseTcpAck((byte) 96);
            }
            // The error code is narrowed to a byte: -2 stays -2, but codes outside -128..127 wrap,
            // so -300 becomes -44.
            if (!isSuccessCode(code)) {
                //非成功场景返回相应错误码
                return new BaseTcpAck((byte) code);
            }
            //解析插件json格式ack，返回明文二进制数据
            BaseTcpAck ack = new BaseTcpAck((byte) 0, parsedAck);
            // On success the ack holds status 0, the stripped body bytes and the parsed JSON.
            ack.setDataJson(jsonObject);

            return ack;

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures carry status -99 and the exception text as UTF-8 bytes.
            return new BaseTcpAck((byte) -99,e.toString().getBytes(StandardCharsets.UTF_8));
        }

    }


    /**
     * 是否是业务层错误码返回
     */
    public static boolean isSuccessCode(int code) {
        /* 插件ack格式：
         错误码直接用code>=0表示success
         如：
            message: success              code = 0
            message: invalid msg id       code: -2
         */
        return  code>=0;
    }

}
