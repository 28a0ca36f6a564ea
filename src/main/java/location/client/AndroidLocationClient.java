/*
 * Supplies location updates through the platform LocationManager, leaving provider choice and
 * registration to LocationManagerHelper and receiving its callbacks as the listener. start
 * requests updates from a chosen provider and stop removes them. A started flag makes repeated
 * calls do nothing and drops locations that arrive while stopped. When a provider is enabled or
 * disabled while running, the preferred provider is recomputed and updates restart on it, or stop
 * with an error if none is left. checkSettings checks permission and the system location switch,
 * and shows a dialog that can open the system location settings.
 */
package location.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.location.LocationListenerCompat;

import app.connectivity.Logger;
import app.geo.LocationClientCallback;
import app.geo.LocationSettings;
import app.location.LocationError;
import app.location.LocationUtils;

import java.util.List;

class AndroidLocationClient extends BaseLocationClient implements LocationListenerCompat {
	/**
	 * The helper is built with this object as its listener, so platform callbacks come back to the
	 * onLocationChanged and onProvider methods below.
	 */
	private final LocationManagerHelper helper;
	private boolean started = false;

	AndroidLocationClient(Context context, LocationSettings settings, LocationClientCallback callback) {
		super(context, settings, callback);
		this.helper = new LocationManagerHelper(context, this);
	}

	/**
	 * Returns the location-settings intent only when some activity resolves it. It returns null
	 * when there is no package manager or no handler, and the dialog then shows a plain OK button
	 * instead.
	 */
	private Intent createSettingsIntent() {
		PackageManager pm = this.getContext().getPackageManager();
		if (pm != null) {
			Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
			ComponentName comp = intent.resolveActivity(pm);
			if (comp != null) {
				Logger.debug("AndroidLocationClient", "Component to handle location settings: " + comp.getClassName());
				return intent;
			}

			Logger.debug("AndroidLocationClient", "No location settings available");
		}

		return null;
	}

	/**
	 * Only a cancel (back press or outside touch, allowed by setCancelable) reports
	 * onSettingsDialogCanceled; the buttons just dismiss the dialog and report nothing.
	 */
	private void showEnableLocationDialog(final Activity activity) {
		Logger.debug("AndroidLocationClient", "Show dialog to enable location");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(de.melledor.cop.zx1companion.googleplay.R.string.enable_location_title);
		builder.setMessage(de.melledor.cop.zx1companion.googleplay.R.string.enable_location_message);
		builder.setCancelable(true);
		builder.setOnCancelListener(dialog -> this.onDialogCancel(dialog));
		final Intent settings = this.createSettingsIntent();
		if (settings != null) {
			builder.setNegativeButton(de.melledor.cop.zx1companion.googleplay.R.string.cancel_btn, (dialog, which) -> dismissDialog(dialog, which));
			builder.setPositiveButton(de.melledor.cop.zx1companion.googleplay.R.string.enable_location_settings_button, (dialog, which) -> openSettingsAndDismiss(activity, settings, dialog, which));
		} else {
			builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dismissOkDialog(dialog, which));
		}

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void startLocationUpdates() {
		this.startLocationUpdatesWithProvider(null);
	}

	/**
	 * A null provider lets the helper pick one. started is set before the last recent location is
	 * delivered, because onLocationChanged drops locations while started is false.
	 */
	private void startLocationUpdatesWithProvider(String provider) {
		if (!this.started) {
			Logger.debug("AndroidLocationClient", "startLocationUpdates(" + provider + ")");
			LocationStatus status = this.helper.startUpdates(provider);
			LocationError result = status.getError();
			if (result != LocationError.NONE) {
				Logger.warn("AndroidLocationClient", "Location updates not started: " + result);
				this.reportError(result);
				this.started = false;
			} else {
				this.started = true;
				Location lastLocation = status.getLocation();
				if (lastLocation != null) {
					this.onLocationChanged(lastLocation);
				}
			}

		}
	}

	/**
	 * started is cleared before the helper removes updates, so a location that arrives meanwhile
	 * is dropped by onLocationChanged.
	 */
	private void stopLocationUpdates() {
		if (this.started) {
			Logger.debug("AndroidLocationClient", "stopLocationUpdates()");
			this.started = false;
			this.onUpdatesStopped();
			this.helper.stopUpdates();
		}
	}

	/**
	 * Example: updates run on "gps" and the network provider becomes enabled. If the helper now
	 * prefers "network", updates are stopped and restarted on it; if it still prefers "gps",
	 * nothing changes.
	 */
	private void refreshProvider() {
		if (this.started) {
			String preferred = this.helper.choosePreferredProvider();
			String current = this.helper.getActiveProvider();
			Logger.debug("AndroidLocationClient", "Update provider: preferred='" + preferred + "', current='" + current + "'");
			if (preferred != null) {
				if (!preferred.equals(current)) {
					// Stopping first is required, because startLocationUpdatesWithProvider does
					// nothing while started is true.
					this.stopLocationUpdates();
					this.startLocationUpdatesWithProvider(preferred);
				}
			} else {
				Logger.warn("AndroidLocationClient", "Location error: no suitable provider found");
				this.reportError(LocationError.LOCATION_SERVICES_DISABLED);
				this.stopLocationUpdates();
			}

		}
	}

	private void onDialogCancel(DialogInterface dialog) {
		this.onSettingsDialogCanceled();
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private static void openSettingsAndDismiss(Activity activity, Intent settings, DialogInterface dialog, int which) {
		activity.startActivity(settings);
		dialog.dismiss();
	}

	private static void dismissOkDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	public void stop() {
		this.stopLocationUpdates();
	}

	@Override
	public void checkSettings(Activity activity, int requestCode) {
		if (LocationUtils.hasLocationPermission(this.getContext())) {
			if (LocationUtils.isLocationEnabled(this.getContext())) {
				Logger.debug("AndroidLocationClient", "Location settings OK");
				this.onSettingsOk();
			} else {
				this.showEnableLocationDialog(activity);
			}
		} else {
			Logger.debug("AndroidLocationClient", "Location settings NOK: permissions missing");
			this.onSettingsError(LocationError.LOCATION_PERMISSION_DENIED);
		}

	}

	@Override
	public void start() {
		this.startLocationUpdates();
	}

	@Override
	public void onFlushComplete(int requestCode) {
		Logger.debug("AndroidLocationClient", "Flush completed: " + requestCode);
	}

	@Override
	public void onLocationChanged(Location location) {
		Logger.debug("AndroidLocationClient", "Location changed: " + location);
		if (this.started) {
			this.deliverLocation(location);
		}
	}

	@Override
	public void onLocationChanged(List<Location> locations) {
		if (locations.size() > 0) {
			this.onLocationChanged(locations.get(locations.size() - 1));
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Logger.debug("AndroidLocationClient", "Provider disabled: " + provider);
		if (this.started) {
			this.refreshProvider();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		Logger.debug("AndroidLocationClient", "Provider enabled: " + provider);
		if (this.started) {
			this.refreshProvider();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LocationListenerCompat.super.onStatusChanged(provider, status, extras);
	}
}
