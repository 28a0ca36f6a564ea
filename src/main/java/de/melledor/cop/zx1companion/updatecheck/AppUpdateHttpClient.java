/*
 * Builds the OkHttpClient for the update check from a client certificate key store in a raw
 * resource, the platform default trust manager and the TLS versions listed in
 * config_update_check_tls_versions. It logs an error and returns null when the key store, trust
 * manager or socket factory cannot be made, and UpdateChecker then records the check as failed.
 */
package de.melledor.cop.zx1companion.updatecheck;

import android.content.Context;

import app.connectivity.Logger;

import okhttp3.OkHttpClient;

import de.melledor.cop.zx1companion.googleplay.R;

import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.crypto.AesStringDecoder;

class AppUpdateHttpClient {

    static OkHttpClient createClient(Context context) {
        KeyStore keyStore = TlsUtils.loadKeyStore(context, R.raw.zx1comp_clientcert, "PKCS12", getKeyStorePassword());
        X509TrustManager trustManager = TlsUtils.getDefaultTrustManager();
        if (keyStore != null && trustManager != null) {
            SSLSocketFactory socketFactory = TlsUtils.createSocketFactory(
                    keyStore, getKeyStorePassword(), trustManager, getTlsVersions(context));
            if (socketFactory != null) {
                return new OkHttpClient.Builder()
                        .sslSocketFactory(socketFactory, trustManager)
                        .build();
            }
        }
        Logger.error("AppUpdateHttpClient", "Failed to initialize SSL context for HTTP client");
        return null;
    }

    /**
     * Any exception from decoding becomes IllegalStateException, so this case throws out of
     * createClient instead of returning null.
     */
    private static String getKeyStorePassword() {
        try {
            return AesStringDecoder.decodeSecret();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String[] getTlsVersions(Context context) {
        return context.getResources().getStringArray(R.array.config_update_check_tls_versions);
    }
}
