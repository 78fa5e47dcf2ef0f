/*
 * Runs plain HTTP GETs and reads response bodies into bytes. getInputStream returns the body
 * stream only for a 200 answer, and null for any other answer or any I/O failure.
 * convertIsToByteArray reads a stream to its end and closes it, so the two are meant to be used
 * together.
 */
package com.veldevan.independent.weather;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs of the weather and location services: the body of a URL as a stream, and a
 * stream read into bytes. A failed request gives null.
 */
public class HttpUtils {

    /**
     * Ten seconds, applied to both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 10_000;
    private static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    private HttpUtils() {
    }

    public InputStream getInputStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            // Any code other than 200 disconnects and gives null, so redirects and errors look the
            // same to the caller.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            // The caller owns the stream and must close it; convertIsToByteArray does this.
            return connection.getInputStream();
        } catch (IOException e) {
            // A malformed URL is an IOException too, so it also gives null rather than throwing.
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it; a null stream gives no bytes.
     */
    public byte[] convertIsToByteArray(InputStream inputStream) {
        if (inputStream == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1.
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // What was read so far is returned.
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        // On a read error the bytes received so far are returned, so a short array does not prove
        // the body was complete.
        return out.toByteArray();
    }
}
