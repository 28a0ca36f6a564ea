/*
 * Tracks the device position and advertises it over Bluetooth LE while geotagging is enabled, as a
 * foreground service with an ongoing notification. Bluetooth on/off changes, location-provider
 * changes, the geotagging toggle and the public permission/settings hooks all re-run
 * checkPreconditionsAndUpdateState. That method moves the service between DISABLED, ERROR, STARTED
 * and CONNECTED, and starts or stops the PositionTracker and BleLocationAdvertiser to match. Each
 * state change goes out as a sticky broadcast. Location fixes flow from the tracker into a sticky
 * broadcast and the advertiser, and advertiser connection events switch between STARTED and
 * CONNECTED and refresh the notification text.
 */
package de.melledor.cop.zx1companion.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import de.melledor.cop.zx1companion.HomeScreenActivity;
import de.melledor.cop.zx1companion.googleplay.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.connectivity.BluetoothHelper;
import app.connectivity.BooleanCallback;
import app.connectivity.BroadcastHelper;
import app.connectivity.Logger;

import app.location.BleStatus;
import app.location.ForegroundLocationService;
import app.location.GeotaggingLiveData;
import app.location.LocationError;
import app.location.LocationUtils;
import app.location.ServiceBinder;
import app.location.ServiceState;

import gps.LocationCallback;

public class BleLocationService extends ForegroundLocationService {
    private static final String TAG = "BleLocationService";
    private static final String ACTION_STATE_CHANGED = "BleLocationService.action.STATE_CHANGED";
    private static final String EXTRA_STATE = ".extra.STATE";
    private static final String EXTRA_BLUETOOTH_ERROR = ".extra.BLUETOOTH_ERROR";
    private static final String EXTRA_LOCATION_ERROR = ".extra.LOCATION_ERROR";
    private static final String ACTION_LOCATION_UPDATE = "BleLocationService.action.LOCATION_UPDATE";
    private static final String EXTRA_LOCATION = ".extra.LOCATION";
    /**
     * Read in onStartCommand; it is set on the service intent behind the notification's turn-off
     * action.
     */
    private static final String EXTRA_STOP_GEOTAGGING = "BleLocationService.extra.STOP_GEOTAGGING";
    private final IBinder binder = new LocalBinder();
    private Handler handler;
    private BroadcastHelper broadcaster;
    private BluetoothHelper bluetoothHelper;
    private PositionTracker positionTracker;
    private BleLocationAdvertiser locationSender;
    /**
     * Starts as null, which isInState treats as matching no state, so the first setState call
     * always broadcasts.
     */
    private ServiceState state;
    private BleStatus bluetoothError;
    private LocationError locationError;
    private NotificationCompat.Builder notificationBuilder;
    private LocationEnabledMonitor locationManagerMonitor;
    /**
     * Any Bluetooth on/off change re-evaluates every precondition; the enabled flag itself is not
     * used.
     */
    private final BooleanCallback bluetoothStateListener = enabled -> this.onBluetoothStateChanged(enabled);
    /**
     * Passed to positionTracker.start in startServices; every fix is broadcast first and then
     * handed to the advertiser.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationUpdated(Location location) {
            Logger.debug(TAG, "LocationCallback.onLocationUpdated: " + location);
            BleLocationService.this.sendLocationBroadcast(location);
            // A null fix clears the advertised position instead of leaving the last coordinates in
            // place.
            if (location != null) {
                BleLocationService.this.locationSender.updatePosition(location.getLatitude(), location.getLongitude());
            } else {
                BleLocationService.this.locationSender.clearPosition();
            }
        }

        @Override
        public void onError(LocationError error) {
            // Errors only act while running: trackers stop, ERROR is stored with this location
            // error and no Bluetooth error, and the notification is removed. In DISABLED, ERROR or
            // the initial null state the error is only logged.
            if (BleLocationService.this.isInState(ServiceState.STARTED, ServiceState.CONNECTED)) {
                BleLocationService.this.stopServices();
                BleLocationService.this.setState(ServiceState.ERROR, BleStatus.NONE, error);
                BleLocationService.this.stopForeground(true);
                return;
            }
            Logger.info(TAG, "Ignoring onError(" + error + ") in state " + BleLocationService.this.state);
        }
    };
    private final BleLocationAdvertiser.AdvertiserListener senderListener = new BleLocationAdvertiser.AdvertiserListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            Logger.debug(TAG, "onConnectionChanged(" + connected + ")");
            // Only two transitions are accepted: STARTED plus connected goes to CONNECTED, and
            // CONNECTED plus disconnected goes back to STARTED. For example, connected=true while
            // already CONNECTED fails the first test, passes the second (!false || true), and is
            // ignored without touching the notification.
            if (BleLocationService.this.isInState(ServiceState.STARTED) && connected) {
                BleLocationService.this.setConnectedState();
            } else if (!BleLocationService.this.isInState(ServiceState.CONNECTED) || connected) {
                Logger.info(TAG, "Ignoring onConnectionChanged(" + connected + ") in state " + BleLocationService.this.state);
                return;
            } else {
                BleLocationService.this.setStartedState();
            }
            BleLocationService.this.updateNotification();
        }

        @Override
        public void onError(BleStatus error) {
            // Mirrors the location error path but records the Bluetooth error and
            // LocationError.NONE.
            if (BleLocationService.this.isInState(ServiceState.STARTED, ServiceState.CONNECTED)) {
                BleLocationService.this.stopServices();
                BleLocationService.this.setState(ServiceState.ERROR, error, LocationError.NONE);
                BleLocationService.this.stopForeground(true);
                return;
            }
            Logger.info(TAG, "Ignoring onError(" + error + ") in state " + BleLocationService.this.state);
        }
    };
    private final LocationEnabledMonitor.ProviderListener locationManagerListener = enabled -> this.onLocationManagerStateChanged(enabled);
    private final Observer<Boolean> geotaggingObserver = enabled -> this.onGeotaggingEnabledChange(enabled);

    /**
     * Each condition queries the helper at the moment isSatisfied is called; nothing is cached.
     */
    private class BleSupportedCondition implements Precondition {
        private BleSupportedCondition() {
        }

