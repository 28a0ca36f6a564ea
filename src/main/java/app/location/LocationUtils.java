/*
 * Static helpers for location checks and display. They cover permission and location-services
 * state, whether a cached fix is younger than five minutes, and degrees-minutes-seconds text with
 * a hemisphere letter.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.core.location.LocationManagerCompat;

import java.util.concurrent.TimeUnit;

import app.connectivity.PermissionUtils;

public class LocationUtils {
    static final long MAX_LOCATION_AGE_NANOS = TimeUnit.MINUTES.toNanos(5);

    /**
     * Age is measured on the elapsed-realtime clock, which ignores wall-clock changes. A negative
     * timestamp, or one later than now, gives Long.MAX_VALUE, so such fixes never count as recent.
     */
    private static long getLocationAgeNanos(Location location) {
        long timestamp = location.getElapsedRealtimeNanos();
        long delta =  timestamp >= 0
                ? SystemClock.elapsedRealtimeNanos() - timestamp
                : Long.MAX_VALUE;
        if (delta < 0) {
            delta = Long.MAX_VALUE;
        }
        return delta;
    }

    public static boolean hasLocationPermission(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static boolean isRecent(Location cachedLocation) {
        if (cachedLocation == null) {
            return false;
        }

        long ageNanos = getLocationAgeNanos(cachedLocation);
        // Example: a fix 4 minutes old is 240e9 ns, under the 300e9 ns limit, so it is recent;
        // exactly 5 minutes is not.
        return ageNanos < LocationUtils.MAX_LOCATION_AGE_NANOS;
    }

    public static String formatLatitude(double latitude) {
        final StringBuilder result = new StringBuilder();
        result.append(latitude < 0 ? "S" : "N");

        // The sign is removed before convert because the letter carries it, and zero counts as N.
        // Example: -33.5 gives "33:30:0", formatted as S33° 30' 0".
        final String[] latitudeDms = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS).split(":");
        result.append(latitudeDms[0]).append("° ").append(latitudeDms[1]).append("\' ").append(latitudeDms[2]).append("\"");

        return result.toString();
    }

    public static String formatLongitude(double longitude) {
        final StringBuilder result = new StringBuilder();
        result.append(longitude < 0 ? "W" : "E");

        final String[] longitudeDms = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS).split(":");
        result.append(longitudeDms[0]).append("° ").append(longitudeDms[1]).append("\' ").append(longitudeDms[2]).append("\"");

        return result.toString();
    }
}
