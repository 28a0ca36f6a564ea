/*
 * Wraps the platform LocationManager for one listener: it picks a provider, registers the listener
 * on it, removes it again and reports each outcome as a LocationStatus. startUpdates checks
 * manager, permission and the location switch, then requests updates from the given provider or
 * from choosePreferredProvider's choice, returning a recent known fix on success. Provider choice
 * and filtering read two resource values: a configured provider name and whether the passive
 * provider may be used. activeProvider records where updates were last requested, and every start
 * and stop clears it.
 */
package location.client;

import android.content.Context;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import de.melledor.cop.zx1companion.googleplay.R;

import java.util.Arrays;
import java.util.List;

import app.connectivity.Logger;
import app.location.LocationError;
import app.location.LocationUtils;

class LocationManagerHelper {
	/**
	 * Can be null when the system service is unavailable; the methods that use it check it first.
	 */
	private final LocationManager locationManager;
	private final Context context;
	private final LocationListener listener;
	private final String configuredProvider;
	private final boolean passiveSupported;
	/**
	 * Set only after a successful request, so it stays null whenever no registration is active.
	 */
	private String activeProvider = null;

	LocationManagerHelper(Context context, LocationListener listener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.context = context;
		this.listener = listener;
		Resources res = context.getResources();
		this.configuredProvider = res.getString(R.string.location_provider_type);
		this.passiveSupported = res.getBoolean(R.bool.passive_location_provider_supported);
	}

	/**
	 * Asks the framework for the best enabled provider with fine accuracy. A passive result is
	 * discarded when passive is unsupported, so the caller falls back to its own order.
	 */
	private String selectBestProvider(LocationManager manager) {
		Criteria criteria = this.createCriteria();
		String provider = manager.getBestProvider(criteria, true);
		if (!this.passiveSupported && "passive".equals(provider)) {
			Logger.debug("LocationManagerHelper", "Failed to get best provider: PASSIVE_PROVIDER not supported");
			provider = null;
		}

		return provider;
	}