        @Override
        public boolean isSatisfied() {
            return BleLocationService.this.bluetoothHelper.hasBleFeature();
        }
    }

    private class BluetoothEnabledCondition implements Precondition {
        private BluetoothEnabledCondition() {
        }

        @Override
        public boolean isSatisfied() {
            return BleLocationService.this.bluetoothHelper.isBluetoothEnabled();
        }
    }

    private class BluetoothPermissionCondition implements Precondition {
        private BluetoothPermissionCondition() {
        }

        @Override
        public boolean isSatisfied() {
            return BleLocationService.this.bluetoothHelper.hasBluetoothPermission();
        }
    }

    private class LocationPermissionCondition implements Precondition {
        private LocationPermissionCondition() {
        }

        @Override
        public boolean isSatisfied() {
            return LocationUtils.hasLocationPermission(BleLocationService.this);
        }
    }

    private class LocationServicesCondition implements Precondition {
        private LocationServicesCondition() {
        }

        @Override
        public boolean isSatisfied() {
            return LocationUtils.isLocationEnabled(BleLocationService.this);
        }
    }

    private class MultiAdvertisingCondition implements Precondition {
        private MultiAdvertisingCondition() {
        }

        @Override
        public boolean isSatisfied() {
            return BleLocationService.this.bluetoothHelper.supportsAdvertising();
        }
    }

    /**
     * Bound clients get the service instance itself, so they can call the public onXxxGranted and
     * onLocationSettingsOk hooks directly.
     */
    public class LocalBinder extends ServiceBinder<BleLocationService> {
        @Override
        public BleLocationService getService() {
            return BleLocationService.this;
        }
    }

    public interface Precondition {
        boolean isSatisfied();
    }

    /**
     * Sticky, so a receiver registered later still gets the last fix, including a null one.
     */
    private void sendLocationBroadcast(Location location) {
        Intent intent = new Intent(ACTION_LOCATION_UPDATE);
        intent.putExtra(EXTRA_LOCATION, location);
        this.broadcaster.sendSticky(intent);
    }

