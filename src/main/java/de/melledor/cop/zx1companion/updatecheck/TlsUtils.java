/*
 * Helpers for client TLS: loading a key store from a raw resource, picking the platform default
 * X509 trust manager and building an SSLSocketFactory that presents the key store's keys and
 * limits each socket to the requested TLS versions the platform supports. Each non-private helper
 * logs and returns null on the checked exceptions it catches, so callers must test for null before
 * chaining them.
 */
package de.melledor.cop.zx1companion.updatecheck;

import android.content.Context;

import app.connectivity.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TlsUtils {

    private static final String TAG = "TlsUtils";

    /**
     * The match ignores case, so "tlsv1.2" in the configuration matches "TLSv1.2" from the
     * platform.
     */
    private static boolean containsIgnoreCase(String[] haystack, String needle) {
        for (String s : haystack) {
            if (needle.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result keeps the order and spelling of right, dropping entries not found in left; left
     * {TLSv1, TLSv1.2, TLSv1.3} and right {TLSv1.3, SSLv3} give {TLSv1.3}, and a version repeated
     * in right stays repeated.
     */
    private static String[] intersect(String[] left, String[] right) {
        List<String> intersection = new ArrayList<>();
        for (String item : right) {
            if (containsIgnoreCase(left, item)) {
                intersection.add(item);
            }
        }
        return intersection.toArray(new String[0]);
    }

    static X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            final TrustManager[] trustManagers = tmf.getTrustManagers();
            // The first X509TrustManager found is returned; any others are ignored.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
            Logger.error(TAG, "Unexpected default trust managers: " + Arrays.toString(trustManagers));
            return null;
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            Logger.error(TAG, "Failed to get default trust manager", e);
            return null;
        }
    }

    private static KeyManager[] createKeyManagers(KeyStore keyStore, String password)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyManagerFactory keyManagerFactory = KeyManagerFactory
                .getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password.toCharArray());
        return keyManagerFactory.getKeyManagers();
    }

    static SSLSocketFactory createSocketFactory(KeyStore keyStore, String password, TrustManager trustManager, String[] versions) {
        try {
            KeyManager[] keyManagers = createKeyManagers(keyStore, password);
            // Only the one given trust manager decides which servers are accepted.
            TrustManager[] trustManagers = new TrustManager[]{trustManager};
            return createSslSocketFactory(versions, keyManagers, trustManagers);
        } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException | KeyManagementException e) {
            Logger.error(TAG, "Failed to initialize key manager factory or SSL context", e);
            return null;
        }
    }

    private static SSLSocketFactory createSslSocketFactory(String[] versions, KeyManager[] keyManagers, TrustManager[] trustManagers)
            throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the context use its default source of randomness.
        sslContext.init(keyManagers, trustManagers, null);

        SSLEngine engine = sslContext.createSSLEngine();
        // The engine is asked only so that the versions this context can actually offer are known.
        String[] protocols = engine.getSupportedProtocols();
        String[] protocolsToUse = intersect(protocols, versions);
        if (protocolsToUse.length == 0) {
            // Thrown as NoSuchAlgorithmException so that createSocketFactory's catch logs it and
            // returns null.
            throw new NoSuchAlgorithmException("None of the requested TLS versions supported");
        }
        engine.setEnabledProtocols(protocolsToUse);

        // The engine above is not used for connections, so each socket gets the versions itself.
        final SSLSocketFactory factory = sslContext.getSocketFactory();
        return new SSLSocketFactory() {
            // Every createSocket overload passes through here; the cast holds because the factory
            // of an SSLContext makes SSLSockets.
            private Socket enableProtocols(Socket socket) {
                ((SSLSocket) socket).setEnabledProtocols(protocolsToUse);
                return socket;
            }

            @Override
            public String[] getDefaultCipherSuites() {
                // Cipher suites pass through unchanged; only the protocol versions are narrowed.
                return factory.getDefaultCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return factory.getSupportedCipherSuites();
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                // This overload layers TLS over a socket that is already connected, and it still
                // gets the version limit.
                return enableProtocols(factory.createSocket(socket, host, port, autoClose));
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return enableProtocols(factory.createSocket(host, port));
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                return enableProtocols(factory.createSocket(host, port, localHost, localPort));
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                return enableProtocols(factory.createSocket(host, port));
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                return enableProtocols(factory.createSocket(address, port, localAddress, localPort));
            }
        };
    }

    static KeyStore loadKeyStore(Context context, int resourceId, String type, String keyStorePassword) {
        // try-with-resources closes the resource stream on both success and failure.
        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            KeyStore keyStore = KeyStore.getInstance(type);
            char[] password = keyStorePassword.toCharArray();
            // A wrong password makes load throw IOException, which is caught below and turns into
            // null.
            keyStore.load(inputStream, password);
            return keyStore;
        } catch (IOException | KeyStoreException | CertificateException | NoSuchAlgorithmException e) {
            Logger.error(TAG, "Failed to load key store", e);
            return null;
        }
    }
}
