package app.connectivity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings in the "remote" preferences file. All writes use apply, so they are asynchronous.
 */
public class RemotePreferences {
    private final SharedPreferences prefs;

    public RemotePreferences(Context context) {
        prefs = context.getSharedPreferences("remote", Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String str, boolean z) {
        return prefs.getBoolean(str, z);
    }

    private int getInt(String str, int i) {
        return prefs.getInt(str, i);
    }

    private long getLong(String str, long j) {
        return prefs.getLong(str, j);
    }

    private String getString(String str, String str2) {
        return prefs.getString(str, str2);
    }

    private void putBoolean2(String str, boolean z) {
        prefs.edit().putBoolean(str, z).apply();
    }

    private void putString2(String str, String str2) {
        prefs.edit().putString(str, str2).apply();
    }

    public UpdateStatus getLastUpdateCheckResult() {
        // Stored as the enum's int code. A missing or unrecognised code reads back as UNKNOWN.
        return UpdateStatus.fromCode(getInt("last_update_check_result", UpdateStatus.UNKNOWN.getCode()));
    }

    public long getLastUpdateCheckTimestamp() {
        // 0 means no check has been saved.
        return getLong("last_update_check_timestamp", 0L);
    }

    public String getNsdServiceName() {
        // null when no name has been saved.
        return getString("nsd_service_name", null);
    }

    public boolean isRemoteEnabled() {
        // The key "remote" matches the file name; it holds only this flag.
        return getBoolean("remote", false);
    }

    public void enableRemote() {
        putBoolean2("remote", true);
    }

    public void saveUpdateCheckResult(long timestamp, UpdateStatus status) {
        // Timestamp and result are written in one edit so they are committed together.
        prefs.edit().putLong("last_update_check_timestamp", timestamp).putInt("last_update_check_result", status.getCode()).apply();
    }

    public void setNsdServiceName(String name) {
        putString2("nsd_service_name", name);
    }
}
