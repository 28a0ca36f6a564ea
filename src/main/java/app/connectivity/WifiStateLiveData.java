/*
 * Publishes the current Wi-Fi status as LiveData and recomputes it through updateWifiState
 * whenever one of its sources fires while an observer is active: a Wi-Fi network callback, the
 * Wi-Fi state broadcast, and from Android 9 a location on/off monitor. onActive registers these
 * and computes a first value; onInactive removes them in reverse order. Each update sorts the link
 * into off, no network, connected with SSID and BSSID, or connected to an unknown network with a
 * location-related reason.
 */
package app.connectivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import app.location.LocationError;
import app.location.LocationUtils;
import de.melledor.cop.zx1companion.location.LocationEnabledMonitor;

public class WifiStateLiveData extends LiveData<WifiStatus> {

    private final Context context;
    private LocationEnabledMonitor locationMonitor;

    /**
     * Registered only for the Wi-Fi state action; the action check still makes any other intent do
     * nothing.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                updateWifiState();
            }
        }
    };

    /**
     * Each event triggers a full recompute; the Network argument is not used, so it does not
     * matter which Wi-Fi network changed.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            updateWifiState();
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            updateWifiState();
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            updateWifiState();
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            updateWifiState();
        }
    };

    public WifiStateLiveData(Context context) {
        // Starts as OFF until the first onActive computes a real value.
        super(new WifiStatus(WifiState.OFF));
        this.context = context;
    }

    /**
     * Gives the likely reason why network details are hidden. A missing fine-location permission
     * is checked first, then disabled location services; if both are fine the result is
     * OTHER_ERROR.
     */
    private LocationError getLocationError() {
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return LocationError.LOCATION_PERMISSION_DENIED;
        } else if (!LocationUtils.isLocationEnabled(context)) {
            return LocationError.LOCATION_SERVICES_DISABLED;
        } else {
            return LocationError.OTHER_ERROR;
        }
    }

    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * The flag is ignored; either change can reveal or hide network details, so the whole state is
     * recomputed.
     */
    private void onLocationChanged(boolean locationEnabled) {
        updateWifiState();
    }

    /**
     * Below Android 9 no monitor is created, and stopLocationMonitoring then does nothing.
     */
    private void startLocationMonitoring() {
        // Location is needed to get Wifi details on Android 9+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationMonitor = new LocationEnabledMonitor(context);
            // Location monitoring runs only from Android 9, since below that Wi-Fi details do not
            // depend on location.
            locationMonitor.start(this::onLocationChanged);
        }
    }

    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Only Wi-Fi transport networks are watched, so mobile-data changes alone do not
            // trigger updates.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiStateReceiver, filter);
    }

    private void stopLocationMonitoring() {
        if (locationMonitor != null) {
            locationMonitor.stop();
            locationMonitor = null;
        }
    }

    private void unregisterNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    private void unregisterWifiReceiver() {
        context.unregisterReceiver(wifiStateReceiver);
    }

    @Override
    protected void onActive() {
        super.onActive();
        registerNetworkCallback();
        registerWifiReceiver();
        startLocationMonitoring();
        // This explicit update gives a new observer a current value right away instead of waiting
        // for the first event.
        updateWifiState();
    }

    @Override
    protected void onInactive() {
        // unregisterReceiver throws if the receiver is not registered, so this relies on LiveData
        // pairing each onInactive with an earlier onActive.
        stopLocationMonitoring();
        unregisterWifiReceiver();
        unregisterNetworkCallback();
        super.onInactive();
    }

    @Override
    public WifiStatus getValue() {
        return super.getValue();
    }

    /**
     * Public, so callers can force a refresh. postValue hands the value to the main thread, so
     * this can run on callback threads; several calls before delivery leave observers with only
     * the last value.
     */
    public void updateWifiState() {
        WifiStatus newState;
        if (!isWifiEnabled()) {
            newState = new WifiStatus(WifiState.OFF);
        } else {
            WifiInfo wifiInfo = WifiUtils.getConnectedWifiInfo(context);
            // Null here means Wi-Fi is on but the active network is not Wi-Fi, or WifiManager was
            // unavailable.
            if (wifiInfo == null) {
                newState = new WifiStatus(WifiState.NO_NETWORK);
            } else {
                WifiNetwork network = WifiUtils.getWifiDetails(wifiInfo);
                // Null when the SSID or BSSID is empty or withheld, which on Android 9 and later
                // happens without location access; the location error then names the likely cause.
                if (network == null) {
                    newState = new WifiStatus(WifiState.CONNECTED_TO_UNKNOWN, getLocationError());
                } else {
                    newState = new WifiStatus(WifiState.CONNECTED, network.ssid, network.bssid);
                }
            }
        }
        postValue(newState);
    }
}
