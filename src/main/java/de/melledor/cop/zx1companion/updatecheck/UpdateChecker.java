package de.melledor.cop.zx1companion.updatecheck;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.j_2;
import androidx.lifecycle.p_2;

import app.connectivity.Logger;
import app.connectivity.RemotePreferences;
import app.connectivity.UpdateStatus;
import app.connectivity.WifiUtils;

import d4.c0_2;
import d4.y_2;

import de.melledor.cop.zx1companion.googleplay.R;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import q4.t_2;
import q4.u_2;

import update.AppUpdateResponse;
import update.AppUpdateService;
import update.UpdateInfo;
import update.UpdateListener;

/**
 * Checks for an app update in g when one is due and cancels a running check in f. Each outcome is
 * stored with its time in updateStore, which sets when the next check is due.
 */
public class UpdateChecker implements androidx.lifecycle.d_2 {

    private static final String TAG = "UpdateChecker";

    private final Context context;

    private final UpdateListener listener;

    private final RemotePreferences updateStore;

    private q4.b_2<AppUpdateResponse> currentCall;

    private AppUpdateService updateService;

    public UpdateChecker(Context context, j_2 lifecycle, UpdateListener listener) {
        this.context = context;
        this.updateStore = new RemotePreferences(context);
        this.listener = listener;
        lifecycle.a(this);
    }

    @Override
    public void a(p_2 owner) {
        androidx.lifecycle.c_2.d(this, owner);
    }

    @Override
    public void b(p_2 owner) {
        androidx.lifecycle.c_2.b(this, owner);
    }

    @Override
    public void c(p_2 owner) {
        androidx.lifecycle.c_2.a(this, owner);
    }

    @Override
    public void e(p_2 owner) {
        androidx.lifecycle.c_2.c(this, owner);
    }

    @Override
    public void f(p_2 owner) {
        Logger.debug(TAG, "onStop()");
        cancelUpdateCheck();
    }

    @Override
    public void g(p_2 owner) {
        Logger.debug(TAG, "onStart()");
        if (shouldCheckForUpdate()) {
            startUpdateCheck();
        }
    }

    private void cancelUpdateCheck() {
        if (currentCall != null) {
            Logger.debug(TAG, "cancelUpdateCheck");
            currentCall.cancel();
            currentCall = null;
        }
    }

    private void startUpdateCheck() {
        AppUpdateService service = getUpdateService();
        if (service != null) {
            Logger.debug(TAG, "startUpdateCheck()");
            // Device fields are fixed values. The package id and 10201 must match the ones
            // compared in parseUpdatePackage, so change both together.
            currentCall = service.checkForUpdates(new AppUpdateRequest.Builder()
                    .setSerialNumber("NA")
                    .setHardwareId("Android")
                    .setVariantId("NA")
                    .setSdkVersion(Build.VERSION.SDK_INT)
                    .addPackage(new AppUpdatePackage.Builder()
                            .setPackageId("de.melledor.cop.zx1companion.googleplay")
                            .setVersionCode(10201)
                            .build())
                    .build());
            // currentCall is assigned before m, so cancelUpdateCheck can reach the call once it is
            // started.
            currentCall.m(callback);
        } else {
            Logger.error(TAG, "startUpdateCheck() failed, could not get HTTP client");
            saveResult(UpdateStatus.FAILED);
        }
    }

