/*
 * Builds the app's OkHttp client for HTTPS. A trust manager that accepts the CA in the bundled
 * syvinix.crt is set into a TLS SSLContext, and the client uses that context's socket factory,
 * with one-minute connect and read timeouts.
 */
package br.com.syvinix.util;

import android.content.Context;

import com.commonsware.cwac.security.trust.TrustManagerBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class OkHttpsClient {

    /**
     * Each call builds a fresh client and SSL context; nothing is cached between calls.
     */
    public static OkHttpClient create(Context context) {

        return createHttpsClient(context);

    }

    private static OkHttpClient createHttpsClient(Context context) {

        TrustManagerBuilder tmb = new TrustManagerBuilder(context);

        // Trust the CA certificate bundled with the app
        try {
            // allowCA loads syvinix.crt through the context; a load failure is only printed, and
            // building goes on.
            tmb.allowCA("syvinix.crt");
        } catch (NullPointerException | GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        SSLContext sslContext = null;

        try {

            sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source keep the platform defaults, so only the
            // trust managers built above are set.
            sslContext.init(null, tmb.buildArray(), null);

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        OkHttpClient httpsClient = new OkHttpClient();
        httpsClient.setConnectTimeout(1, TimeUnit.MINUTES);
        httpsClient.setReadTimeout(1, TimeUnit.MINUTES);
        httpsClient.setSslSocketFactory(sslContext.getSocketFactory());

        return httpsClient;

    }

}
