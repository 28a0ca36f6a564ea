/*
 * Immutable pair of a LocationError and an optional Location, describing the outcome of a request
 * for location updates.
 */
package location.client;

import android.location.Location;

import app.location.LocationError;

/**
 * Outcome of a request for location updates: an error code, NONE on success, and the last known
 * location when it is recent enough to be used at once.
 */
class LocationStatus {
	private final LocationError error;
	private final Location location;

	LocationStatus(LocationError error) {
		// Leaves the location null, for outcomes that come with no usable last fix.
		this(error, null);
	}

	LocationStatus(LocationError error, Location location) {
		this.error = error;
		this.location = location;
	}

	LocationError getError() {
		return this.error;
	}

	Location getLocation() {
		return this.location;
	}
}
