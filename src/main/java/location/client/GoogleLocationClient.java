package location.client;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Looper;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import i1.b_2;
import i1.d_2;
import i1.f_2;
import i1.h_2;

import l1.g_2;

import u0.i_2;

import app.connectivity.Logger;
import app.geo.LocationClientCallback;
import app.geo.LocationSettings;
import app.location.LocationError;
import app.location.LocationUtils;

/**
 * Client over fusedClient; start runs a settings check first and requests updates only when that
 * check succeeds.
 */
class GoogleLocationClient extends BaseLocationClient {
	private boolean started = false;
	private final b_2 fusedClient;
	private final d_2 updateCallback = new d_2() {
		@Override
		public void b(LocationResult result) {
			GoogleLocationClient.this.deliverLocation(result.h());
		}

		@Override
		public void a(LocationAvailability availability) {
			Logger.debug("GoogleLocationClient", "onLocationAvailability(" + availability.h() + ")");
			// An unavailable location is reported as an error when location is switched off or
			// permission is missing; otherwise a null location is delivered.
			if (!availability.h()) {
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

	private LocationRequest createLocationRequest() {
		LocationRequest req = LocationRequest.h();
		// These are the same 10000 and 1.0 values LocationManagerHelper passes as minimum time and
		// distance.
		req.m(10000L);
		req.o(1.0F);
		req.n(100);
		return req;
	}

	private g_2<h_2> createSettingsTask() {
		return this.buildSettingsTask(this.getContext());
	}

	private g_2<h_2> buildSettingsTask(Context context) {
		return f_2.b(context).n(this.createSettingsRequest());
	}

	private i1.g_2 createSettingsRequest() {
		i1.g_2.a_2 builder = new i1.g_2.a_2();
		builder.a(this.createLocationRequest());
		return builder.b();
	}

	private void handleSettingsResult(Activity activity, int requestCode, g_2<h_2> task) {
		try {
			task.i(u0.b_2.class);
			this.onSettingsOk();
		} catch (u0.b_2 apiException) {
			LocationError error;
			int statusCode = apiException.b();
			switch (statusCode) {
				// Returns with neither onSettingsOk nor onSettingsError when c succeeds; a cast or
				// send failure becomes OTHER_ERROR.
				case 6:
					try {
						i_2 exResolvable = (i_2) apiException;
						exResolvable.c(activity, requestCode);
						return;
					} catch (ClassCastException castException) {
						Logger.warn("GoogleLocationClient", "casting failed", castException);
					} catch (IntentSender.SendIntentException sendException) {
						Logger.warn("GoogleLocationClient", "startResolutionForResult() failed", sendException);
					}

					error = LocationError.OTHER_ERROR;
					break;
				case 8502:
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

	private void onUpdateFailure(Exception e) {
		this.started = false;
		this.reportFailure(LocationError.OTHER_ERROR, e);
	}

	private void onUpdateSuccess(h_2 response) {
		this.startLocationUpdates3();
	}

	private void onUpdateError(Exception e) {
		this.reportFailure(LocationError.OTHER_ERROR, e);
	}

	private void startLocationUpdates3() {
		if (!this.started) {
			Logger.debug("GoogleLocationClient", "startLocationUpdates()");

			try {
				g_2<Void> result = this.fusedClient.o(this.createLocationRequest(), this.updateCallback, Looper.getMainLooper());
				// Set as soon as the call returns, before its outcome; onUpdateFailure clears it
				// again so a later start can retry.
				this.started = true;
				result.d(e -> this.onUpdateFailure(e));
			} catch (SecurityException securityException) {
				// started stays false here, so start may be called again.
				this.reportFailure(LocationError.LOCATION_PERMISSION_DENIED, securityException);
			}

		}
	}

	private void checkSettingsThenStart() {
		// While started, no new settings check is made; onUpdateError only reports.
		if (!this.started) {
			g_2<h_2> task = this.createSettingsTask();
			task.e(response -> this.onUpdateSuccess(response));
			task.d(e -> this.onUpdateError(e));
		}
	}

	private void stopLocationUpdates3() {
		if (this.started) {
			Logger.debug("GoogleLocationClient", "stopLocationUpdates()");
			// The callback is removed before the flag is cleared.
			this.fusedClient.n(this.updateCallback);
			this.started = false;
		}
	}

	@Override
	public void stop() {
		this.stopLocationUpdates3();
	}

	@Override
	public void checkSettings(Activity activity, int requestCode) {
		Logger.debug("GoogleLocationClient", "Check location settings");
		// Uses the activity rather than the stored context, and the result handler is tied to that
		// activity.
		g_2<h_2> task = this.buildSettingsTask(activity);
		task.a(activity, t -> this.handleSettingsResult(activity, requestCode, t));
	}

	@Override
	public void start() {
		this.checkSettingsThenStart();
	}

	GoogleLocationClient(Context context, LocationSettings settings, LocationClientCallback callback) {
		super(context, settings, callback);
		this.fusedClient = f_2.a(context);
	}
}
