/*
 * Four location error constants. LocationSettingsActivity reports LOCATION_SERVICES_DISABLED when
 * a settings resolution returns anything but OK.
 */
package app.location;

public enum LocationError {
    NONE,
    LOCATION_PERMISSION_DENIED,
    LOCATION_SERVICES_DISABLED,
    OTHER_ERROR
}
