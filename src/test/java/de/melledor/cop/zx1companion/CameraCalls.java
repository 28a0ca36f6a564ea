/*
 * Sets up a faked Wi-Fi network and a created NsdHelperService for the service tests, then plays
 * the camera's side. wifiChanged announces the network or takes it away through the registered
 * callbacks, and on arrival reads the port from the service's NsdManager registration. call builds
 * a signed GET to that port and returns the HTTP status. call depends on a wifiChanged(true)
 * having set the port, which the constructor already does.
 */
package de.melledor.cop.zx1companion;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.nsd.DeviceNameProvider;

/**
 * The phone on a Wi-Fi network with the pairing service running, and the camera's calls to it:
 * HTTP on loopback with the AuthKey made by the pairing rule (upper-case hex SHA-256 of the
 * scrambled advertised name followed by the time stamp).
 */
final class CameraCalls {

    /**
     * Tests check the remembered Wi-Fi list against these same values after pairing.
     */
    static final String SSID = "CameraNet";
    static final String BSSID = "aa:bb:cc:dd:ee:01";

    /**
     * Exposed so tests can bind to the created service or destroy it in teardown.
     */
    final ServiceController<NsdHelperService> controller;
    private final Context context;
    private final Network wifi;
    private final String serviceName;
    /**
     * Updated only when the network arrives; after a loss it keeps the old value, so a call then
     * targets a port that may have nothing listening.
     */
    private int port;

    /** Joins Wi-Fi as the system would, starts the service and tells it the network is there. */
    CameraCalls(Context context) {
        this.context = context;
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        wifi = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(wifi, caps);
        WifiManager wm = context.getSystemService(WifiManager.class);
        shadowOf(wm).setConnectionInfo(new WifiInfo.Builder()
                .setSsid(SSID.getBytes(UTF_8)).setBssid(BSSID).build());

        // The service is created before the network is announced, so its callbacks are among those
        // wifiChanged reaches.
        controller = Robolectric.buildService(NsdHelperService.class).create();
        // The name is read the same way the service names its registration, so both the lookup key
        // and the right AuthKey match it.
        serviceName = new DeviceNameProvider(context).getDeviceName();
        wifiChanged(true);
    }

    /** Tells the service's network callbacks that the Wi-Fi came or went; reads the advertised port. */
    void wifiChanged(boolean available) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (available) {
                callback.onAvailable(wifi);
            } else {
                callback.onLost(wifi);
            }
        }
        // Runs the looper's pending work so the service has registered again, or stopped, before
        // anything is read.
        idle();
        // Nothing is looked up on a loss, since the registration may be gone.
        if (available) {
            NsdServiceInfo key = new NsdServiceInfo();
            key.setServiceName(serviceName);
            key.setServiceType("_http._tcp.");
            ShadowNsdManager nsd = shadowOf(context.getSystemService(NsdManager.class));
            port = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(key)).getPort();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends Status (and the extra name=value pairs) with a right or wrong key; returns the HTTP code. */
    int call(String status, boolean rightKey, String... extra) throws IOException {
        // A fixed time stamp; the key is computed from it, so the same value has to travel in the
        // query.
        String timeStamp = "20261214210000";
        // Adding one character to the name gives a key that can't match, which is how a wrong key
        // is made.
        String authKey = authKey((rightKey ? serviceName : serviceName + "x"), timeStamp);
        StringBuilder query = new StringBuilder("AuthKey=").append(authKey)
                .append("&TimeStamp=").append(timeStamp)
                .append("&Status=").append(status);
        // Extras come in name, value pairs; only the values are URL-encoded, so names must already
        // be safe in a query.
        for (int i = 0; i < extra.length; i += 2) {
            query.append('&').append(extra[i]).append('=').append(URLEncoder.encode(extra[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + port + "/?" + query).openConnection();
        try {
            // getResponseCode returns 4xx codes instead of throwing, so a refused call yields 403;
            // with nothing listening it throws ConnectException.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static String authKey(String name, String timeStamp) {
        char[] c = name.toCharArray();
        // Four passes with step 1, 3, 5 and 7 swap c[j] with c[j+step] in blocks of step+1. For
        // "ABCDE", step 1 swaps positions 0↔1 and 2↔3, giving "BADCE"; step 3 swaps 0↔3, giving
        // "CADBE"; steps 5 and 7 find no pair in five characters.
        for (int step = 1; step <= 7; step += 2) {
            for (int j = 0; j < c.length - step; j += step + 1) {
                char t = c[j];
                c[j] = c[j + step];
                c[j + step] = t;
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((new String(c) + timeStamp).getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X writes each byte as two upper-case digits, negative bytes included, so the
                // 32-byte digest always gives 64 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has to provide SHA-256, so this branch does not run in practice.
            throw new AssertionError(e);
        }
    }
}
