/*
 * Advertises the device on Wi-Fi through NSD as an HTTP service and runs an HTTP server whose root
 * handler takes pairing and keep-alive requests. When a Wi-Fi network becomes available, the
 * server starts on a free port and the service is registered with that port; losing the network
 * undoes both. Requests are authorized by a SHA-256 key built from a scrambled device name and the
 * request's timestamp, and they drive the paired, hotspot and alive state kept here and in the
 * Companion singleton. Each change goes out as a sticky STATE_CHANGED broadcast, and a 10 second
 * timer unpairs when authorized requests stop.
 */
package de.melledor.cop.zx1companion;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import app.location.ServiceBinder;

import app.nsd.DeviceNameProvider;
import app.nsd.NsdRegistrationHelper;
import app.nsd.NsdState;

import httpserver.HttpRequest;
import httpserver.HttpResponse;
import httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.StringTokenizer;

import netio.PortFinder;
import netio.PortResult;

import app.connectivity.BroadcastHelper;
import app.connectivity.Logger;
import app.connectivity.WifiList;
import app.connectivity.WifiNetwork;
import app.connectivity.WifiUtils;

public class NsdHelperService extends Service {

    private static final String TAG = "NsdHelperService";
    private static final String SERVICE_TYPE = "_http._tcp.";

    private BroadcastHelper broadcastHelper;
    private Handler handler;
    private NsdEventListener listener;

    /**
     * Stays 0 until startServer gets a PortResult, and keeps its previous value if a later start
     * returns null.
     */
    private int port;
    /**
     * scrambledServiceName starts empty and is set in onCreate; onRequest uses it as the secret
     * part of the expected auth key.
     */
    private String serviceName, scrambledServiceName = "";

    private final IBinder binder = new LocalBinder();
    private final HttpServer httpServer = new HttpServer();
    private final PortFinder portFinder = new PortFinder();

    private final Companion companion = Companion.getInstance();
    private NsdRegistrationHelper serviceRegistrar;

    private NsdState state;
    private boolean cameraStreamOngoing;
    private boolean wifiIsHotspot;

    /**
     * True while a keep-alive has already fixed the hotspot flag. A new ServerUrl clears it, so
     * the next Alive status applies its hotspot suffix again.
     */
    private boolean alive = false;
    private Network activeNetwork = null;
    private Network pairedNetwork = null; // Network we're connected to after pairing (for disconnect detection)

