/*
 * Static connectivity checks built on ConnectivityManager: a capabilities-based path from API 23
 * and the older NetworkInfo path below it. getConnectedWifiInfo asks WifiManager for connection
 * info only after isWifiConnected confirms that the active network is Wi-Fi. getWifiDetails turns
 * that info into a WifiNetwork with quotes removed, or into null when the identifiers fail
 * isValidSsid.
 */
package app.connectivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

public class WifiUtils {

    /**
     * Null when the active network is not Wi-Fi or WifiManager cannot be obtained.
     */
    public static WifiInfo getConnectedWifiInfo(Context context) {
        if (isWifiConnected(context)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                return wifiManager.getConnectionInfo();
            }
        }
        return null;
    }

    public static WifiNetwork getWifiDetails(WifiInfo wifiInfo) {
        String ssidOfNetwork = wifiInfo.getSSID();
        String bssidOfNetwork = wifiInfo.getBSSID();
        // Removes every double quote, not only the surrounding pair; e.g. the SSID "Home" in
        // quotes becomes Home.
        return isValidSsid(ssidOfNetwork, bssidOfNetwork) ? new WifiNetwork(
                ssidOfNetwork.replaceAll("\"", ""),
                bssidOfNetwork.replaceAll("\"", "")) : null;
    }

    /**
     * Asks whether the active network, of any transport, provides internet, not whether Wi-Fi is
     * up.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return isNetworkConnectedModern(connectivityManager);
            } else {
                return isNetworkConnectedLegacy(connectivityManager);
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static boolean isNetworkConnectedLegacy(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // This path checks only isConnected, so it can return true for a network that the newer
        // path would reject as not validated.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isNetworkConnectedModern(ConnectivityManager connectivityManager) {
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities =
                network != null ? connectivityManager.getNetworkCapabilities(network) : null;
        // Requires VALIDATED as well as INTERNET, so a network that offers internet but failed the
        // system's connectivity check, such as one behind a captive portal, counts as not
        // connected.
        return networkCapabilities != null
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return isWifiTransport(connectivityManager);
            } else {
                return isWifiConnectedLegacy(connectivityManager);
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static boolean isWifiConnectedLegacy(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // The active network itself must be Wi-Fi; Wi-Fi that is joined while mobile data is the
        // active network gives false.
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isWifiTransport(ConnectivityManager connectivityManager) {
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities =
                network != null ? connectivityManager.getNetworkCapabilities(network) : null;
        // Any Wi-Fi transport counts here, validated or not, unlike the internet check above.
        return (networkCapabilities != null
                && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
    }

    private static boolean isValidSsid(String ssid, String bssid) {
        // Rejects an empty SSID or BSSID, and the one pair where the SSID is "<unknown ssid>" and
        // the BSSID is 02:00:00:00:00:00 together; either value alone still passes.
        return !TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(bssid)
                && (!"<unknown ssid>".equals(ssid) || !"02:00:00:00:00:00".equals(bssid));
    }
}
