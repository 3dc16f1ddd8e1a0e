/*
 * Stand-in for com.commonsware.cwac.security.trust.TrustManagerBuilder of CWAC-Security (not
 * served). Own code, with only the members the app calls.
 */
package com.commonsware.cwac.security.trust;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds trust managers that trust the CA certificates read from the app's assets. With no CA
 * allowed, the platform's default trust is kept.
 */
public class TrustManagerBuilder {
    private final Context context;
    private KeyStore keyStore;

    public TrustManagerBuilder(Context context) {
        this.context = context;
    }

    /**
     * Trusts the X.509 certificate (PEM or DER) in the asset of that name.
     */
    public TrustManagerBuilder allowCA(String assetName) throws GeneralSecurityException, IOException {
        InputStream in = context.getAssets().open(assetName);

        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
            }
            keyStore.setCertificateEntry(assetName, CertificateFactory.getInstance("X.509").generateCertificate(in));
        } finally {
            in.close();
        }

        return this;
    }

    public TrustManager[] buildArray() throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        try {
            factory.init(keyStore);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }

        return factory.getTrustManagers();
    }
}