	private Criteria createCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		return criteria;
	}

	/**
	 * getProviders(true) lists only enabled providers; passive is dropped when the resource value
	 * forbids it.
	 */
	private List<String> getEnabledProviders(LocationManager manager) {
		List<String> providers = manager.getProviders(true);
		if (!this.passiveSupported && providers.remove("passive")) {
			Logger.debug("LocationManagerHelper", "PASSIVE_PROVIDER removed from enabled provider list");
		}

		return providers;
	}

	/**
	 * Returns the last known fix only if LocationUtils.isRecent accepts it. A rejected fix, a
	 * SecurityException or a null manager gives null, so updates start without an immediate
	 * location.
	 */
	private Location getLastValidLocation(String provider) {
		if (this.locationManager != null) {
			try {
				Location lastKnownLocation = this.locationManager.getLastKnownLocation(provider);
				if (LocationUtils.isRecent(lastKnownLocation)) {
					Logger.debug("LocationManagerHelper", "Last known location: " + lastKnownLocation);
					return lastKnownLocation;
				}

				Logger.debug("LocationManagerHelper", "Last known location is not valid: " + lastKnownLocation);
			} catch (SecurityException e) {
				Logger.error("LocationManagerHelper", "Failed to get last known location: " + e.getMessage());
			}
		}

		return null;
	}

	/**
	 * Registers for updates every 10000 ms or after 1 metre of movement on the main looper.
	 * Example: an unknown provider name makes the manager throw IllegalArgumentException, which
	 * becomes OTHER_ERROR, and activeProvider stays null.
	 */
	private LocationStatus requestUpdates(LocationManager manager, String provider) {
		try {
			Logger.debug("LocationManagerHelper", "Request location updates from '" + provider + "' provider");
			manager.requestLocationUpdates(provider, 10000L, 1.0F, this.listener, Looper.getMainLooper());
			this.activeProvider = provider;
			return new LocationStatus(LocationError.NONE, this.getLastValidLocation(provider));
		} catch (SecurityException e) {
			Logger.error("LocationManagerHelper", "Failed to request location updates: no permission");
			return new LocationStatus(LocationError.LOCATION_PERMISSION_DENIED);
		} catch (IllegalArgumentException e) {
			Logger.error("LocationManagerHelper", "Failed to request location updates", e);
			return new LocationStatus(LocationError.OTHER_ERROR);
		}
	}

	String getActiveProvider() {
		return this.activeProvider;
	}

	/**
	 * The order is: no enabled provider gives null, then a single enabled one is used as is, then
	 * the configured provider if it is enabled, then fused on Android 12 (S) or later, then the
	 * framework's best pick, then gps, network and finally the first entry. Example: with gps,
	 * network and fused enabled, an empty config and Android 11, fused is skipped and the
	 * framework's pick is used, or gps if that pick is empty.
	 */
	String choosePreferredProvider() {
		Logger.debug("LocationManagerHelper", "Choose preferred provider (config='" + this.configuredProvider + "')");
		String errMsg;
		if (this.locationManager != null) {
			List<String> enabledProviders = this.getEnabledProviders(this.locationManager);
			// The list is formatted only when logging is enabled and the list is not empty.
			if (Logger.isEnabled() && enabledProviders.size() > 0) {
				String providerListStr = Arrays.toString(enabledProviders.toArray(new String[0]));
				Logger.debug("LocationManagerHelper", "Enabled providers: " + providerListStr);
			}

			if (enabledProviders.size() == 0) {
				errMsg = "No providers enabled";
			} else if (enabledProviders.size() == 1) {
				String provider = enabledProviders.get(0);
				Logger.debug("LocationManagerHelper", "Selected provider: '" + provider + "'");
				return provider;
			} else if (!TextUtils.isEmpty(this.configuredProvider) && enabledProviders.contains(this.configuredProvider)) {
				Logger.debug("LocationManagerHelper", "Provider selected from config: '" + this.configuredProvider + "'");
				return this.configuredProvider;
			} else {
				String bestProvider;
				if (enabledProviders.contains("fused")) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						bestProvider = "fused";
						Logger.debug("LocationManagerHelper", "FUSED_PROVIDER selected");
						return bestProvider;
					}

					Logger.warn("LocationManagerHelper", "FUSED_PROVIDER enabled in invalid SDK version");
				}

				bestProvider = this.selectBestProvider(this.locationManager);
				if (!TextUtils.isEmpty(bestProvider)) {
					Logger.debug("LocationManagerHelper", "Best provider selected by framework: '" + bestProvider + "'");
					return bestProvider;
				} else if (enabledProviders.contains("gps")) {
					bestProvider = "gps";
					Logger.debug("LocationManagerHelper", "GPS_PROVIDER selected");
					return bestProvider;
				} else if (enabledProviders.contains("network")) {
					bestProvider = "network";
					Logger.debug("LocationManagerHelper", "NETWORK_PROVIDER selected");
					return bestProvider;
				} else {
					// At least two providers are enabled at this point, so index 0 always exists.
					bestProvider = enabledProviders.get(0);
					if (!TextUtils.isEmpty(bestProvider)) {
						Logger.debug("LocationManagerHelper", "First enabled provider selected: '" + bestProvider + "'");
						return bestProvider;
					} else {
						errMsg = "Failed to select provider";
					}
				}
			}
		} else {
			errMsg = "Location manager not available";
		}

		Logger.debug("LocationManagerHelper", errMsg);
		return null;
	}

	/**
	 * activeProvider is cleared even when the manager is null or removal throws.
	 */
	void stopUpdates() {
		this.activeProvider = null;
		if (this.locationManager != null) {
			try {
				Logger.debug("LocationManagerHelper", "Remove updates");
				this.locationManager.removeUpdates(this.listener);
			} catch (SecurityException e) {
				Logger.warn("LocationManagerHelper", "Failed to remove updates", e);
			}
		}

	}

	/**
	 * A non-null provider is used as given, without the passive filter or a check that it is
	 * enabled. Clearing activeProvider first means a failed start leaves no stale value. Example:
	 * with permission granted but location off, LOCATION_SERVICES_DISABLED is returned before any
	 * provider is chosen.
	 */
	LocationStatus startUpdates(String provider) {
		this.activeProvider = null;
		if (this.locationManager != null) {
			if (LocationUtils.hasLocationPermission(this.context)) {
				if (LocationUtils.isLocationEnabled(this.context)) {
					if (provider == null) {
						provider = this.choosePreferredProvider();
					}

					if (provider != null) {
						return this.requestUpdates(this.locationManager, provider);
					} else {
						Logger.warn("LocationManagerHelper", "Location updates not requested: no suitable provider found");
						return new LocationStatus(LocationError.LOCATION_SERVICES_DISABLED);
					}
				} else {
					Logger.warn("LocationManagerHelper", "Location updates not requested: location disabled");
					return new LocationStatus(LocationError.LOCATION_SERVICES_DISABLED);
				}
			} else {
				Logger.warn("LocationManagerHelper", "Location updates not requested: permissions missing");
				return new LocationStatus(LocationError.LOCATION_PERMISSION_DENIED);
			}
		} else {
			Logger.warn("LocationManagerHelper", "Location updates not requested: manager not available");
			return new LocationStatus(LocationError.OTHER_ERROR);
		}
	}
}