    private final q4.d_2<AppUpdateResponse> callback = new q4.d_2<AppUpdateResponse>() {

        @Override
        public void a(q4.b_2<AppUpdateResponse> call, Throwable t) {
            Logger.warn(TAG, "Update check failed", t);
            saveResult(UpdateStatus.FAILED);
            // Cleared on every outcome, so a later cancelUpdateCheck does nothing.
            currentCall = null;
        }

        @Override
        public void b(q4.b_2<AppUpdateResponse> call, t_2<AppUpdateResponse> response) {
            // A non-empty package list is parsed. With no packages, a non-empty code means FAILED.
            // Neither means UP_TO_DATE.
            if (response.d()) {
                AppUpdateResponse responseBody = response.a();
                if (responseBody != null) {
                    if (responseBody.packages != null && responseBody.packages.length > 0) {
                        UpdateInfo update = parseUpdatePackage(responseBody);
                        if (update != null) {
                            Logger.debug(TAG, "Update available: " + update);
                            notifyUpdateAvailable(update);
                            saveResult(UpdateStatus.UPDATE_AVAILABLE);
                        } else {
                            Logger.warn(TAG, "Update check failed, invalid response: " + responseBody);
                            saveResult(UpdateStatus.FAILED);
                        }
                    } else if (!TextUtils.isEmpty(responseBody.code)) {
                        Logger.debug(TAG, "Update check failed, received code=" + responseBody.code +
                                ", errorMsg=" + responseBody.errorMessage);
                        saveResult(UpdateStatus.FAILED);
                    } else {
                        Logger.debug(TAG, "App is up to date");
                        saveResult(UpdateStatus.UP_TO_DATE);
                    }
                } else {
                    Logger.warn(TAG, "Update check failed, could not parse response body");
                    saveResult(UpdateStatus.FAILED);
                }
            } else {
                Logger.warn(TAG, "Update check failed, got HTTP error: " + response.b());
                saveResult(UpdateStatus.FAILED);
            }
            currentCall = null;
        }

        private UpdateInfo parseUpdatePackage(AppUpdateResponse responseBody) {
            // Packages with other ids are skipped, and the first matching one decides the result.
            // A later duplicate is never looked at.
            for (AppUpdatePackage pkg : responseBody.packages) {
                if ("de.melledor.cop.zx1companion.googleplay".equals(pkg.packageId)) {
                    // Must be strictly newer than 10201. An equal or lower code is logged as
                    // invalid and stored as FAILED.
                    if (pkg.versionCode > 10201) {
                        if (!TextUtils.isEmpty(pkg.versionName)) {
                            if (!TextUtils.isEmpty(pkg.uri)) {
                                return new UpdateInfo(
                                        pkg.versionCode,
                                        pkg.versionName,
                                        toUri(pkg.uri));
                            } else {
                                Logger.warn(TAG, "Missing uri for " + pkg.packageId);
                                return null;
                            }
                        } else {
                            Logger.warn(TAG, "Missing versionName for " + pkg.packageId);
                            return null;
                        }
                    } else {
                        Logger.warn(TAG, "Invalid versionCode " + pkg.versionCode + " for " + pkg.packageId);
                        return null;
                    }
                }
            }
            Logger.warn(TAG, "No matching package for de.melledor.cop.zx1companion.googleplay");
            return null;
        }
    };

    private void notifyUpdateAvailable(UpdateInfo update) {
        if (listener != null) {
            listener.onUpdateAvailable(update);
        }
    }

    /**
     * Built once and cached. If client setup fails, updateService stays null and the next check
     * tries again.
     */
    private AppUpdateService getUpdateService() {
        if (updateService == null) {
            c0_2 client = AppUpdateHttpClient.createClient(context);
            if (client != null) {
                updateService = new u_2.b_2()
                        .b(buildBaseUrl(context))
                        .a(r4.a_2.g())
                        .e(client)
                        .c()
                        .c(AppUpdateService.class);
            }
        }
        return updateService;
    }

    private static y_2 buildBaseUrl(Context context) {
        // If y_2.r gives null for the configured string, this throws NullPointerException instead
        // of returning null.
        return Objects.requireNonNull(y_2.r(context.getResources()
                        .getString(R.string.config_update_check_base_url)));
    }

    private int getConfiguredInteger(int id) {
        return context.getResources().getInteger(id);
    }

    private void saveResult(UpdateStatus result) {
        // The time is SystemClock.elapsedRealtime, in milliseconds since boot.
        updateStore.setLastCheck(SystemClock.elapsedRealtime(), result);
    }

    private boolean shouldCheckForUpdate() {
        if (WifiUtils.isNetworkConnected(context)) {
            long lastCheckTime = updateStore.getLastCheckTime();
            UpdateStatus lastCheckResult = updateStore.getLastCheckResult();
            // No stored time, or an UNKNOWN result, means the check is due at once. Without a
            // network no check runs and nothing is stored.
            if (lastCheckTime > 0 && lastCheckResult != UpdateStatus.UNKNOWN) {
                // The returned value is a count of days. For example, 7 becomes 604,800,000 ms,
                // and the check is due only strictly after that.
                long interval = TimeUnit.DAYS.toMillis(getCheckIntervalMillis(lastCheckResult));
                long now = SystemClock.elapsedRealtime();
                return now > (lastCheckTime + interval);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns days from integer resources, despite the name. UNKNOWN gives 0, but
     * shouldCheckForUpdate never passes it. A new enum value reaches the throw.
     */
    private long getCheckIntervalMillis(UpdateStatus lastResult) {
        switch (lastResult) {
            case UNKNOWN:
                return 0;
            case UP_TO_DATE:
                return getConfiguredInteger(R.integer.config_update_check_interval_days_when_up_to_date);
            case UPDATE_AVAILABLE:
                return getConfiguredInteger(R.integer.config_update_check_interval_days_when_update_available);
            case FAILED:
                return getConfiguredInteger(R.integer.config_update_check_interval_days_when_failed);
        }
        throw new IllegalArgumentException("Unknown result: " + lastResult);
    }

    private static Uri toUri(String uriString) {
        Uri uri = Uri.parse(uriString);
        return TextUtils.isEmpty(uri.getScheme()) ? Uri.parse("https://" + uriString) : uri;
    }
}
