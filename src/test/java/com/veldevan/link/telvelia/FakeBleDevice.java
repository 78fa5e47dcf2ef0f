/*
 * Sets up a shadow remote device whose GATT connections run onGatt, which publishes one service
 * with a write and a notify characteristic. Each app write goes through onWritten, where it is
 * decrypted when the session is encrypted and buffered. It is then cut into whole frames by the
 * length field and passed to handleFrame. handleFrame records the sub-function, fills the fields
 * tests read and answers through reply. reply posts each piece as a notification on the main
 * looper, so the app sees answers only as that looper runs. The encrypted flag and sharedKey
 * change how both directions work from the point they are set.
 */
package com.veldevan.link.telvelia;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays a BLE device for tests: it advertises, answers GATT through Robolectric's shadows, speaks
 * the bind, login and Wi-Fi frames (aa 01, message id, function 0x0c, sub-function, length, payload,
 * CRC-8 poly 0x07) and, once logged in, encrypts every piece with the ECDH key it agreed with
 * the app (AES-128-CBC, zero IV, 15 plain bytes per piece).
 */
public class FakeBleDevice {
    /**
     * These are the fixed service and characteristic UUIDs published in onGatt; CCC is the
     * standard client characteristic configuration descriptor UUID.
     */
    static final UUID SERVICE = UUID.fromString("4a6e4000-5e16-459a-9e5b-86f23a314181");
    static final UUID NOTIFY = UUID.fromString("4a6e4007-5e16-459a-9e5b-86f23a314181");
    static final UUID WRITE = UUID.fromString("4a6e4008-5e16-459a-9e5b-86f23a314181");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final String mac;
    final String deviceName;
    final String token;
    final BluetoothDevice device;
    /**
     * Each instance gets a fresh Curve25519 pair: the public key goes out in the login and bind
     * answers, and the private key computes the shared key.
     */
    final Curve25519KeyPair keys = Curve25519.getInstance(Curve25519.BEST).generateKeyPair();
    /**
     * Answers and repeated advertising are posted here, so they run only when Robolectric runs the
     * main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This buffer holds plain bytes that do not yet make a whole frame, carried from one write to
     * the next.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyChar;
    private byte[] sharedKey;
    private boolean encrypted;
    /**
     * msgId is incremented before each reply and cast to a byte, so the id in the frame wraps
     * after 255.
     */
    private int msgId;

    /** What the app sent: sub-functions in order, the Wi-Fi name and password, the signature. */
    final List<Integer> subFunctions = new ArrayList<>();
    String ssid;
    String password;
    String cloudSignature;
    /** A key the device shares with the cloud, and what the app forwarded from the cloud. */
    final byte[] cloudKey = {9, 8, 7, 6, 5, 4, 3, 2};
    List<byte[]> cloudKeys;
    /**
     * -1 means no 0x0E frame has come, or one came with an empty payload.
     */
    int bindResult = -1;
    /**
     * This is true only when the app's secret decrypted to its own public key and refuseLogin is
     * off.
     */
    boolean appSecretVerified;
    /** When set, the device refuses the login whatever the app sends. */
    boolean refuseLogin;
    /** When set, the device never answers the app's Wi-Fi state query. */
    boolean silentOnWifiState;

    public FakeBleDevice(String mac, String deviceName, String token) {
        this.mac = mac;
        this.deviceName = deviceName;
        this.token = token;
        // The address gives the shadow remote device; the interceptor makes the app's GATT
        // connections to it call onGatt.
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(deviceName);
        shadowOf(device).setGattConnectionInterceptor(this::onGatt);
    }

    /** Service data that the device advertises under 0xfe95, or null for none. */
    public byte[] serviceData;

