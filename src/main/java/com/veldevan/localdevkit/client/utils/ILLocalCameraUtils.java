package com.veldevan.localdevkit.client.utils;

import com.alibaba.fastjson.JSONObject;

public class ILLocalCameraUtils {

    public static final int HEADER = 0x5AA5;

    /**
     * 生成 待发送的 json
     * <p>
     * {"header":0x5AA5,"cmd":"0x01","data_len":0,"crc":"","data":{},"id":"34246"}
     * </p>
     *
     * @param cmd
     * @param dataJson 应用层自定义数据
     * @return 生成待发送的json
     */
    public static JSONObject createPackCommandDataJson(int cmd, JSONObject dataJson) {
        // Every outgoing command carries the fixed header 0x5AA5 plus cmd, data_len, crc, id and
        // data, so the receiver can parse them uniformly.
        JSONObject packCommandDataJson = new JSONObject();
        // 魔法头 固定 0x5AA5
        packCommandDataJson.put("header", HEADER);
        packCommandDataJson.put("cmd", cmd);
        // data_len 保持和 cmd 一致，待确定？？？？
        packCommandDataJson.put("data_len", cmd);
        packCommandDataJson.put("crc", 0);
        // id 应该由上层 设置，暂时给一个 ？？
        packCommandDataJson.put("id", getID());
        // 数据 和 结果 都 保存进 data 在 一起
        packCommandDataJson.put("data", dataJson == null ? new JSONObject() : dataJson);
        return packCommandDataJson;
    }


    /**
     * Builds a reply that echoes the request id, so the peer can match it to its pending request;
     * code is always 0 and message always "ok".
     */
    public static JSONObject createPackRespDataJson(int id, int responseCmd, JSONObject result) {
        JSONObject packRespDataJson = new JSONObject();
        packRespDataJson.put("id", id);
        packRespDataJson.put("cmd", responseCmd);
        packRespDataJson.put("code", 0);
        packRespDataJson.put("message", "ok");
        packRespDataJson.put("result", result == null ? new JSONObject() : result);

        return packRespDataJson;
    }

    /**
     * 自定义 一个 id ，用户 获知道是哪一个 命令 或者 请求
     *
     * @return
     */
    public static int getID() {
        // Yields a six-digit id from 100000 to 999999, e.g. random 0.5 gives (4.5+1)*100000 =
        // 550000. Ids are random, so two pending requests can collide.
        return (int) ((Math.random() * 9 + 1) * 100000);
    }

}
