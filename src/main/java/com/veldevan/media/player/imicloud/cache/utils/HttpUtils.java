/*
 * Gives one HttpsURLConnection an SSL context whose trust manager checks no certificates, and a
 * host name verifier that returns true. Other connections and the default SSL settings are not
 * changed.
 */
package com.veldevan.media.player.imicloud.cache.utils;

import android.annotation.SuppressLint;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Connection helpers of the video cache.
 */
public class HttpUtils {

    /**
     * Lets this one connection accept any certificate and host name; the cache calls it only when
     * its config asks to ignore certificate errors.
     */
    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    public static void trustAllCert(HttpsURLConnection connection) {
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array, not null, so code that walks the accepted issuers gets no
                // entries.
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new java.security.SecureRandom());
            connection.setSSLSocketFactory(context.getSocketFactory());
            connection.setHostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
