/*
 * Reads and writes a few remote-feature settings in the private "remote" preferences file: whether
 * remote is on, a stored NSD service name, and the time and outcome of the last update check. Each
 * write uses apply, so the in-memory value changes at once and the disk write happens in the
 * background.
 */
package app.connectivity;

import android.content.Context;
import android.content.SharedPreferences;

public class RemotePreferences {
    private final SharedPreferences prefs;

    public RemotePreferences(Context context) {
        prefs = context.getSharedPreferences("remote", Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    private String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public UpdateStatus getLastUpdateCheckResult() {
        // Stored as the enum's integer code. A missing entry and an unknown code both read as
        // UNKNOWN.
        return UpdateStatus.fromCode(getInt("last_update_check_result", UpdateStatus.UNKNOWN.getCode()));
    }

    public long getLastUpdateCheckTimestamp() {
        // 0 means no check result has been saved yet.
        return getLong("last_update_check_timestamp", 0L);
    }

    public String getNsdServiceName() {
        // Null until a name has been saved.
        return getString("nsd_service_name", null);
    }

    public boolean isRemoteEnabled() {
        return getBoolean("remote", false);
    }

    public void enableRemote() {
        putBoolean("remote", true);
    }

    public void saveUpdateCheckResult(long timestamp, UpdateStatus status) {
        // Both keys go into one edit, so they are applied together and the timestamp always
        // matches its result.
        prefs.edit().putLong("last_update_check_timestamp", timestamp).putInt("last_update_check_result", status.getCode()).apply();
    }

    public void setNsdServiceName(String name) {
        putString("nsd_service_name", name);
    }
}
