/*
 * Starts an app update check at most once each time the observed lifecycle starts, and only when
 * one is due. onStart looks at the network and at the last stored result and time, then builds the
 * request and sends it through Retrofit over the client certificate TLS client; onStop cancels a
 * call that is still running. The shared callback sorts out the response, tells the listener when
 * a newer version is offered, saves UP_TO_DATE, UPDATE_AVAILABLE or FAILED and clears currentCall.
 * The Retrofit service is built lazily and kept once it has been built.
 */
package de.melledor.cop.zx1companion.updatecheck;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.connectivity.Logger;
import app.connectivity.RemotePreferences;
import app.connectivity.UpdateStatus;
import app.connectivity.WifiUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import de.melledor.cop.zx1companion.googleplay.R;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import appupdate.AppUpdateInfo;
import appupdate.AppUpdateListener;

import update.AppUpdateResponse;
import update.AppUpdateService;


/**
 * Checks for an app update in onStart when one is due and cancels a running check in onStop. Each outcome is
 * stored with its time in updateStore, which sets when the next check is due.
 */
public class UpdateChecker implements DefaultLifecycleObserver {

    private static final String TAG = "UpdateChecker";

    private final Context context;

    /**
     * May be null, and every use checks for that.
     */
    private final AppUpdateListener listener;

    private final RemotePreferences updateStore;

    /**
     * Non-null only while a call is enqueued and has not finished or been cancelled.
     */
    private Call<AppUpdateResponse> currentCall;

    /**
     * Stays null until a client can be created, so after a failure the next start tries again.
     */
    private AppUpdateService updateService;

    public UpdateChecker(Context context, Lifecycle lifecycle, AppUpdateListener listener) {
        this.context = context;
        this.updateStore = new RemotePreferences(context);
        this.listener = listener;
        // Every field is set before this line because addObserver replays onStart at once when the
        // lifecycle has already started, which can begin a check from inside this constructor.
        lifecycle.addObserver(this);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        Logger.debug(TAG, "onStop()");
        cancelUpdateCheck();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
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
            // Serial number, hardware id and variant id are fixed strings, and only the SDK level
            // comes from the device; both build calls succeed because every required field and one
            // package are set.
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
            // currentCall is assigned before enqueue, so cancelUpdateCheck can reach the call once it is
            // started.
            currentCall.enqueue(callback);
        } else {
            Logger.error(TAG, "startUpdateCheck() failed, could not get HTTP client");
            // Saving FAILED makes the next attempt wait the failed interval instead of running at
            // every start.
            saveResult(UpdateStatus.FAILED);
        }
    }

    private final Callback<AppUpdateResponse> callback = new Callback<AppUpdateResponse>() {

        @Override
        public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
            Logger.warn(TAG, "Update check failed", t);
            saveResult(UpdateStatus.FAILED);
            // Cleared so that a later cancelUpdateCheck does not act on a call that has already
            // ended.
            currentCall = null;
        }

        @Override
        public void onResponse(Call<AppUpdateResponse> call, Response<AppUpdateResponse> response) {
            if (response.isSuccessful()) {
                AppUpdateResponse responseBody = response.body();
                if (responseBody != null) {
                    // A non-empty packages array counts as an offer and must pass
                    // parseUpdatePackage; otherwise a non-empty code means failure, and no
                    // packages with an empty code means the app is up to date.
                    if (responseBody.packages != null && responseBody.packages.length > 0) {
                        AppUpdateInfo update = parseUpdatePackage(responseBody);
                        if (update != null) {
                            Logger.debug(TAG, "Update available: " + update);
                            // The listener is told before the result is saved.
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
                Logger.warn(TAG, "Update check failed, got HTTP error: " + response.code());
                saveResult(UpdateStatus.FAILED);
            }
            // Cleared after every branch, so an ended call is never cancelled later.
            currentCall = null;
        }

        private AppUpdateInfo parseUpdatePackage(AppUpdateResponse responseBody) {
            // Only the first entry carrying the app's own package id is examined, and it decides
            // the outcome; a versionCode of 10201 or lower returns null, which is saved as FAILED,
            // not as up to date.
            for (AppUpdatePackage pkg : responseBody.packages) {
                if ("de.melledor.cop.zx1companion.googleplay".equals(pkg.packageId)) {
                    if (pkg.versionCode > 10201) {
                        if (!TextUtils.isEmpty(pkg.versionName)) {
                            if (!TextUtils.isEmpty(pkg.uri)) {
                                return new AppUpdateInfo(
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

    private void notifyUpdateAvailable(AppUpdateInfo update) {
        if (listener != null) {
            listener.onAppUpdateAvailable(update);
        }
    }

    private AppUpdateService getUpdateService() {
        // Only a successful build is cached, so a null client leads to a fresh attempt on the next
        // call.
        if (updateService == null) {
            OkHttpClient client = AppUpdateHttpClient.createClient(context);
            if (client != null) {
                updateService = new Retrofit.Builder()
                        .baseUrl(buildBaseUrl(context))
                        .addConverterFactory(MoshiConverterFactory.create())
                        .client(client)
                        .build()
                        .create(AppUpdateService.class);
            }
        }
        return updateService;
    }

    private static HttpUrl buildBaseUrl(Context context) {
        // If HttpUrl.parse gives null for the configured string, this throws NullPointerException instead
        // of returning null.
        return Objects.requireNonNull(HttpUrl.parse(context.getResources()
                        .getString(R.string.config_update_check_base_url)));
    }

    private int getConfiguredInteger(int id) {
        return context.getResources().getInteger(id);
    }

    private void saveResult(UpdateStatus result) {
        // The time is System.currentTimeMillis, so it still holds after a reboot.
        updateStore.saveUpdateCheckResult(System.currentTimeMillis(), result);
    }

    private boolean shouldCheckForUpdate() {
        // When offline, nothing is checked and nothing is saved, so the next start asks again.
        if (WifiUtils.isNetworkConnected(context)) {
            long lastCheckTime = updateStore.getLastUpdateCheckTimestamp();
            UpdateStatus lastCheckResult = updateStore.getLastUpdateCheckResult();
            // A timestamp of 0 or less, or an UNKNOWN status, means there is no usable record, so
            // a check runs straight away.
            if (lastCheckTime > 0 && lastCheckResult != UpdateStatus.UNKNOWN) {
                long interval = TimeUnit.DAYS.toMillis(getCheckIntervalDays(lastCheckResult));
                long now = System.currentTimeMillis();
                // The comparison is strict: a FAILED result saved at time T with a 1-day interval
                // allows a check only once now exceeds T + 86,400,000 ms.
                return now > (lastCheckTime + interval);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns days from integer resources. UNKNOWN gives 0, but
     * shouldCheckForUpdate never passes it. A new enum value reaches the throw.
     */
    private long getCheckIntervalDays(UpdateStatus lastResult) {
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
