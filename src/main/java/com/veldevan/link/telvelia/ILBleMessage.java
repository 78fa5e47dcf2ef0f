/*
 * Builds the outgoing packets of the device binding, login and Wi-Fi setup exchange, and parses
 * the device's replies to them. Outgoing payloads are built as one-byte-length-prefixed fields by
 * concatAppendLen, optionally led by a state byte from concatState, and then wrapped by
 * DataStack.getHeadBytes with the protocol id, function 0x0C and a sub-function. Incoming packets
 * are first matched by DataStack.isCommonAck against the expected sub-function, then cut down to
 * their result bytes by getResultData. The result is read as a state code at offset 0 followed by
 * length-prefixed fields, walked with getPayload and nextIndex. A packet that does not match, or
 * has no result bytes, yields an ack with state 96.
 */
package com.veldevan.link.telvelia;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.link.telvelia.auth.message.bean.BaseAck;
import com.veldevan.link.telvelia.auth.message.bean.BindDevACK;
import com.veldevan.link.telvelia.auth.message.bean.LoginDevACK;
import com.veldevan.link.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.link.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.datapackage.DataStack;
import com.veldevan.link.utils.StringToAscii;
import com.clj.fastble.utils.HexUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ILBleMessage {
    private static final String TAG = "BleMessage";
    /**
     * Every packet here uses this function id, and the SUB_FUNC_ID values below pick the step.
     * Each parse method passes the same sub-function its request used, so a reply to one step is
     * never accepted as another.
     */
    public static final byte FUNC_ID_START_BIND_MSG = 0x0C;
    public static final byte SUB_FUNC_ID_START_BIND_MSG = 0x01;
    public static final byte SUB_FUNC_ID_CHANGE_CRYPTO = 0x02;
    public static final byte SUB_FUNC_ID_START_LOGIN = 0x03;
    public static final byte SUB_FUNC_ID_START_LOGIN_SEND_DEV = 0x04;
    public static final byte SUB_FUNC_ID_GET_BIND_STATE = 0x05;
    public static final byte SUB_FUNC_ID_CONFIG_WIFI = 0x06;
    public static final byte SUB_FUNC_ID_NOTIFY_BIND_TOKEN = 0x07;
    public static final byte SUB_FUNC_ID_DEV_COMMIT = 0x0D;

    public static final byte SUB_FUNC_ID_SEND_DEV_BIND_SUCCESS = 0x0E;

    // Reads a length-prefixed field: the byte at index holds the length, the data follows it.
    private static byte[] getPayload(int index, byte[] value) {
        if (index < 0 || index >= value.length) {
            return new byte[0];
        }
        // The length byte is masked with 0xFF so lengths 128 to 255 are not read as negative. It
        // is also clamped to the bytes actually left. Example: a 5-byte array, index 1 and a
        // length byte of 10 give min(10, 3) = 3 bytes copied from indexes 2 to 4.
        int payLoadLen = Math.min(value[index] & 0xFF, value.length - index - 1);
        byte[] bytes = new byte[payLoadLen];
        System.arraycopy(value, index + 1, bytes, 0, bytes.length);
        return bytes;
    }

    // Skips the 7-byte header and drops the last byte of the packet.
    private static byte[] getResultData(byte[] value) {
        // Result data is taken to begin after a fixed 7-byte header, and the last byte of the
        // packet is left out. Example: a 10-byte packet yields the 2 bytes at indexes 7 and 8. A
        // packet of 8 bytes or fewer yields an empty array.
        int index = 7;
        if (value.length - index - 1 <= 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[value.length - index - 1];
        System.arraycopy(value, index, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * Unlike getResultData, this copies everything from index to the end of the array, with no
     * length prefix read and no trailing byte dropped.
     */
    private static byte[] getResultDataTail(int index, byte[] value) {
        if (index < 0 || index >= value.length) {
            return new byte[0];
        }
        byte[] bytes = new byte[value.length - index];
        System.arraycopy(value, index, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * Gives the start of the next field: the length byte plus the bytes actually read. Example: a
     * 4-byte field at index 1 puts the next field at 6. Because a clamped field returns fewer
     * bytes, the next read can land at or past the end, and getPayload then returns an empty
     * array.
     */
    private static int nextIndex(int index, byte[] value) {
        return index + 1 + value.length;
    }

    public static BaseAck commACK(byte[] value, byte functionID, byte subFunctionID) {
        boolean chkCmd = DataStack.isCommonAck(value, functionID, subFunctionID);
        if (!chkCmd) {
            return new BaseAck((byte) 96);
        }

        byte[] resultData = getResultData(value);
        if (resultData.length == 0) {
            return new BaseAck((byte) 96);
        }
        // BaseAck is given the whole result array, state byte included. So in its data, index 0 is
        // the state and any fields start at index 1, as parseACKWifiStatePackData relies on.
        byte stateCode = resultData[0];
        return new BaseAck(stateCode, resultData);
    }


    /**
     * Writes each field as one length byte followed by its data. Only the low 8 bits of each
     * length are written, so every field must be at most 255 bytes. Example: {AA} and {BB, CC}
     * become 01 AA 02 BB CC, 5 bytes in all.
     */
    public static byte[] concatAppendLen(byte[]... bytesList) {
        int byteSize = 0;
        for (int i = 0; i < bytesList.length; i++) {
            byteSize += 1 + bytesList[i].length;
        }

        ByteBuffer bb = ByteBuffer.allocate(byteSize);
        for (byte[] item : bytesList) {
            bb.put((byte) item.length);
            bb.put(item);
        }
        System.out.println("concatAppendLen: " + byteSize + " bytes");
        return bb.array();
    }

    public static byte[] concatState(boolean state, byte[] bytes) {
        int byteSize = bytes.length;
        // The encoding is inverted: true is sent as 0x00 and false as 0x01, matching isSuccess,
        // where a state of 0 means success.
        byte[] stateByte = new byte[]{state ? (byte) 0x00 : (byte) 0x01};
        ByteBuffer bb = ByteBuffer.allocate(byteSize + 1);
        bb.put(stateByte);
        bb.put(bytes);
        byte[] stateAndBytes = bb.array();
        System.out.println("concatState: " + HexUtil.encodeHexStr(stateAndBytes));
        return stateAndBytes;
    }

    public static byte[] createBindCryptoData(String pdk, String salt, String sign, String givotp, String pda) {
        // Each argument must be a hex string. The fields go out in this fixed order (pdk, salt,
        // sign, givotp, pda), and the device reads them by position.
        byte[] resultBuff = concatAppendLen(HexUtil.decodeHex(pdk.toCharArray()),
                HexUtil.decodeHex(salt.toCharArray()),
                HexUtil.decodeHex(sign.toCharArray()),
                HexUtil.decodeHex(givotp.toCharArray()),
                HexUtil.decodeHex(pda.toCharArray()));

        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_CHANGE_CRYPTO, resultBuff);
    }

    public static BaseAck parseAckChangeCryptoData(byte[] value) {
        return commACK(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_CHANGE_CRYPTO);
    }

    public static byte[] createBindPackData() {
        // The bind request carries only the header and no payload.
        byte[] headBytes = DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_BIND_MSG);
        Log.d(TAG, "createBindPackData: headBytes " + Arrays.toString(headBytes));
        return headBytes;
    }

    public static byte[] createConfigWifiPackData(WifiInfo wifiInfo) {
        String ssid = "";
        String passWord = "";

        byte[] ssidBuff;
        byte[] passWordBuff;

        byte[] resultBuff;

        // SSID and password are turned into hex text by str2HexStr and then back into bytes. A
        // null wifiInfo or an empty value becomes a single 0x00 byte, so that field is still sent
        // with length 1.
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.ssid)) {
            ssid = wifiInfo.ssid;
            ssidBuff = HexUtil.hexStringToBytes(StringToAscii.str2HexStr(ssid));
        } else {
            ssidBuff = new byte[]{0x00};
        }

        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.passWord)) {
            passWord = wifiInfo.passWord;
            passWordBuff = HexUtil.hexStringToBytes(StringToAscii.str2HexStr(passWord));
        } else {
            passWordBuff = new byte[]{0x00};
        }

        // The timestamp field is always one zero byte.
        byte[] timeStampBuff = new byte[]{0x00};

        // This is a fallback for an encoded value that comes out empty: the payload then shrinks
        // to the single field 01 00 instead of the three SSID, password and timestamp fields.
        if (ssidBuff.length == 0 || passWordBuff.length == 0) {
            resultBuff = ILBleMessage.concatAppendLen(new byte[]{0x00});
        } else {
            resultBuff = ILBleMessage.concatAppendLen(ssidBuff, passWordBuff, timeStampBuff);
        }

        System.out.println(" createConfigWifiPackData " + resultBuff.length + " bytes");

        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_CONFIG_WIFI, resultBuff);
    }

    public static BaseAck parseAckConfigWifiPackData(byte[] value) {
        return commACK(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_CONFIG_WIFI);
    }

    public static BaseAck parseAckLoginSuccessData(byte[] value) {
        return commACK(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_LOGIN_SEND_DEV);
    }

    public static byte[] createLoginData() {
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_LOGIN);
    }

    public static byte[] createLoginCloudData(String deviceToken, String didKey, String messageKey) {
        byte[] resultBuff = concatAppendLen(HexUtil.decodeHex(deviceToken.toCharArray()),
                HexUtil.decodeHex(didKey.toCharArray()),
                HexUtil.decodeHex(messageKey.toCharArray()));
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_LOGIN_SEND_DEV, resultBuff);
    }

    public static LoginDevACK parseAckLoginPackData(byte[] value) {

        boolean chkCmd = DataStack.isCommonAck(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_LOGIN);
        if (!chkCmd) {
            return new LoginDevACK((byte) 96);
        }

        byte[] resultByte = getResultData(value);
        if (resultByte.length == 0) {
            return new LoginDevACK((byte) 96);
        }

        byte stateCode = resultByte[0];

        // On a non-zero state only the code is returned, and no fields are read.
        if (!isSuccess(resultByte)) {
            return new LoginDevACK(stateCode);
        }

        int offset = 1;
        byte[] dnByte = getPayload(offset, resultByte);
        offset = nextIndex(offset, dnByte);

        byte[] pdaByte = getPayload(offset, resultByte);
        offset = nextIndex(offset, pdaByte);

        byte[] dsignByte = getPayload(offset, resultByte);

        // The device name is decoded as text with the platform default charset. pda and dsign are
        // kept as hex strings.
        String dn = new String(dnByte);
        String pda = HexUtil.encodeHexStr(pdaByte);
        String dsign = HexUtil.encodeHexStr(dsignByte);

        System.out.println("dn:" + dn + " pda: " + pda + "\n dsign: " + dsign);

        return new LoginDevACK(stateCode, dn, pda, dsign);
    }

    public static WifiStateAck parseACKWifiStatePackData(byte[] value) {
        BaseAck baseAck = commACK(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_GET_BIND_STATE);
        if (!baseAck.isSuccess()) {
            return new WifiStateAck(baseAck.getState());
        }
        byte[] dataBuffer = baseAck.getData();
        // A successful reply still needs the state byte plus an incoming and an outgoing flag, so
        // anything under 3 bytes maps to state 96.
        if (dataBuffer == null || dataBuffer.length < 3) {
            return new WifiStateAck((byte) 96);
        }
        byte incomeByte = dataBuffer[1];
        byte outByte = dataBuffer[2];
        // The byte comparison is signed, so only flag values 0x01 to 0x7F count as connected.
        boolean isInWifi = incomeByte > 0x00;
        boolean isOutWifi = outByte > 0x00;
        return new WifiStateAck(baseAck.getState(), isInWifi, isOutWifi);
    }

    public static byte[] createGetWifiStatePackData() {
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_GET_BIND_STATE);
    }

    public static BindDevACK parseAckBindPackData(byte[] value) {
        boolean chkCmd = DataStack.isCommonAck(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_BIND_MSG);
        if (!chkCmd) {
            return new BindDevACK((byte) 96);
        }

        byte[] resultByte = getResultData(value);
        if (resultByte.length == 0) {
            return new BindDevACK((byte) 96);
        }

        byte stateCode = resultByte[0];

        if (!isSuccess(resultByte)) {
            return new BindDevACK(stateCode);
        }

        int offset = 1;
        // The bind reply carries four fields in order: dn, pda, pdc and dsign. This differs from
        // the login reply, which has no pdc.
        byte[] dnByte = getPayload(offset, resultByte);
        offset = nextIndex(offset, dnByte);

        byte[] pdaByte = getPayload(offset, resultByte);
        offset = nextIndex(offset, pdaByte);

        byte[] pdcByte = getPayload(offset, resultByte);
        offset = nextIndex(offset, pdcByte);

        byte[] dsignByte = getPayload(offset, resultByte);

        String dn = new String(dnByte);
        String pda = HexUtil.encodeHexStr(pdaByte);
        String pdc = HexUtil.encodeHexStr(pdcByte);
        String dsign = HexUtil.encodeHexStr(dsignByte);

        System.out.println("dn:" + dn + " pda: " + pda + "\n pdc :" + pdc + " dsign: " + dsign);

        return new BindDevACK(stateCode, dn, pda, pdc, dsign);
    }

    public static boolean isSuccess(byte[] value) {
        // This throws on an empty array. Every caller here checks the length before calling it.
        byte stateCode = value[0];
        return stateCode == 0;
    }

    public static BaseAck parseACKDeviceCommitSuccess(byte[] value) {
        return commACK(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_DEV_COMMIT);
    }

    public static byte[] createSendCommit() {
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_DEV_COMMIT);
    }

    public static NotifyTokenDevACK parseAckTokenPackData(byte[] value) {
        boolean chkCmd = DataStack.isCommonAck(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_NOTIFY_BIND_TOKEN);
        if (!chkCmd) {
            return new NotifyTokenDevACK((byte) 96);
        }
        byte[] resultByte = getResultData(value);
        if (resultByte.length == 0) {
            return new NotifyTokenDevACK((byte) 96);
        }
        byte stateCode = resultByte[0];

        if (!isSuccess(resultByte)) {
            return new NotifyTokenDevACK(stateCode);
        }

        int offset = 1;
        // After the state byte, every remaining byte is the token, decoded as text with the
        // platform default charset. There is no length prefix.
        byte[] tokenByte = getResultDataTail(offset, resultByte);

        String tokenData = new String(tokenByte);

        System.out.println(" tokenData :" + tokenData);
        return new NotifyTokenDevACK(stateCode, tokenData);
    }

    public static byte[] createSendBindSuccessMsg(boolean isSuccess, String msg) {
        // The layout is a state byte, then msg as one length-prefixed field. Example: isSuccess
        // true and msg "0102" give 00 02 01 02 before the header is added.
        byte[] concatBytes = concatAppendLen(HexUtil.decodeHex(msg.toCharArray()));
        byte[] concatStateBytes = concatState(isSuccess, concatBytes);
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_SEND_DEV_BIND_SUCCESS, concatStateBytes);
    }

    public static BaseAck parseBindSuccess(byte[] value) {
        return commACK(value, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_SEND_DEV_BIND_SUCCESS);
    }
}
