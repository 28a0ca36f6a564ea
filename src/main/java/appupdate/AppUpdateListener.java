/*
 * Single-method callback that receives the AppUpdateInfo of a newer version.
 */
package appupdate;

/**
 * Told when the update check found a newer version of the app.
 */
public interface AppUpdateListener {
    void onAppUpdateAvailable(AppUpdateInfo update);
}