    /**
     * Sends no error extras; setState uses it only for STARTED and CONNECTED.
     */
    private void sendStateBroadcast(ServiceState serviceState) {
        Intent intent = new Intent(ACTION_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, serviceState);
        this.broadcaster.sendSticky(intent);
    }

    // Returns the error of the first unmet Bluetooth precondition, in map order.
    private BleStatus checkBluetoothPreconditions() {
        // The map is rebuilt on each call, so the order is fixed: BLE support, permission,
        // enabled, advertising support. With Bluetooth off and permission missing, the result is
        // BLUETOOTH_PERMISSION_DENIED.
        for (Map.Entry<Precondition, BleStatus> entry : getBluetoothPreconditions().entrySet()) {
            if (!entry.getKey().isSatisfied()) {
                return entry.getValue();
            }
        }
        return BleStatus.NONE;
    }

    // Returns the error of the first unmet location precondition, in map order.
    private LocationError checkLocationPreconditions() {
        for (Map.Entry<Precondition, LocationError> entry : getLocationPreconditions().entrySet()) {
            if (!entry.getKey().isSatisfied()) {
                return entry.getValue();
            }
        }
        return LocationError.NONE;
    }

    /**
     * Decision table: geotagging off gives DISABLED; geotagging on with any failed check gives
     * ERROR; geotagging on with both checks passing gives STARTED, unless the service is already
     * running.
     */
    private void checkPreconditionsAndUpdateState() {
        Logger.debug(TAG, "checkPreconditionsAndUpdateState()");
        BleStatus bluetoothCheck = checkBluetoothPreconditions();
        LocationError locationCheck = checkLocationPreconditions();
        if (GeotaggingLiveData.isEnabled()) {
            if (bluetoothCheck == BleStatus.NONE) {
                if (locationCheck == LocationError.NONE) {
                    // When the service is already STARTED or CONNECTED it returns untouched, so a
                    // repeat check does not knock CONNECTED back to STARTED or restart the
                    // trackers.
                    if (!isInState(ServiceState.STARTED, ServiceState.CONNECTED)) {
                        // The state is set before the trackers start, so a connection event raised
                        // during the advertiser's start already sees STARTED and can move the
                        // service to CONNECTED.
                        setState(ServiceState.STARTED, BleStatus.NONE, LocationError.NONE);
                        startServices();
                        return;
                    }
                    return;
                }
            }
            // Reached when either check fails, and both results are stored. For example, with
            // Bluetooth fine and location services off, the service records ERROR with NONE and
            // LOCATION_SERVICES_DISABLED.
            stopServices();
            setState(ServiceState.ERROR, bluetoothCheck, locationCheck);
            stopForeground(true);
            return;
        }
        // Even when disabled, the current precondition failures are stored and broadcast alongside
        // DISABLED.
        stopServices();
        setState(ServiceState.DISABLED, bluetoothCheck, locationCheck);
        stopForeground(true);
    }

    private NotificationCompat.Builder createNotificationBuilder() {
        // The content text depends on the state at build time; updateNotification later rewrites
        // only that text on this same builder.
        return new NotificationCompat.Builder(this, getNotificationChannelId()).setSmallIcon(R.drawable.c_icon_notification_geotagging_on).setContentTitle(getString(R.string.geotagging)).setContentText(getString(getNotificationTextResId())).setContentIntent(HomeScreenActivity.createLaunchPendingIntent(this)).addAction(new NotificationCompat.Action(R.drawable.close, getString(R.string.notification_action_turn_off_geotagging), createStopGeotaggingIntent())).setCategory(NotificationCompat.CATEGORY_SERVICE).setPriority(NotificationCompat.PRIORITY_LOW).setOngoing(true);
    }

