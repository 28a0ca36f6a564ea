/*
 * Picks and wraps a location source. create() returns GoogleLocationClient when Play services
 * report SUCCESS and AndroidLocationClient otherwise, giving both the same context, settings and
 * callback. Subclasses implement start(), stop() and checkSettings(). They report back through the
 * protected helpers, each a one-line forward to the callback; reportFailure() also logs the
 * exception first. The callback is fixed at construction, so a client reports to the same receiver
 * for its whole life.
 */
package location.client;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.connectivity.Logger;
import app.geo.LocationClientCallback;
import app.geo.LocationSettings;
import app.location.LocationError;

/**
 * Common base of the location clients. Subclasses report through the helpers below, which forward
 * to the callback given at creation.
 */
public abstract class BaseLocationClient {
	private final Context context;
	private final LocationSettings settings;
	private final LocationClientCallback callback;

	/**
	 * Package-private, so every subclass must live in this package.
	 */
	BaseLocationClient(Context context, LocationSettings settings, LocationClientCallback callback) {
		this.context = context;
		this.settings = settings;
		this.callback = callback;
	}

	/**
	 * Returns the fused client where Play services are available, else the one built on the
	 * framework LocationManager.
	 */
	public static BaseLocationClient create(Context context, LocationSettings settings, LocationClientCallback callback) {
		if (isPlayServicesAvailable(context)) {
			Logger.debug("BaseLocationClient", "Using the fused location client");
			return new GoogleLocationClient(context, settings, callback);
		}
		Logger.debug("BaseLocationClient", "Using the LocationManager client");
		return new AndroidLocationClient(context, settings, callback);
	}

	private static boolean isPlayServicesAvailable(Context context) {
		// Needs the com.google.android.gms.version meta-data in the manifest.
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	protected Context getContext() {
		return this.context;
	}

	/**
	 * The location is forwarded unchanged. LocationCallback treats a null location as "no fix".
	 */
	protected void deliverLocation(Location location) {
		this.callback.onLocationUpdated(location);
	}

	protected void reportError(LocationError error) {
		this.callback.onLocationError(error);
	}

	/**
	 * Logs with the exception and then forwards. reportError() alone forwards without a log line.
	 */
	protected void reportFailure(LocationError error, Exception e) {
		Logger.warn("BaseLocationClient", "Location error: " + error, e);
		this.reportError(error);
	}

	protected void onUpdatesStopped() {
		this.callback.onLocationUpdatesStopped();
	}

	protected void onSettingsOk() {
		this.callback.onSettingsOk();
	}

	protected void onSettingsError(LocationError error) {
		this.callback.onSettingsError(error);
	}

	protected void onSettingsDialogCanceled() {
		this.callback.onSettingsDialogCanceled();
	}

	public abstract void start();

	public abstract void stop();

	/**
	 * Checks that location can be used and, where it cannot, asks the user to change the settings.
	 * A resolution started for result answers through the activity's onActivityResult with the
	 * given request code.
	 */
	public abstract void checkSettings(Activity activity, int requestCode);
}
