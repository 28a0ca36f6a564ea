/*
 * Keeps the service state, both error codes and the last position in fields, and rebuilds a whole
 * DeviceStatus from them on each relevant broadcast. The receiver is registered only while the
 * LiveData has active observers. Because onActive replays the sticky broadcasts, a new observer
 * sees the current state at once. A position is accepted only while the state is STARTED or
 * CONNECTED, so the state must be handled before any position.
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.lifecycle.LiveData;

import app.location.BleStatus;
import app.location.LocationError;
import app.location.LocationUtils;
import app.location.ServiceState;

/**
 * Mirrors the state and position broadcasts of BleLocationService into LiveData. The details are
 * the formatted latitude and longitude of the last position while the service runs, else "". The
 * initial value is DISABLED.
 */
public class LocationStatusLiveData extends LiveData<DeviceStatus> {
    /**
     * The receiver matches both actions by exact string equality and ignores every other action;
     * the same strings are the registration keys.
     */
    private static final String ACTION_STATE_CHANGED = "BleLocationService.action.STATE_CHANGED";
    private static final String ACTION_LOCATION_UPDATE = "BleLocationService.action.LOCATION_UPDATE";

    private final BroadcastHelper store;

    private ServiceState state = ServiceState.DISABLED;
    private BleStatus bluetoothError = BleStatus.NONE;
    private LocationError locationError = LocationError.NONE;
    /**
     * Null whenever the service is not running; update uses it to choose between the two
     * DeviceStatus constructors.
     */
    private Location location;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (ACTION_STATE_CHANGED.equals(intent.getAction())) {
                handleStateIntent(intent);
            } else if (ACTION_LOCATION_UPDATE.equals(intent.getAction())) {
                handleLocationIntent(intent);
            }
        }
    };

    public LocationStatusLiveData(Context context) {
        super(new DeviceStatus(ServiceState.DISABLED));
        this.store = BroadcastHelper.getInstance(context);
    }

    /**
     * STARTED and CONNECTED count as running; every other ServiceState, DISABLED included, does
     * not.
     */
    private boolean isRunning() {
        return state == ServiceState.STARTED || state == ServiceState.CONNECTED;
    }

    private void handleStateIntent(Intent intent) {
        // A missing state keeps the current value. Missing errors, as in the running states, are
        // NONE.
        final ServiceState newState = (ServiceState) intent.getSerializableExtra(".extra.STATE");
        Logger.debug("LocationStatusLiveData", "handleActionStateChanged(): " + newState);
        if (newState != null) {
            final BleStatus btError = (BleStatus) intent.getSerializableExtra(".extra.BLUETOOTH_ERROR");
            final LocationError locError = (LocationError) intent.getSerializableExtra(".extra.LOCATION_ERROR");
            state = newState;
            bluetoothError = btError != null ? btError : BleStatus.NONE;
            locationError = locError != null ? locError : LocationError.NONE;
            // A position is shown only while the service runs.
            if (!isRunning()) {
                location = null;
            }
            update();
        }
    }

    /**
     * A position that arrives while the service is not running is dropped and the value is not
     * republished. A null extra received while running clears the shown position.
     */
    private void handleLocationIntent(Intent intent) {
        final Location newLocation = intent.getParcelableExtra(".extra.LOCATION");
        if (isRunning()) {
            location = newLocation;
            update();
        }
    }

    /**
     * Publishes a new value on every call, even when nothing changed, so observers fire for each
     * handled broadcast. For example, CONNECTED with a position gives a DeviceStatus that carries
     * the formatted latitude and longitude. After a DISABLED broadcast the position is null and
     * the three-argument form is used.
     */
    private void update() {
        if (location != null) {
            setValue(new DeviceStatus(state, LocationUtils.formatLatitude(location.getLatitude()),
                    LocationUtils.formatLongitude(location.getLongitude()), bluetoothError, locationError));
        } else {
            setValue(new DeviceStatus(state, bluetoothError, locationError));
        }
    }

    /**
     * The sticky intents returned by registration are handled like received broadcasts, state
     * first. Without a sticky state the value resets to DISABLED.
     */
    @Override
    protected void onActive() {
        super.onActive();
        final Intent stateIntent = store.registerForAction(receiver, ACTION_STATE_CHANGED);
        final Intent locationIntent = store.registerForAction(receiver, ACTION_LOCATION_UPDATE);
        if (stateIntent != null) {
            handleStateIntent(stateIntent);
            if (locationIntent != null) {
                handleLocationIntent(locationIntent);
            }
        } else {
            // Without a sticky state broadcast every field returns to its default, and the reset
            // value is published.
            state = ServiceState.DISABLED;
            bluetoothError = BleStatus.NONE;
            locationError = LocationError.NONE;
            location = null;
            update();
        }
    }

    @Override
    protected void onInactive() {
        // Pairs with the two registrations in onActive, so no broadcast is handled while there are
        // no active observers.
        store.unregisterReceiver(receiver);
        super.onInactive();
    }
}