    private PendingIntent createStopGeotaggingIntent() {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.putExtra(EXTRA_STOP_GEOTAGGING, true);
        // FLAG_IMMUTABLE exists only from API 23 (M), so older releases get FLAG_UPDATE_CURRENT
        // alone. The fixed request code 0 reuses and updates the same PendingIntent.
        return PendingIntent.getService(this, 0, serviceIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Map<Precondition, BleStatus> getBluetoothPreconditions() {
        LinkedHashMap<Precondition, BleStatus> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put(new BleSupportedCondition(), BleStatus.BLE_NOT_SUPPORTED);
        linkedHashMap.put(new BluetoothPermissionCondition(), BleStatus.BLUETOOTH_PERMISSION_DENIED);
        linkedHashMap.put(new BluetoothEnabledCondition(), BleStatus.BLUETOOTH_DISABLED);
        linkedHashMap.put(new MultiAdvertisingCondition(), BleStatus.BLE_MULTI_ADV_NOT_SUPPORTED);
        return linkedHashMap;
    }

    private Map<Precondition, LocationError> getLocationPreconditions() {
        LinkedHashMap<Precondition, LocationError> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put(new LocationPermissionCondition(), LocationError.LOCATION_PERMISSION_DENIED);
        linkedHashMap.put(new LocationServicesCondition(), LocationError.LOCATION_SERVICES_DISABLED);
        return linkedHashMap;
    }

    private int getNotificationTextResId() {
        // CONNECTED shows the sending text; every other state, including STARTED, shows the other
        // string.
        return isInState(ServiceState.CONNECTED) ? R.string.location_sending : R.string.home_bt_on_no_camera;
    }

    /**
     * Uses candidate.equals(state), so a null state never matches and an empty argument list
     * returns false.
     */
    private boolean isInState(ServiceState... states) {
        for (ServiceState candidate : states) {
            if (candidate.equals(this.state)) {
                return true;
            }
        }
        return false;
    }

    private void onBluetoothStateChanged(boolean enabled) {
        checkPreconditionsAndUpdateState();
    }

    private void onLocationManagerStateChanged(boolean enabled) {
        Logger.debug(TAG, "onLocationManagerStateChanged(" + enabled + ")");
        checkPreconditionsAndUpdateState();
    }

    private void onGeotaggingEnabledChange(Boolean enabled) {
        Logger.debug(TAG, "onGeotaggingEnabledChange(" + enabled + ")");
        checkPreconditionsAndUpdateState();
    }

    private void broadcastStateWithErrors(ServiceState serviceState, BleStatus btError, LocationError locError) {
        Intent intent = new Intent(ACTION_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, serviceState);
        intent.putExtra(EXTRA_BLUETOOTH_ERROR, btError);
        intent.putExtra(EXTRA_LOCATION_ERROR, locError);
        this.broadcaster.sendSticky(intent);
    }

    /**
     * Broadcasts only when at least one of the three values differs. For example, a second ERROR
     * with the same two errors sends nothing.
     */
    private void setState(ServiceState serviceState, BleStatus btError, LocationError locError) {
        if (!serviceState.equals(this.state) || !btError.equals(this.bluetoothError) || !locError.equals(this.locationError)) {
            this.state = serviceState;
            this.bluetoothError = btError;
            this.locationError = locError;
            // The branch tests the state just stored, so running states go out without error
            // extras and the others carry both errors.
            if (isInState(ServiceState.STARTED, ServiceState.CONNECTED)) {
                Logger.debug(TAG, "setState(" + serviceState + ")");
                sendStateBroadcast(serviceState);
            } else {
                Logger.debug(TAG, "setState(" + serviceState + ", " + btError + ", " + locError + ")");
                broadcastStateWithErrors(serviceState, btError, locError);
            }
        }
    }

    /**
     * Listeners are attached here rather than in onCreate, so no fixes or connection events arrive
     * before the first STARTED.
     */
    private void startServices() {
        Logger.debug(TAG, "startServices()");
        this.positionTracker.start(this.locationCallback);
        this.locationSender.start(this.senderListener);
    }

    private void setConnectedState() {
        setState(ServiceState.CONNECTED, BleStatus.NONE, LocationError.NONE);
    }

    private void setStartedState() {
        setState(ServiceState.STARTED, BleStatus.NONE, LocationError.NONE);
    }

    /**
     * Does nothing while the builder is null, meaning before createNotification or after
     * stopTracking.
     */
    private void updateNotification() {
        NotificationCompat.Builder builder = this.notificationBuilder;
        if (builder != null) {
            builder.setContentText(getString(getNotificationTextResId()));
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Reposts under id 2, the same id that getNotificationId returns, so it replaces
                // the foreground notification rather than adding a second one.
                notificationManager.notify(2, this.notificationBuilder.build());
            }
        }
    }

    @Override
    protected Notification createNotification() {
        // The builder is created once and kept, so later updateNotification calls edit the
        // notification that was shown.
        if (this.notificationBuilder == null) {
            this.notificationBuilder = createNotificationBuilder();
        }
        return this.notificationBuilder.build();
    }

    @Override
    protected int getNotificationId() {
        return 2;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected Intent getServiceIntent() {
        return new Intent(getApplicationContext(), BleLocationService.class);
    }

    @Override
    protected boolean shouldRunInForeground() {
        // Ties foreground status to the running states; ERROR and DISABLED also call
        // stopForeground(true) directly.
        return isInState(ServiceState.STARTED, ServiceState.CONNECTED);
    }

    @Override
    protected void stopTracking() {
        // Dropping the builder makes the next createNotification build afresh and turns
        // updateNotification into a no-op until then.
        this.notificationBuilder = null;
    }

    public void onBluetoothPermissionGranted() {
        Logger.debug(TAG, "onBluetoothPermissionGranted()");
        checkPreconditionsAndUpdateState();
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate()");
        super.onCreate();
        this.handler = new Handler();
        this.broadcaster = BroadcastHelper.getInstance(this);
        this.bluetoothHelper = new BluetoothHelper(this);
        this.bluetoothHelper.startMonitoring(this.bluetoothStateListener, true);
        // Existing tracker and advertiser instances are kept if already set.
        if (this.positionTracker == null) {
            this.positionTracker = new PositionTracker(this);
        }
        if (this.locationSender == null) {
            this.locationSender = new BleLocationAdvertiser(this);
        }
        this.locationManagerMonitor = new LocationEnabledMonitor(this);
        this.locationManagerMonitor.start(this.locationManagerListener);
        GeotaggingLiveData.observeEnabled(this, this.geotaggingObserver);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        // Forgets the sticky state and location intents, so receivers registered after destruction
        // do not get stale values.
        this.broadcaster.forgetStickyIntents(ACTION_STATE_CHANGED, ACTION_LOCATION_UPDATE);
        this.handler.removeCallbacksAndMessages(null);
        this.locationManagerMonitor.stop();
        // Closes the advertiser and stops the tracker regardless of the current state.
        this.locationSender.close();
        this.positionTracker.stop();
        this.bluetoothHelper.stopMonitoring();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent counts as no stop request. The stop action only removes the notification
        // and clears the geotagging flag; the state change is left to the geotagging observer
        // registered in onCreate.
        if (intent != null ? intent.getBooleanExtra(EXTRA_STOP_GEOTAGGING, false) : false) {
            stopForeground(true);
            GeotaggingLiveData.setEnabled(false);
        }
        // The system will not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Like the other public hooks, re-runs the full precondition check instead of assuming only
     * this condition changed.
     */
    public void onLocationPermissionGranted() {
        Logger.debug(TAG, "onLocationPermissionGranted()");
        checkPreconditionsAndUpdateState();
    }

    public void onLocationSettingsOk() {
        Logger.debug(TAG, "onLocationSettingsOk()");
        checkPreconditionsAndUpdateState();
    }

    @Override
    protected IBinder getBinder() {
        return this.binder;
    }

    /**
     * Called on every move into ERROR or DISABLED, including when the trackers were never started.
     */
    private void stopServices() {
        Logger.debug(TAG, "stopServices()");
        this.positionTracker.stop();
        this.locationSender.close();
    }
}
