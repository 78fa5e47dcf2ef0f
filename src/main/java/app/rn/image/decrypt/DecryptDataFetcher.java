/*
 * Supplies Glide with image bytes for a model string that is a URI carrying pk, imagePath, bucket
 * and pwd query parameters. loadData checks those parameters and hands the work to a background
 * pool. There, the cloud API is asked for a download URL, and the image is fetched over HTTP, with
 * manual redirect handling on CMWAP networks. The body goes through LocalProxyUtils.saveFileAES
 * with pwd into a cache file, and a stream over that file is delivered to Glide's callback. The
 * stream is kept in a field so cleanup can close it after Glide has read it.
 */
package app.rn.image.decrypt;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.VideoDownloadManager;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptDataFetcher implements DataFetcher<InputStream> {
    public final String TAG;
    /**
     * The request URL.
     */
    public final String url;
    /**
     * Set on the worker thread by fetchAndDecrypt; closed and cleared by cleanup.
     */
    public InputStream inputStream;
    /**
     * Volatile because cancel may come from another thread, but the flag is checked only at the
     * start of loadData, not during a fetch.
     */
    public volatile boolean cancelled;

    public DecryptDataFetcher(String url) {
        TAG = "DecryptDataFetcher";
        this.url = url;
    }


    /**
     * Runs on a pool thread, blocking first for the download URL and then for the download itself.
     * A failed URL lookup leaves downloadUrl null, which openInputStream turns into an
     * IOException, so that case also reaches onLoadFailed.
     */
    private void fetchAndDecrypt(String pk, String filePath, String bucket, String pwd, DataCallback<? super InputStream> callback) {


        String downloadUrl = null;
        try {
            downloadUrl = requestDownloadUrl(pk, filePath, bucket);
            Ilog.d(TAG, "getDownLoadUrl onSuccess");
        } catch (InterruptedException e) {
            callback.onLoadFailed(e);
        }

        try {
            inputStream = openInputStream(downloadUrl, pwd, filePath);
            callback.onDataReady(inputStream);
        } catch (IOException e) {
            callback.onLoadFailed(e);
        }
    }

    /**
     * When pwd is empty the raw network stream is returned. Otherwise the whole body is passed to
     * saveFileAES into a cache file, so the network read is finished before this returns. loadData
     * rejects an empty pwd, so loads from Glide always take the cache-file branch.
     */
    private InputStream openInputStream(String downloadUrl, String pwd, String imagePath) throws IOException {
        if (TextUtils.isEmpty(downloadUrl)) {
            throw new IOException("not get url");
        }
        String shortPath;
        URL url = new URL(downloadUrl);
        HttpURLConnection conn;
        // On CMWAP the request is sent to the URL from getCMWapUrl, with the real host in
        // X-Online-Host. Each 3xx Location is rewritten the same way until a non-3xx code or an
        // empty Location ends the loop.
        if (ILNetworkUtils.isCmwap(BaseApp.getContext())) {
            // setFollowRedirects is a static HttpURLConnection setting, so this changes redirect
            // handling for later connections across the process; the other branch sets it back to
            // true.
            HttpURLConnection.setFollowRedirects(false);
            String cmWapurl = ILNetworkUtils.getCMWapUrl(url);
            String onlinehost = url.getHost();
            URL cmwapUrl = null;
            cmwapUrl = new URL(cmWapurl);
            conn = (HttpURLConnection) cmwapUrl.openConnection();

            conn.setRequestProperty("X-Online-Host", onlinehost);
            int code = conn.getResponseCode();
            // Follow redirects manually through the CMWAP proxy
            while (code >= 300 && code < 400) {
                String redirect = conn.getHeaderField("location");
                if (TextUtils.isEmpty(redirect))
                    break;
                URL redirectUrl = new URL(redirect);
                cmWapurl = ILNetworkUtils.getCMWapUrl(redirectUrl);
                onlinehost = redirectUrl.getHost();
                cmwapUrl = new URL(cmWapurl);
                conn = (HttpURLConnection) cmwapUrl.openConnection();
                conn.setRequestProperty("X-Online-Host", onlinehost);
                code = conn.getResponseCode();
            }
        } else {
            conn = (HttpURLConnection) url.openConnection();
            HttpURLConnection.setFollowRedirects(true);
        }

        // Timeouts are in milliseconds: 10 s to connect and 15 s between reads.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);

        conn.connect();
        InputStream inputStream = conn.getInputStream();

        if (TextUtils.isEmpty(pwd)) {
            return inputStream;
        } else {
            long totalSize = conn.getContentLength();

            // The cache file name depends only on imagePath: the MD5 of the path plus .rawjpg
            // under cacheRoot/image. Repeated loads of one path therefore use one file name.
            shortPath = LocalProxyUtils.computeMD5(imagePath);
            LocalProxyConfig downloadConfig = VideoDownloadManager.getInstance().downloadConfig();
            File file = new File(downloadConfig.getCacheRoot() + File.separator + "image" + File.separator + shortPath + ".rawjpg");
            // Creates cacheRoot/image the first time it is needed.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            LocalProxyUtils.saveFileAES(inputStream, pwd, file);
            Log.i(TAG, "getHttpInputStream: outputFile" + file.getAbsolutePath());
            // Glide reads from the cache file, and this stream is the one cleanup later closes.
            return new FileInputStream(file);
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag; a fetch already running on the pool is not interrupted.
        cancelled = true;
    }


    /**
     * Glide calls this once it is done with the data. The field is cleared even if close throws,
     * so a second call does nothing.
     */
    @Override
    public void cleanup() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }
    }


    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }


    @NonNull
    @Override
    public DataSource getDataSource() {
        // Reported as LOCAL because, for every model loadData accepts, the stream handed over is
        // read from the on-disk cache file.
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // A fetcher cancelled before loading reports null data rather than a failure.
        if (cancelled) {
            callback.onDataReady(null);
            return;
        }
        Uri uri = Uri.parse(url);

        String pk = uri.getQueryParameter("pk");
        String imagePath = uri.getQueryParameter("imagePath");
        String bucket = uri.getQueryParameter("bucket");
        String pwd = uri.getQueryParameter("pwd");

        // All four parameters are required, so a model without pwd fails here before any network
        // call.
        if (TextUtils.isEmpty(pk) || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(pwd)) {
            callback.onLoadFailed(new IllegalArgumentException(" params" + url));
            return;
        }
        // Returns at once; the callback is invoked later from the pool thread.
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> fetchAndDecrypt(pk, imagePath, bucket, pwd, callback));
    }

    /**
     * Turns the asynchronous cloud API call into a blocking one: either callback releases the
     * latch, and the one-element array carries the URL out of the anonymous class. Returns null on
     * failure or when the response has no URL. The wait has no timeout if neither callback fires.
     */
    private String requestDownloadUrl(String pk, String imagePath, String bucket) throws InterruptedException {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final String[] strings = {null};
        IMIVideoCloudApi.getInstance().downloadCloudFile(pk, IMIVideoCloudApi.TYPE_META, imagePath, bucket, new ILCallback<DownloadUrlBean>() {
            @Override
            public void onSuccess(DownloadUrlBean downloadUrlBean) {
                Ilog.d(TAG, "getDownLoadUrl onSuccess getDownLoadUrl: " + downloadUrlBean.toString());
                String downloadUrl = downloadUrlBean.getDownloadUrl();
                if (TextUtils.isEmpty(downloadUrl)) {
                    Ilog.e(TAG, "getDownLoadUrl onSuccess url == null ");
                }
                strings[0] = downloadUrl;
                countDownLatch.countDown();
            }

            @Override
            public void onFailed(ILException e) {
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        return strings[0];
    }

    /**
     * Builds both the AES key and the CBC IV from pwd, so init succeeds only for a 16-byte pwd.
     * Any failure, such as a wrong length or bad padding, is logged and yields null.
     */
    public byte[] decrypt(byte[] cipherText, byte[] pwd) {
        try {
            final SecretKeySpec key = new SecretKeySpec(pwd, "AES");
            final IvParameterSpec ivParams = new IvParameterSpec(pwd);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
            return cipher.doFinal(cipherText);
        } catch (Exception ex) {
            Ilog.e(TAG, "  decryption Exception " + ex.toString());
            ex.printStackTrace();
        }
        return null;
    }
}
