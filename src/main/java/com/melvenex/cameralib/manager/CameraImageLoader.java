package com.melvenex.cameralib.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.Network;
import com.veldevan.comm.util.PacketConvertUtils;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.device.ICameraClientMessage;
import com.melvenex.cameralib.utils.VideoDecryption;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraImageLoader extends BaseImageDownloader {
    public static final String TAG = "CameraImageLoader";
    public static final String CAMERA_PREFIX = "camera://"; //sd卡缩略图
    public static final String FDS_PREFIX = "fds://";
    /**
     * Not final, so getStream compares against whatever value this static holds at the time of
     * each call.
     */
    public static String AL_PREFIX = "alibaba://";
    DeviceInfo deviceInfo;
    /**
     * Shared by queryPictureUrl, requestObjectUrl and getCameraThumbStream; with three threads, at
     * most three of their tasks run at once and later ones queue while their callers stay blocked.
     */
    ExecutorService executor = Executors.newFixedThreadPool(3);

    public CameraImageLoader(Context context, DeviceInfo deviceInfo) {
        super(context);
        this.deviceInfo = deviceInfo;
    }

    private String cutOgiginConfigUri(String url) {
        if (url == null) {
            return null;
        }
        if (url.lastIndexOf("http://config/") == 0) {
            url = url.substring("http://config/".length());
        } else if (url.lastIndexOf("https://config/") == 0) {
            url = url.substring("https://config/".length());
        } else {
            return null;
        }
        return url;
    }

    /**
     * Returns null for a null key, a key that is not 16 bytes long, or any cipher failure such as
     * bad padding. ECB with PKCS5 padding means a valid buffer is a whole number of 16-byte
     * blocks.
     */
    private byte[] decrypt(byte[] buffer, byte[] key) {
        if (key == null) {
            return null;
        }

        if (key.length != 16) {
            return null;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(buffer);
            return original;
        } catch (Exception ex) {
        }

        return null;
    }

    // Downloads the encrypted file, decrypts it with the key from the uri and caches it
    private String downloadVideoFile(String imageUri, String urlStr, Object extra) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // The cache name keeps the text before the last '|' with slashes made underscores, e.g.
        // "a/b.mp4|k" becomes "a_b.mp4", while the key is read from the unchanged URI.
        // getStreamFromFile in getConfigStream relies on this same naming.
        String fileNewUri = getFileUri(imageUri.replace("/", "_"));
        String key = getKeyUri(imageUri);
        // Without a '|', getFileUri gives null and the method stops here, since getKeyUri would
        // return the whole string instead.
        if (fileNewUri == null || key == null) {
            return null;
        }
        File file = new File(cacheDir, fileNewUri);
        // Decrypted bytes go to the .tmp file and are renamed only after a full write, so the
        // exists check below only ever matches complete files.
        File tmpFile = new File(cacheDir, fileNewUri + ".tmp");
        if (file.exists()) {
            return "file://" + file.getAbsolutePath();
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = createConnection(urlStr, extra);

            int redirectCount = 0;
            // Follows at most two 3xx responses through their Location header; a third redirect
            // response is then read as if it were the body.
            while (conn.getResponseCode() / 100 == 3 && redirectCount < 2) {
                conn = createConnection(conn.getHeaderField("Location"), extra);
                redirectCount++;
            }

            is = conn.getInputStream();
            int size = conn.getContentLength();
            if (size < 0) {
                // No Content-Length (a chunked reply): the body is read to its end first
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                IoUtils.copyStream(is, body, null);
                size = body.size();
                is = new ByteArrayInputStream(body.toByteArray());
            }
            // The buffer holds exactly the body length, and the loop reads until it is full or the
            // stream ends early.
            byte[] buffer = new byte[size];
            int offset = 0;
            while (offset < size) {
                int read = is.read(buffer, offset, size - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }

            conn.disconnect();
            conn = null;
            is.close();
            is = null;

            // A short body returns null before anything is written, so nothing is cached for it.
            if (offset != size) {
                return null;
            }

            byte[] decryptByte = decrypt(buffer, hexStringToByteArray(key));
            if (decryptByte == null) {
                return null;
            }

            fos = new FileOutputStream(tmpFile);

            fos.write(decryptByte);

            fos.close();
            fos = null;
            tmpFile.renameTo(file);
            return "file://" + file.getAbsolutePath();
        } catch (IOException e) {
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        } finally {
            // On success the streams were already closed and nulled above, so these closes act
            // only on the error paths.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Everything before the last '|', e.g. "x|y|k" gives "x|y". With no '|', substring(0, -1)
     * throws, which is caught and becomes null.
     */
    private String getFileUri(String url) {
        if (url == null) {
            return null;
        }
        try {
            String fileUri = url.substring(0, url.lastIndexOf("|"));
            return fileUri;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Everything after the last '|'. With no '|', lastIndexOf gives -1, so the whole string comes
     * back.
     */
    private String getKeyUri(String url) {
        if (url == null) {
            return null;
        }
        try {
            String keyUri = url.substring(url.lastIndexOf("|") + 1);
            return keyUri;
        } catch (Exception ex) {
        }

        return null;
    }

    // The first hex digit of the key is stored shifted down by one
    private byte[] hexStringToByteArray(String s) {
        if (s == null || s.length() <= 0) {
            return null;
        }
        String szRet = "";
        // Only the first character is changed: '9' becomes 'A', 'F' or 'f' becomes '0', and any
        // other character becomes the next character, e.g. '3' becomes '4'.
        int chr = s.charAt(0);
        if (chr == 'F' || chr == 'f') {
            szRet = "0" + s.substring(1);
        } else if (chr == '9') {
            szRet = "A" + s.substring(1);
        } else {
            szRet = String.valueOf((char) (chr + 1)) + s.substring(1);
        }
        // Each pair of hex digits becomes one byte, so a 32-character key gives the 16 bytes that
        // decrypt requires.
        int len = szRet.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(szRet.charAt(i), 16) << 4)
                    + Character.digit(szRet.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Blocks the caller until the request callback fires. It returns the "url" string of the
     * reply's result object, or null on failure, on a parse error or if the wait is interrupted.
     */
    String queryPictureUrl(final String pictureId) {
        final String[] result = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject=new JSONObject();
                try {
                    // Sends the device id as iotId and the single picture id as pictureIdList,
                    // with type 0.
                    jsonObject.put("iotId",deviceInfo.getDeviceId());
                    jsonObject.put("pictureIdList",pictureId);
                    jsonObject.put("type",0);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                Log.d(TAG, "geALImageData : "+jsonObject.toString());
                ILNetItem item = new ILNetItem.Builder()
                        .apiUrl("/vision/customer/picture/querybyids")
                        .params(String.valueOf(jsonObject))
                        .model(ILNetModel.MODEL_2)
                        .create();
                ILNetKit.getDefault().request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        result[0] = null;
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // optString returns an empty string when "url" is absent, while a
                            // missing "result" object throws and leaves the result null.
                            String url = json.getJSONObject("result").optString("url");
                            result[0] = url;
                            latch.countDown();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            latch.countDown();
                        }
                    }
                });
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {

        }
        return result[0];
    }

    @Deprecated
    String requestObjectUrl(final String objName) {
        final String[] result = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("obj_name", objName);
                } catch (JSONException e) {

                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {

        }
        return result[0];
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        // Each prefix below selects a separate source, and the last branch falls through to the
        // base downloader for ordinary schemes.
        Log.d(TAG, "getStream: " + imageUri + "extra " + extra);
        if (imageUri.startsWith(FDS_PREFIX)) {
            String key = null;
            String urlStr = null;
            int i = imageUri.lastIndexOf("?");
            if (i < 0) {
                urlStr = imageUri.substring(FDS_PREFIX.length());
            } else {
                urlStr = imageUri.substring(FDS_PREFIX.length(), i);
                key = imageUri.substring(i + 1);
            }

            urlStr = requestObjectUrl(urlStr);

            if (TextUtils.isEmpty(urlStr)) {
                throw new IOException("not get url");
            }

            URL url = new URL(urlStr);
            HttpURLConnection imgUrlConnection = null;
            boolean isCmwap = Network.isCmwap(BaseApplication.getAppContext());
            // On this network type the request goes to the address from Network.getCMWapUrl, and
            // the real host travels in X-Online-Host. Redirects are followed by hand and rewritten
            // the same way, stopping at a response with no Location.
            if (isCmwap) {
                // setFollowRedirects is a static HttpURLConnection setting, so it also applies to
                // connections opened later elsewhere in the process.
                HttpURLConnection.setFollowRedirects(false);
                String cmwapurl = Network.getCMWapUrl(url);
                String host = url.getHost();
                imgUrlConnection = (HttpURLConnection) new URL(cmwapurl).openConnection();
                imgUrlConnection.setRequestProperty("X-Online-Host", host);
                int code = imgUrlConnection.getResponseCode();
                while ((code >= 300 && code < 400)) {
                    String urLocation = imgUrlConnection.getHeaderField("location");
                    if (TextUtils.isEmpty(urLocation)) {
                        break;
                    }
                    URL nextUrl = new URL(urLocation);
                    cmwapurl = Network.getCMWapUrl(nextUrl);
                    host = nextUrl.getHost();
                    imgUrlConnection = (HttpURLConnection) new URL(cmwapurl).openConnection();
                    imgUrlConnection.setRequestProperty("X-Online-Host", host);
                    code = imgUrlConnection.getResponseCode();
                }
            } else {
                imgUrlConnection = (HttpURLConnection) url.openConnection();
                HttpURLConnection.setFollowRedirects(true);
            }
            imgUrlConnection.setConnectTimeout(10 * 1000);
            imgUrlConnection.setReadTimeout(15 * 1000);
            imgUrlConnection.connect();
            InputStream stream = imgUrlConnection.getInputStream();

            if (TextUtils.isEmpty(key)) {
                return stream;
            }

            // Same buffering as in downloadVideoFile: the whole body is in memory before
            // VideoDecryption gets it along with the key string.
            int size = imgUrlConnection.getContentLength();
            if (size < 0) {
                // No Content-Length (a chunked reply): the body is read to its end first
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                IoUtils.copyStream(stream, body, null);
                size = body.size();
                stream = new ByteArrayInputStream(body.toByteArray());
            }
            byte[] buffer = new byte[size];
            int offset = 0;
            while (offset < size) {
                int read = stream.read(buffer, offset, size - offset);
                if (read == -1) {
                    break;
                }
                offset += read;
            }
            byte[] decryptByte = VideoDecryption.decryption(buffer, key);
            return new ByteArrayInputStream(decryptByte);
        }else if (imageUri.startsWith(CAMERA_PREFIX)){
            long timestamp = Long.valueOf(imageUri.substring(CAMERA_PREFIX.length()));
            return getCameraThumbStream(timestamp);
        } else if (imageUri.startsWith("http://config") || imageUri.startsWith("https://config")) {
            return getConfigStream(imageUri, extra);
        } else if(imageUri.startsWith(AL_PREFIX)){
            String urlStr = null;
            // The picture id is the text after the last '?', or everything after the prefix when
            // there is none, e.g. a URI ending in "?123" gives "123".
            int i = imageUri.lastIndexOf("?");
            String pic_ID;
            if (i < 0) {
                pic_ID=imageUri.substring(AL_PREFIX.length());
            } else {
                pic_ID = imageUri.substring(i + 1);
            }

            Log.d(TAG, "getStream: pic_ID :"+pic_ID);

            urlStr=queryPictureUrl(pic_ID);

            Log.d(TAG, "getStream: urlStr "+urlStr);

            return super.getStream(urlStr,extra);
        }
        else {
            return super.getStream(imageUri, extra);
        }
    }
    /**
     * Reads from the decrypted cache file when it exists, named the same way as in
     * downloadVideoFile, so a cached item needs no network access.
     */
    protected InputStream getConfigStream(String imageUri, Object extra) throws IOException {
        String fileId = cutOgiginConfigUri(imageUri);
        String fileNewUri = getFileUri(fileId);
        if (fileNewUri == null) {
            throw new IOException("file name is null");
        }
        File cacheDir = StorageUtils.getCacheDirectory(context);
        File fileCache = new File(cacheDir, getFileUri(fileId.replace("/", "_")));
        if (fileCache.exists()) {
            return getStreamFromFile("file://" + fileCache.getAbsolutePath(), extra);
        }
        String[] urlStr = {null};
        String result = downloadVideoFile(fileId, urlStr[0], extra);
        if (result == null) {
            throw new IOException("downloading video file ecounts error.");
        }
        return getStreamFromFile(result, extra);
    }
    /**
     * Blocks until the device download finishes. The millisecond timestamp is cut to whole
     * seconds, e.g. 12345000 becomes 12345, and packed into a four-byte parameter with
     * PacketConvertUtils.
     */
    InputStream getCameraThumbStream(final long timestamp) throws IOException {
        final CountDownLatch latch = new CountDownLatch(1);
        final InputStream[] streams= {null};
        executor.execute(new Runnable() {
            // Kept as fields of the Runnable so that chunks from successive onResponse calls add
            // up in one buffer.
            byte[] buffer = null;
            int offset = 0;
            @Override
            public void run() {
                if (deviceInfo == null){
                    return;
                }
                byte[] param = PacketConvertUtils.intToByteArray((int)(timestamp / 1000), false);
                Log.d(TAG, "run: "+timestamp);
                CameraManagerSDK.getClientMessage(deviceInfo).downloadClientFile(5, param, new ICameraClientMessage.IDownloadFileCallback() {
                    @Override
                    public void onError(int errorCode) {
                        streams[0] = null;
                        buffer = null;
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(int size, byte[] data) {
                        // The first chunk sizes the buffer as its own length plus size, treating
                        // size as the bytes still to come. A first chunk of 1024 bytes with size
                        // 3072 gives a 4096-byte buffer, and later chunks are copied in at offset.
                        if (buffer == null){
                            buffer = new byte[data.length + size];
                            offset = 0;
                        }
                        System.arraycopy(data, 0, buffer, offset, data.length);
                        offset += data.length;
                        // size 0 marks the last chunk and publishes the stream; a negative size
                        // releases the caller with no stream.
                        if (size == 0){
                            streams[0] = new ByteArrayInputStream(buffer);
                            buffer = null;
                            latch.countDown();
                        } else if (size < 0){
                            latch.countDown();
                        }
                    }
                });
            }
        });


        try {
            latch.await();
        } catch (InterruptedException e) {

        }
        // A stream that is still null after the wait, from onError, a negative size or an
        // interrupted wait, becomes an IOException.
        if (streams[0] == null){
            throw new IOException("download cameraSdCard thumb file error");
        }
        return streams[0];
    }

}
