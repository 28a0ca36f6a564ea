/*
 * Supplies location updates through the Play services fused location provider, using one request
 * definition both to register updates and to check device settings. start runs a settings check
 * first and requests updates only from its success listener; stop removes the shared callback.
 * checkSettings runs the same check for an activity. When the user can fix the settings, it
 * launches a resolution whose result returns to that activity under the given request code. A
 * started flag keeps updates from being registered or removed twice, and updates and availability
 * changes arrive on the main looper.
 */
package location.client;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import app.connectivity.Logger;
import app.geo.LocationClientCallback;
import app.geo.LocationSettings;
import app.location.LocationError;
import app.location.LocationUtils;

class GoogleLocationClient extends BaseLocationClient {
	private boolean started = false;
	private final FusedLocationProviderClient fusedClient;
	/**
	 * Updates are registered and removed by this one instance, so the same object must be passed
	 * to both calls.
	 */
	private final LocationCallback updateCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult result) {
			GoogleLocationClient.this.deliverLocation(result.getLastLocation());
		}

		@Override
		public void onLocationAvailability(LocationAvailability availability) {
			Logger.debug("GoogleLocationClient", "onLocationAvailability(" + availability.isLocationAvailable() + ")");
			// Unavailability is sorted by cause in this order. Location off gives
			// LOCATION_SERVICES_DISABLED, and missing permission gives LOCATION_PERMISSION_DENIED.
			// Otherwise a null location is delivered.
			if (!availability.isLocationAvailable()) {
				if (!LocationUtils.isLocationEnabled(GoogleLocationClient.this.getContext())) {
					GoogleLocationClient.this.reportError(LocationError.LOCATION_SERVICES_DISABLED);
				} else if (LocationUtils.hasLocationPermission(GoogleLocationClient.this.getContext())) {
					GoogleLocationClient.this.deliverLocation(null);
				} else {
					GoogleLocationClient.this.reportError(LocationError.LOCATION_PERMISSION_DENIED);
				}
			}

		}
	};

	/**
	 * Asks for a fix every 10000 ms (10 s) at high accuracy, and only after at least 1 metre of
	 * movement. The settings check uses the same request, so changing it also changes what that
	 * check requires.
	 */
	private LocationRequest createLocationRequest() {
		LocationRequest req = LocationRequest.create();
		req.setInterval(10000L);
		req.setSmallestDisplacement(1.0F);
		req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		return req;
	}

	private Task<LocationSettingsResponse> createSettingsTask() {
		return this.buildSettingsTask(this.getContext());
	}

	private Task<LocationSettingsResponse> buildSettingsTask(Context context) {
		return LocationServices.getSettingsClient(context).checkLocationSettings(this.createSettingsRequest());
	}

	private LocationSettingsRequest createSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(this.createLocationRequest());
		return builder.build();
	}

	/**
	 * getResult rethrows the task's failure as an ApiException. Success reports onSettingsOk, and
	 * each failing status code maps to one LocationError.
	 */
	private void handleSettingsResult(Activity activity, int requestCode, Task<LocationSettingsResponse> task) {
		try {
			task.getResult(ApiException.class);
			this.onSettingsOk();
		} catch (ApiException apiException) {
			LocationError error;
			int statusCode = apiException.getStatusCode();
			switch (statusCode) {
				// Returns with neither onSettingsOk nor onSettingsError when startResolutionForResult succeeds; a cast or
				// send failure becomes OTHER_ERROR.
				case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					try {
						ResolvableApiException exResolvable = (ResolvableApiException) apiException;
						exResolvable.startResolutionForResult(activity, requestCode);
						return;
					} catch (ClassCastException castException) {
						Logger.warn("GoogleLocationClient", "casting failed", castException);
					} catch (IntentSender.SendIntentException sendException) {
						Logger.warn("GoogleLocationClient", "startResolutionForResult() failed", sendException);
					}

					error = LocationError.OTHER_ERROR;
					break;
				// This status means the user cannot fix the settings through a dialog, so it is
				// reported as location being disabled.
				case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
					Logger.warn("GoogleLocationClient", "SETTINGS_CHANGE_UNAVAILABLE");
					error = LocationError.LOCATION_SERVICES_DISABLED;
					break;
				default:
					Logger.warn("GoogleLocationClient", "Unexpected status code: " + statusCode);
					error = LocationError.OTHER_ERROR;
			}

			this.onSettingsError(error);
		}

	}

	/**
	 * Clearing started lets a later start try the registration again.
	 */
	private void onUpdateFailure(Exception e) {
		this.started = false;
		this.reportFailure(LocationError.OTHER_ERROR, e);
	}

	/**
	 * The response itself is not inspected; reaching this listener means the check passed.
	 */
	private void onStartSettingsOk(LocationSettingsResponse response) {
		this.startLocationUpdates();
	}

	private void onStartSettingsError(Exception e) {
		this.reportFailure(LocationError.OTHER_ERROR, e);
	}

	/**
	 * started is set once the request is issued, before its task completes. An asynchronous
	 * failure clears it again through onUpdateFailure. A SecurityException thrown at once leaves
	 * it false.
	 */
	private void startLocationUpdates() {
		if (!this.started) {
			Logger.debug("GoogleLocationClient", "startLocationUpdates()");

			try {
				Task<Void> result = this.fusedClient.requestLocationUpdates(this.createLocationRequest(), this.updateCallback, Looper.getMainLooper());
				this.started = true;
				result.addOnFailureListener(e -> this.onUpdateFailure(e));
			} catch (SecurityException securityException) {
				this.reportFailure(LocationError.LOCATION_PERMISSION_DENIED, securityException);
			}

		}
	}

	/**
	 * The settings check runs asynchronously, so start returns before updates begin or fail.
	 */
	private void checkSettingsThenStart() {
		// While started, no new settings check is made; onStartSettingsError only reports.
		if (!this.started) {
			Task<LocationSettingsResponse> task = this.createSettingsTask();
			task.addOnSuccessListener(response -> this.onStartSettingsOk(response));
			task.addOnFailureListener(e -> this.onStartSettingsError(e));
		}
	}

	/**
	 * started is cleared right after removal is requested, without waiting for that task's result.
	 */
	private void stopLocationUpdates() {
		if (this.started) {
			Logger.debug("GoogleLocationClient", "stopLocationUpdates()");
			this.fusedClient.removeLocationUpdates(this.updateCallback);
			this.started = false;
		}
	}

	@Override
	public void stop() {
		this.stopLocationUpdates();
	}

	@Override
	public void checkSettings(Activity activity, int requestCode) {
		Logger.debug("GoogleLocationClient", "Check location settings");
		// The activity serves as the context, and the listener is tied to it, so it is removed
		// when the activity stops.
		Task<LocationSettingsResponse> task = this.buildSettingsTask(activity);
		task.addOnCompleteListener(activity, t -> this.handleSettingsResult(activity, requestCode, t));
	}

	@Override
	public void start() {
		this.checkSettingsThenStart();
	}

	/**
	 * The fused client is obtained once and used both to request and to remove updates.
	 */
	GoogleLocationClient(Context context, LocationSettings settings, LocationClientCallback callback) {
		super(context, settings, callback);
		this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
	}
}