    /** Reports this device to every scan running now. */
    public void advertise() {
        ScanRecord record = null;
        if (serviceData != null) {
            // Builds one advertising structure: a length byte covering the type, the UUID and the
            // data, then type 0x16 for 16-bit service data, then 0xfe95 little-endian. For
            // example, 2 bytes of data give an array of 6 bytes with ad[0] = 5.
            byte[] ad = new byte[4 + serviceData.length];
            ad[0] = (byte) (3 + serviceData.length);
            ad[1] = 0x16;
            ad[2] = (byte) 0x95;
            ad[3] = (byte) 0xfe;
            System.arraycopy(serviceData, 0, ad, 4, serviceData.length);
            record = ScanRecord.parseFromBytes(ad);
        }
        // Without service data the record is null, and the result carries only the device and an
        // RSSI of -50.
        ScanResult result = new ScanResult(device, record, -50, System.nanoTime());
        // The callback list is copied first, so a callback that stops its scan during the loop
        // does not change the list being walked.
        for (ScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Advertises now and every 100 ms from then on, as a device that is switched on does. */
    public void keepAdvertising() {
        advertise();
        // The method reposts itself, so advertising carries on for as long as the main looper runs
        // posted tasks; nothing in this class cancels it.
        handler.postDelayed(this::keepAdvertising, 100);
    }

    private void onGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write characteristic is subclassed so that every value the app sets is handed to
        // onWritten as soon as it is written.
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                boolean ok = super.setValue(value);
                // The value is cloned so that later changes to the caller's array cannot alter the
                // buffered bytes.
                onWritten(value.clone());
                return ok;
            }
        };
        notifyChar = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The notify characteristic gets a CCC descriptor that the app can write to turn
        // notifications on.
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        // The service is made discoverable and notification allowed before notifyConnection
        // reports the link up to the app.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyChar);
        shadowOf(gatt).notifyConnection(mac);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The 32-byte Curve25519 agreement is cut to its first 16 bytes for AES-128, and the
            // IV is all zeros. With PKCS5 padding a piece of up to 15 bytes becomes exactly one
            // 16-byte block.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void onWritten(byte[] piece) {
        // Each piece is decrypted on its own, so every encrypted write must be a whole padded
        // cipher text.
        byte[] plain = encrypted ? aes(Cipher.DECRYPT_MODE, sharedKey, piece) : piece;
        received.write(plain, 0, plain.length);
        byte[] buf = received.toByteArray();
        // A frame is 7 header bytes, the payload and one CRC byte, with a big-endian length in
        // bytes 5 and 6. For example, bytes 0x00 0x03 give len 3, an 11-byte frame and a payload
        // at indexes 7 to 9. The loop stops when fewer bytes remain, keeping them for the next
        // write, and the CRC is not checked.
        while (buf.length >= 7) {
            int len = ((buf[5] & 0xFF) << 8) | (buf[6] & 0xFF);
            if (buf.length < 8 + len) {
                break;
            }
            byte[] frame = Arrays.copyOf(buf, 8 + len);
            buf = Arrays.copyOfRange(buf, 8 + len, buf.length);
            handleFrame(frame[4], Arrays.copyOfRange(frame, 7, 7 + len));
        }
        // After the loop, only the unconsumed tail stays in the buffer.
        received.reset();
        received.write(buf, 0, buf.length);
    }

    /**
     * Each item is written as a one-byte length followed by its bytes; for example, {1,2} and {3}
     * give 02 01 02 01 03.
     */
    private static byte[] fields(byte[]... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] item : items) {
            out.write(item.length);
            out.write(item, 0, item.length);
        }
        return out.toByteArray();
    }

    /**
     * Reverses fields from index from onward, reading a length byte and then that many bytes,
     * until the data ends.
     */
    private static List<byte[]> readFields(byte[] data, int from) {
        List<byte[]> list = new ArrayList<>();
        int i = from;
        while (i < data.length) {
            int n = data[i] & 0xFF;
            list.add(Arrays.copyOfRange(data, i + 1, i + 1 + n));
            i += 1 + n;
        }
        return list;
    }

    private void handleFrame(int sub, byte[] payload) {
        // Every sub-function is recorded before it is handled, unknown ones included, so tests can
        // check which steps the app reached and in what order.
        subFunctions.add(sub);
        switch (sub) {
            case 0x03: // login: answer with name, public key and a signature
                reply(sub, concat(new byte[]{0}, fields(deviceName.getBytes(StandardCharsets.UTF_8),
                        keys.getPublicKey(), new byte[]{1, 2, 3, 4})));
                break;
            case 0x04: { // the app's key, its secret and the cloud's signature
                List<byte[]> f = readFields(payload, 0);
                // Agreement between the app's public key in field 0 and this private key gives the
                // same shared key the app derives.
                sharedKey = Curve25519.getInstance(Curve25519.BEST).calculateAgreement(f.get(0), keys.getPrivateKey());
                byte[] secret = aes(Cipher.DECRYPT_MODE, sharedKey, f.get(1));
                // The app proves it holds the shared key when field 1 decrypts to a secret whose
                // first 32 bytes equal its public key.
                appSecretVerified = Arrays.equals(f.get(0), Arrays.copyOf(secret, 32)) && !refuseLogin;
                cloudSignature = new String(f.get(2), StandardCharsets.ISO_8859_1);
                reply(sub, new byte[]{(byte) (appSecretVerified ? 0 : 1)});
                // Encryption is switched on only after this answer has been built, because reply
                // reads the flag at once, so the 0x04 status goes out in plain.
                encrypted = appSecretVerified;
                break;
            }
            case 0x01: // bind: answer with name, public keys for app and cloud, a signature
                reply(sub, concat(new byte[]{0}, fields(deviceName.getBytes(StandardCharsets.UTF_8),
                        keys.getPublicKey(), cloudKey, new byte[]{5, 6, 7, 8})));
                break;
            case 0x0D: // commit
                reply(sub, new byte[]{0});
                break;
            case 0x02: { // the app's key and secret, then the cloud's key, secret and signature
                List<byte[]> f = readFields(payload, 0);
                sharedKey = Curve25519.getInstance(Curve25519.BEST).calculateAgreement(f.get(0), keys.getPrivateKey());
                byte[] secret = aes(Cipher.DECRYPT_MODE, sharedKey, f.get(1));
                appSecretVerified = Arrays.equals(f.get(0), Arrays.copyOf(secret, 32)) && !refuseLogin;
                // Fields 2 to 4 are the cloud's key, secret and signature, and subList keeps them
                // as a view of f.
                cloudKeys = f.subList(2, 5);
                reply(sub, new byte[]{(byte) (appSecretVerified ? 0 : 1)});
                break;
            }
            case 0x0E: // the app tells the bind result; from here on the session is encrypted
                bindResult = payload.length > 0 ? payload[0] : -1;
                reply(sub, new byte[]{0});
                // In registration, encryption starts only after the bind-result answer has gone
                // out in plain.
                encrypted = appSecretVerified;
                break;
            case 0x05: // Wi-Fi state: not on a network yet
                if (!silentOnWifiState) {
                    // Three zero bytes report no Wi-Fi yet; when silentOnWifiState is set, nothing
                    // is sent and the app's query gets no answer.
                    reply(sub, new byte[]{0, 0, 0});
                }
                break;
            case 0x06: { // Wi-Fi name and password, then the bind token
                List<byte[]> f = readFields(payload, 0);
                ssid = new String(f.get(0), StandardCharsets.UTF_8);
                password = new String(f.get(1), StandardCharsets.UTF_8);
                reply(sub, new byte[]{0});
                // The 0x07 token notice follows the 0x06 ack without being asked for, and its
                // first byte is status 0.
                reply(0x07, concat(new byte[]{0}, token.getBytes(StandardCharsets.UTF_8)));
                break;
            }
            default:
                // Any other sub-function gets a one-byte answer of 96.
                reply(sub, new byte[]{96});
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * CRC-8 with polynomial 0x07, starting at 0, most significant bit first and with no
     * reflection. For example, the single byte 0x01 shifts up to 0x80 and then XORs to 0x07.
     */
    private static byte crc8(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    private void reply(int sub, byte[] payload) {
        byte[] frame = new byte[8 + payload.length];
        frame[0] = (byte) 0xaa;
        frame[1] = 0x01;
        frame[2] = (byte) (++msgId);
        frame[3] = 0x0c;
        frame[4] = (byte) sub;
        frame[5] = (byte) (payload.length >> 8);
        frame[6] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 7, payload.length);
        // The CRC covers every byte before it, the header included.
        frame[frame.length - 1] = crc8(frame, frame.length - 1);
        // Plain frames go out in 20-byte pieces, and encrypted ones in 15-byte pieces so that each
        // piece pads to one 16-byte block. For example, an encrypted 20-byte frame goes out as
        // pieces of 15 and 5 bytes.
        int step = encrypted ? 15 : 20;
        for (int off = 0; off < frame.length; off += step) {
            byte[] piece = Arrays.copyOfRange(frame, off, Math.min(frame.length, off + step));
            byte[] sent = encrypted ? aes(Cipher.ENCRYPT_MODE, sharedKey, piece) : piece;
            // Each piece is posted separately, so the app receives the pieces in order as the main
            // looper runs its queue, and each notification carries the value set just before it.
            handler.post(() -> {
                notifyChar.setValue(sent);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar);
            });
        }
    }
}