    /**
     * Posted 10 seconds after each authorized request. If it runs, requests have stopped: it
     * announces the timeout and unpairs, and sends a state broadcast only if pairing actually
     * changed.
     */
    private final Runnable aliveTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "Alive timer expired");
            broadcastHelper.sendBroadcast(new Intent("NsdHelperService.action.ALIVE_TIMEOUT"));
            if (setPaired(false)) {
                broadcastState();
            }
        }
    };

    public void setListener(final NsdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Update the internal state, paired state and wifi hotspot state
     *
     * @param state         new service state (cannot be null)
     * @param paired        optional new value of paired (can be null, in which case current value is
     *                      preserved)
     * @param wifiIsHotspot optional new value of wifiIsHotspot (can be null, in which case current
     *                      value is preserved)
     * @return {@code true} if state changed
     */
    private boolean updateStatus(NsdState state, Boolean paired, Boolean wifiIsHotspot) {
        // The state is set first because a change away from STARTED clears paired and hotspot; an
        // explicit value passed here is then applied on top of that reset.
        boolean updated = setState(state);
        
        if (paired != null) {
            // The setter is called before the || so that short-circuit evaluation can never skip
            // it.
            updated = setPaired(paired) || updated;
        }
        
        if (wifiIsHotspot != null) {
            updated = setWifiIsHotspot(wifiIsHotspot) || updated;
        }
        
        return updated;
    }

    private boolean setWifiIsHotspot(boolean wifiIsHotspot) {
        boolean changed = this.wifiIsHotspot != wifiIsHotspot;
        this.wifiIsHotspot = wifiIsHotspot;
        return changed;
    }

    private void startServer() {

        Logger.debug(TAG, "startServer()");

        // Requests for the root path go to onRequest.
        httpServer.addHandler("/", this::onRequest);
        // Passes the PortFinder and 0 to start; the port actually used is read back from the
        // result.
        PortResult result = httpServer.start(portFinder, 0);
        if (result != null) {
            port = result.getPort();
            Logger.debug(TAG, "startServer with port: " + port);
        }
    }

    private void stopServer() {

        Logger.debug(TAG, "stopServer()");

        httpServer.stop();
    }

    private synchronized void stopAliveTimer() {
        handler.removeCallbacks(aliveTimeoutTask);
    }

    /**
     * The callbacks only post to handler, so the network handlers and the alive timer run on the
     * looper thread that created handler in onCreate.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            handler.post(() -> onNetworkAvailable(network));
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            handler.post(() -> onNetworkLost(network));
        }
    };

    private void unregisterNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    private void unregisterService() {

        Logger.debug(TAG, "unregisterService()");

        serviceRegistrar.unregister();
    }

    /**
     * Sent sticky, so a receiver registered later still gets the latest state. Paired and hotspot
     * extras are added only in STARTED, because any other state has already reset them.
     */
    private void broadcastState() {
        NsdState state = getState();
        Intent intent = new Intent("NsdHelperService.action.STATE_CHANGED");
        intent.putExtra(".extra.STATE", state);

        if (NsdState.STARTED.equals(state)) {
            intent.putExtra(".extra.PAIRED", companion.isConnected());
            intent.putExtra(".extra.WIFI_IS_HOTSPOT", wifiIsHotspot);
        }

        broadcastHelper.sendSticky(intent);
    }

    private String toHex(byte[] byteArray) {
        StringBuilder hexStringBuffer = new StringBuilder();
        for (byte b : byteArray) {
            // Adding 0x100 forces three hex digits, and dropping the first one keeps a leading
            // zero. For example, byte 10 becomes 266, which is "10a", then "0a", then "0A"; byte
            // -1 becomes 255 + 256 = 511, which is "1ff", then "FF".
            String hex = Integer.toString((b & 0xff) + 0x100, 16).substring(1).toUpperCase(Locale.ROOT);
            hexStringBuffer.append(hex);
        }
        return hexStringBuffer.toString();
    }

    private String computeAuthKey(String serviceName, String timeStamp) {

        // A missing TimeStamp is concatenated as the text "null", because of Java string
        // concatenation.
        String authKey = serviceName + timeStamp;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(authKey.getBytes(StandardCharsets.UTF_8));
            authKey = toHex(digest.digest());
            return authKey;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "Error while getting authkey: ", e);
        }
        // Reached only when SHA-256 is unavailable.
        return "";
    }

    private synchronized NsdState getState() {
        return state;
    }

    private synchronized boolean isCameraStreamOngoing() {
        return cameraStreamOngoing;
    }

    private void onRequest(HttpRequest request, HttpResponse response) {
        NsdState state = getState();
        // Requests are ignored in any state other than STARTED, and the response is left
        // untouched.
        if (!NsdState.STARTED.equals(state)) {
            Logger.debug(TAG, "onRequest() when already stopped, ignoring request");
            return;
        }
        Companion companionApp = Companion.getInstance();
        String serverUrl = request.getParams().get("ServerUrl");
        String authKey = request.getParams().get("AuthKey");
        // The client must hash the same scrambled name with the TimeStamp it sends; the result is
        // 64 uppercase hex characters compared exactly with AuthKey.
        String expectedAuthKey = computeAuthKey(scrambledServiceName, request.getParams().get("TimeStamp"));

        String status = request.getParams().get("Status");
        Boolean wifiIsHotspot = parseOptionalBoolean(request.getParams().get("WifiIsHotspot"));
        boolean authorized = expectedAuthKey.equals(authKey);
        if (authorized && !TextUtils.isEmpty(serverUrl)) {
            Logger.debug(TAG, "onRequest received ServerUrl: " + serverUrl);
            companionApp.setEndpoint(serverUrl);

            String httpBaseUrl = request.getParams().get("HttpBaseUrl");
            Logger.debug(TAG, "onRequest received HttpBaseUrl: " + httpBaseUrl);
            if (!TextUtils.isEmpty(httpBaseUrl) && listener != null) {
                listener.onHttpBaseUrlChanged(httpBaseUrl);
            }

            // Clearing alive here means the next Alive status sets the hotspot flag again from its
            // suffix.
            alive = false;
        }

        if (authorized) {
            // Any authorized request counts as pairing. If that changes the status and
            // WifiIsHotspot was given explicitly, alive is set so that a following Alive does not
            // overwrite the hotspot value.
            if (updateStatus(NsdState.STARTED, true, wifiIsHotspot)) {
                if (wifiIsHotspot != null) {
                    alive = true;
                }

                broadcastState();
            }

            response.setStatus(200);
            response.setBody("");

            // Runs before the GoodBye branch, which then cancels the timer again.
            resetAliveTimer();
        }
        if (authorized && "GoodBye".equals(status)) {
            Logger.debug(TAG, "onRequest received Status GoodBye");
            broadcastHelper.sendBroadcast(new Intent("NsdHelperService.action.ALIVE_TIMEOUT"));

            if (setPaired(false)) {
                broadcastState();
            }
            stopAliveTimer();
            alive = false;
        } else if (authorized && ("Alive".equals(status) || "Alive_WifiIsHotspot".equals(status))) {
            // The hotspot flag is taken from the status suffix only on the first keep-alive after
            // alive was cleared; later ones just renew the timer.
            if (!alive) {
                alive = true;
                if (setWifiIsHotspot(status.equals("Alive_WifiIsHotspot"))) {
                    broadcastState();
                }
            }

            resetAliveTimer();

            String dataToUpload = request.getParams().get("Upload-Items");

            if (!TextUtils.isEmpty(dataToUpload)) {
                // Upload progress is dropped while the camera stream runs, because starting the
                // stream cancelled all listener work.
                if (isCameraStreamOngoing()) {
                    Logger.debug(TAG, "Camera stream ongoing, ignore Upload-Items: " + dataToUpload);
                } else {
                    Pair<Integer, Integer> uploadItems = parseUploadItems(dataToUpload);
                    if (uploadItems != null && listener != null) {
                        listener.onUploadProgress(uploadItems.first, uploadItems.second);
                    }
                }
            }
        }
    }

    private void onNetworkAvailable(Network network) {
        Logger.debug(TAG, "onNetworkAvailable(" + network + ")");
        this.activeNetwork = network;
        // The server must start first so that port holds the bound port before registerService
        // puts it into the NSD record.
        startServer();
        registerService();
    }

    private void onNetworkLost(Network network) {
        Logger.debug(TAG, "onNetworkLost(" + network + ")");
        this.activeNetwork = null;
        stopServer();
        unregisterService();
        
        // Detect WiFi disconnect when a paired device loses network
        if (companion.isConnected() && network.equals(pairedNetwork)) {
            if (setPaired(false)) {
                broadcastState();
            }
        }
    }

    private static Boolean parseOptionalBoolean(String booleanString) {
        return TextUtils.isEmpty(booleanString) ? null : Boolean.parseBoolean(booleanString);
    }

    /**
     * "pending=3" gives ("pending", 3). "pending=" splits into one token and "a=b=c" into three,
     * so both return null; so does a value that is not a number.
     */
    private static Pair<String, Integer> parseKeyValuePair(String keyValuePair) {
        if (!TextUtils.isEmpty(keyValuePair)) {
            String[] tokens = keyValuePair.split("=");
            if (tokens.length == 2) {
                try {
                    int value = Integer.parseInt(tokens[1]);
                    return new Pair<>(tokens[0], value);
                } catch (NumberFormatException e) {
                    Logger.warn(TAG, "Failed to parse key-value pair: " + keyValuePair, e);
                }
            }
        }
        return null;
    }

    /**
     * For example, "pending=3; total=10" gives (3, 10). Keys match without regard to case, a
     * repeated key keeps its last value, unknown keys are skipped, and the result is null unless
     * both keys were found.
     */
    private static Pair<Integer, Integer> parseUploadItems(String uploadItemsStr) {
        if (!TextUtils.isEmpty(uploadItemsStr)) {
            StringTokenizer tokenizer = new StringTokenizer(uploadItemsStr, ";");
            Integer pending = null, total = null;

            while (tokenizer.hasMoreElements()) {
                String token = tokenizer.nextToken().trim();
                Pair<String, Integer> keyValuePair = parseKeyValuePair(token);
                if (keyValuePair != null) {
                    if ("pending".equalsIgnoreCase(keyValuePair.first)) {
                        pending = keyValuePair.second;
                    } else if ("total".equalsIgnoreCase(keyValuePair.first)) {
                        total = keyValuePair.second;
                    }
                }
            }

            if (pending != null && total != null) {
                return new Pair<>(pending, total);
            }
        }
        Logger.warn(TAG, "Failed to parse Upload-Items value: " + uploadItemsStr);
        return null;
    }

    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    private void registerService() {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(serviceName);
        serviceInfo.setServiceType(SERVICE_TYPE);
        serviceInfo.setPort(port);

        Logger.debug(TAG, "registerService(): " + serviceInfo);

        serviceRegistrar.register(serviceInfo);
    }

    /*
    Terminate pairing when no communication via ip link for more than 10 seconds
     */
    private synchronized void resetAliveTimer() {
        stopAliveTimer();

        handler.postDelayed(aliveTimeoutTask, 10000);
    }

    private void storeWifiInfo() {
        WifiInfo wifiInfo = WifiUtils.getConnectedWifiInfo(this);
        if (wifiInfo != null) {
            WifiNetwork wifiNetwork = WifiUtils.getWifiDetails(wifiInfo);
            if (wifiNetwork != null) {
                new WifiList(this).add(wifiNetwork);
            }
        }
    }

    /**
     * Applies four rounds of swaps, exchanging positions j and j+1 every 2, j and j+3 every 4, j
     * and j+5 every 6, and j and j+7 every 8; a round is skipped when the name is too short. For
     * example, "ABCD" becomes "BADC" after the first round and "CADB" after the second.
     */
    private String scrambleServiceName(String servicename) {
        char charIntermediate;
        char[] chars = servicename.toCharArray();
        int max;

        Logger.debug(TAG, "scrambleServiceName Start: " + new String(chars));

        max = chars.length - 1;
        for (int j = 0; j < max; j += 2) {
            charIntermediate = chars[j];
            chars[j] = chars[j + 1];
            chars[j + 1] = charIntermediate;
        }

        max = chars.length - 3;
        for (int j = 0; j < max; j += 4) {
            charIntermediate = chars[j];
            chars[j] = chars[j + 3];
            chars[j + 3] = charIntermediate;
        }

        max = chars.length - 5;
        for (int j = 0; j < max; j += 6) {
            charIntermediate = chars[j];
            chars[j] = chars[j + 5];
            chars[j + 5] = charIntermediate;
        }

        max = chars.length - 7;
        for (int j = 0; j < max; j += 8) {
            charIntermediate = chars[j];
            chars[j] = chars[j + 7];
            chars[j + 7] = charIntermediate;
        }

        Logger.debug(TAG, "scrambleServiceName end: " + new String(chars));
        return new String(chars);
    }

    private boolean setPaired(boolean paired) {
        // Pairing is kept in the Companion singleton, so other components that read it see the
        // same value.
        boolean isPairedChanged = companion.isConnected() != paired;

        if (isPairedChanged) {
            Logger.debug(TAG, "setPaired(): " + companion.isConnected() + " -> " + paired);
            companion.setConnected(paired);
            // Remembers the network that was active at pairing time so that onNetworkLost can tell
            // whether the paired link went away.
            pairedNetwork = paired ? activeNetwork : null;

            if (paired) {
                storeWifiInfo();
            }
        }

        return isPairedChanged;
    }

    private synchronized boolean setState(NsdState state) {
        // When state is still null on the first call from onCreate, any new state counts as a
        // change.
        boolean stateChanged = !state.equals(this.state);

        if (stateChanged) {
            Logger.debug(TAG, "setState(): " + this.state + " -> " + state);
            this.state = state;

            // Leaving STARTED always clears pairing and the hotspot flag; the caller still has to
            // broadcast.
            if (!state.equals(NsdState.STARTED)) {
                setPaired(false);
                setWifiIsHotspot(false);
            }
        }

        return stateChanged;
    }

    /**
     * Gives in-process clients that bind to the service direct access to the instance, for example
     * to call setListener.
     */
    public class LocalBinder extends ServiceBinder<NsdHelperService> {
        @Override
        public NsdHelperService getService() {
            return NsdHelperService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");

        broadcastHelper = BroadcastHelper.getInstance(this);
        // A Handler with no arguments binds to the looper of the calling thread, which is the main
        // thread in onCreate. It has to exist before registerNetworkCallback because the callbacks
        // post to it.
        handler = new Handler();

        serviceRegistrar = new NsdRegistrationHelper(this);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceNameProvider deviceNameProvider = new DeviceNameProvider(this);
        serviceName = deviceNameProvider.getDeviceName();
        scrambledServiceName = scrambleServiceName(serviceName);
        Logger.debug(TAG, "id: " + androidId + " scramble id: " + scrambledServiceName);
        registerNetworkCallback();

        // The state is null before this call, so the first update always reports a change and
        // broadcasts STARTED as unpaired with no hotspot.
        if (updateStatus(NsdState.STARTED, false, false)) {
            broadcastState();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy unregister nsd service");
        // Passing null removes every pending post, including the alive timer and queued network
        // events, so none of them runs after teardown.
        handler.removeCallbacksAndMessages(null);

        unregisterNetworkCallback();
        stopServer();
        unregisterService();

        // IDLE clears paired and hotspot in setState, so the sticky broadcast carries only the
        // state.
        if (setState(NsdState.IDLE)) {
            broadcastState();
        }
        super.onDestroy();
    }

    public synchronized void setCameraStreamOngoing(boolean isOngoing) {
        if (cameraStreamOngoing != isOngoing) {
            Logger.debug(TAG, "setCameraStreamOngoing(" + isOngoing + ")");

            this.cameraStreamOngoing = isOngoing;
            // Only a transition to an ongoing stream cancels the listener's work; it passes false
            // for deleteFromStore.
            if (isOngoing && listener != null) {
                listener.cancelAll(false);
            }
        }
    }

    public interface NsdEventListener {
        void onHttpBaseUrlChanged(String baseUrl);

        void onUploadProgress(int pending, int total);

        void cancelAll(boolean deleteFromStore);
    }

}
