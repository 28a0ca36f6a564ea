/*
 * Runs the home screen. It binds the layout to an NsdViewModel, wires each button to navigation,
 * geotagging or live-view actions, and hands three service classes to a ServiceClient, which later
 * returns service instances on demand; those may be null until available. While the activity is
 * started it watches the file transfer state and mirrors it in a snackbar. A missing storage
 * permission triggers a request, and a later grant resumes the pending transfer through the
 * service. Results from the two confirmation dialogs come back through one listener keyed by
 * request key, and two static helpers build PendingIntents that open this screen.
 */
package de.melledor.cop.zx1companion;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import appupdate.AppUpdateInfo;
import appupdate.AppUpdateListener;
import app.nsd.NsdData;
import app.nsd.NsdViewModel;
import app.ui.SystemUiHelper;
import app.connectivity.DialogResult;
import app.connectivity.DialogUtils;
import app.connectivity.Logger;
import app.connectivity.MessageDialogFragment;
import app.connectivity.RemotePreferences;
import app.connectivity.ServiceCallback;
import app.databinding.ActivityHomeScreenBinding;
import app.filetransfer.FileTransferError;
import app.filetransfer.FileTransferState;
import app.location.GeotaggingLiveData;
import app.location.PermissionActivity;
import app.setup.NavigationBinder;

import de.melledor.cop.zx1companion.common.ServiceClient;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferSnackbar;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.pairing.ConnectionSetupActivity;
import de.melledor.cop.zx1companion.pairing.LocationPairingActivity;
import de.melledor.cop.zx1companion.remotecontrol.CameraStreamActivity;
import de.melledor.cop.zx1companion.settings.MenuActivity;
import de.melledor.cop.zx1companion.updatecheck.UpdateChecker;

import java.util.List;

/**
 * Receives service availability through onServiceAvailable and update notices through
 * onAppUpdateAvailable; both callbacks are wired up in onCreate.
 */
public class HomeScreenActivity extends PermissionActivity implements ServiceCallback, AppUpdateListener {
    private static final String TAG = "HomeScreenActivity";
    /**
     * Request keys carry the TAG prefix and must match between the dialog builders and the
     * listeners registered in onCreate, or results are never delivered to onFragmentResult.
     */
    private static final String DEACTIVATE_GEOTAGGING_REQUEST_KEY =
            TAG + ".deactivate_geotagging_request_key";
    private static final String DEACTIVATE_GEOTAGGING_FRAGMENT_TAG = "deactivate_geotagging_fragment";
    private static final String APP_UPDATE_AVAILABLE_REQUEST_KEY =
            TAG + ".app_update_available_request_key";
    private static final String APP_UPDATE_AVAILABLE_FRAGMENT_TAG = "app_update_available_fragment";
    /**
     * Requested as a pair when a transfer fails for lack of storage permission;
     * onPermissionsGranted resumes the transfer only once both are held.
     */
    private static final String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Assigned in initDataBinding during onCreate, before onStart and any click handler read it.
     */
    private NsdViewModel viewModel;
    private ServiceClient serviceClient;
    private FileTransferSnackbar fileTransferView;

    /**
     * One listener serves both request keys; onFragmentResult tells them apart by the key it
     * receives.
     */
    private final FragmentResultListener fragmentResultListener = (key, bundle) -> onFragmentResult(key, bundle);

    /**
     * Attached in onStart and removed in onStop, so the snackbar only tracks transfers while the
     * screen is visible.
     */
    private final Observer<FileTransferState> transferStateObserver = new Observer<FileTransferState>() {
        @Override
        public void onChanged(FileTransferState value) {
            Logger.debug(TAG, "File transfer state changed: " + value.state);
            switch (value.state) {
                case ONGOING:
                    // Tapping the snackbar during a transfer cancels every transfer in the
                    // service, if it is bound.
                    fileTransferView.showProgress(value.transfer, v -> onCancelClicked(v));
                    break;
                case COMPLETED:
                    // Tapping the result opens the first of the transferred URIs that can be
                    // resolved.
                    fileTransferView.showResult(value.transfer, v -> onCompletedClicked(value, v));
                    break;
                case IDLE:
                    fileTransferView.dismiss();
                    break;
                case ERROR:
                    if (value.error == FileTransferError.STORAGE_PERMISSION_MISSING) {
                        // A grant is handled in onPermissionsGranted, which resumes the pending
                        // transfer.
                        requestAppPermissions(getString(R.string.storage_permission_request_rationale), storagePermissions);
                    }
                    break;
                // Any state other than the four above fails hard, so a newly added state must get
                // its own case here.
                default:
                    throw new IllegalArgumentException("Unknown state: " + value.state);
            }
        }

        private void onCancelClicked(View view) {
            cancelFileTransfer();
        }

        private void onCompletedClicked(FileTransferState value, View view) {
            openUris(value.transfer.uris);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new SystemUiHelper(this).toggleFullscreen();

        // Must run before findViewById below and before onStart, because it sets the content view
        // and creates the view model.
        initDataBinding();

        // Three controls open ConnectionSetupActivity unconditionally, while the remote-control
        // status icon opens it only when not yet paired.
        NavigationBinder binder = new NavigationBinder().setActivity(this);
        binder.bindClick(R.id.menuButton, binder.activityListener(MenuActivity.class))
                .bindClick(R.id.remoteControlStatusIcon, v -> onRemoteControlStatusClicked(v))
                .bindClick(R.id.remoteControlActivateButton, binder.activityListener(ConnectionSetupActivity.class))
                .bindClick(R.id.wifiConnectionTypeLink, binder.activityListener(ConnectionSetupActivity.class))
                .bindClick(R.id.geotaggingActivateButton, v -> onGeotaggingActivateClicked(v))
                .bindClick(R.id.geotaggingDeactivateButton, v -> onGeotaggingDeactivateClicked(v))
                .bindClick(R.id.geotaggingStatusIcon, v -> onGeotaggingStatusClicked(v))
                .bindClick(R.id.liveViewButton, createLiveViewClickListener())
                .bindClick(R.id.setUpConnectionButton, binder.activityListener(ConnectionSetupActivity.class));

        // With the activity as lifecycle owner, results are delivered only while it is at least
        // started, and the listeners are removed when it is destroyed.
        getSupportFragmentManager().setFragmentResultListener(DEACTIVATE_GEOTAGGING_REQUEST_KEY, this, fragmentResultListener);
        getSupportFragmentManager().setFragmentResultListener(APP_UPDATE_AVAILABLE_REQUEST_KEY, this, fragmentResultListener);

        fileTransferView = new FileTransferSnackbar(findViewById(R.id.homeActivity));

        // The checker is not kept in a field; it gets the lifecycle and this activity as its
        // listener, and any update arrives through onAppUpdateAvailable.
        if (isUpdateCheckEnabled()) {
            new UpdateChecker(this, getLifecycle(), this);
        }

        // The listed classes are the only ones later looked up through getService in this
        // activity.
        serviceClient = new ServiceClient(this, getLifecycle(), this, BleLocationService.class,
                NsdHelperService.class, FileTransferService.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        new RemotePreferences(this).enableRemote();
        viewModel.transferState.observe(this, transferStateObserver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is reapplied each time the window regains focus.
            DialogUtils.enableImmersiveMode(this);
        }
    }

    @Override
    public void onServiceAvailable(Service service) {
        // Clears the camera-stream flag whenever the NSD service becomes available to this screen;
        // onLiveViewClicked sets it again before starting the stream.
        if (service instanceof NsdHelperService) {
            ((NsdHelperService) service).setCameraStreamOngoing(false);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onStop() {
        // The observer is removed before the superclass stops, mirroring the order in onStart.
        viewModel.transferState.removeObserver(transferStateObserver);
        super.onStop();
    }

    @Override
    protected String getRationale(String permission) {
        // Returns the same storage text for any permission, since storage is the only set
        // requested here.
        return getString(R.string.storage_permission_denied_permanently);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        super.onPermissionsGranted(requestCode, grantedPermissions);
        // The whole storage set is checked regardless of requestCode, so a partial grant does not
        // resume the transfer.
        if (hasPermissions(storagePermissions)) {
            startPendingFileTransfer();
        }
    }

    private View.OnClickListener createLiveViewClickListener() {
        return view -> onLiveViewClicked(view);
    }

    private void cancelFileTransfer() {
        FileTransferService fileTransferService = serviceClient.getService(FileTransferService.class);
        if (fileTransferService != null) {
            fileTransferService.cancelAll(true);
        }
    }

    private void openUris(Uri[] uris) {
        // If no URI resolves, nothing is opened and the tap is silently ignored.
        Uri uri = firstResolvableUri(uris);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private Uri firstResolvableUri(Uri[] uris) {
        // URIs are tried in array order; an empty array yields null.
        for (Uri uri : uris) {
            uri = resolveUri(uri);
            if (uri != null) {
                return uri;
            }
        }
        return null;
    }

    private Uri resolveUri(Uri uri) {
        // Content URIs are used as they are, file URIs need a scanned counterpart from the
        // service, and other schemes are logged and skipped. For example, with [file URI, content
        // URI] and no bound service, the file URI gives null and the content URI is returned.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri;
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return resolveFileUriViaService(uri);
        } else {
            Logger.warn(TAG, "Unknown URI scheme: " + uri);
            return null;
        }
    }

    private Uri resolveFileUriViaService(Uri uri) {
        FileTransferService fileTransferService = serviceClient.getService(FileTransferService.class);
        if (fileTransferService != null) {
            return fileTransferService.getScannedUri(uri);
        } else {
            return null;
        }
    }

    @Override
    public void onAppUpdateAvailable(AppUpdateInfo update) {
        // The download URI travels in the dialog's result data, so onFragmentResult can open it
        // without keeping the update in a field.
        new MessageDialogFragment.Builder()
                .setRequestKey(APP_UPDATE_AVAILABLE_REQUEST_KEY)
                .setTitle(getString(R.string.app_update_available_title))
                .setMessage(getString(R.string.app_update_available_message, update.versionName))
                .setPositiveButton(getString(R.string.button_download_now))
                .setNegativeButton(getString(R.string.button_next_time))
                .setAdditionalResultData(update.downloadUri)
                .build()
                .show(getSupportFragmentManager(), APP_UPDATE_AVAILABLE_FRAGMENT_TAG);
    }

    private void onFragmentResult(String requestKey, Bundle result) {
        Logger.debug(TAG, "onFragmentResult(" + requestKey + ", " + result + ")");
        // Only a positive answer acts; negative answers and other results are logged and otherwise
        // ignored.
        if (DEACTIVATE_GEOTAGGING_REQUEST_KEY.equals(requestKey)) {
            DialogResult code = MessageDialogFragment.getResultCode(result);
            if (DialogResult.POSITIVE.equals(code)) {
                GeotaggingLiveData.setEnabled(false);
            }
        } else if (APP_UPDATE_AVAILABLE_REQUEST_KEY.equals(requestKey)) {
            DialogResult code = MessageDialogFragment.getResultCode(result);
            if (DialogResult.POSITIVE.equals(code)) {
                Parcelable additionalResultData = MessageDialogFragment.getAdditionalResultData(result);
                // The instanceof test also rejects a missing result value.
                if (additionalResultData instanceof Uri) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData((Uri) additionalResultData);
                    startActivity(intent);
                }
            }
        }
    }

    private void onRemoteControlStatusClicked(View view) {
        openConnectionSetup();
    }

    private void onGeotaggingActivateClicked(View view) {
        activateGeotagging();
    }

    private void onGeotaggingDeactivateClicked(View view) {
        showDeactivateGeotaggingDialog();
    }

    private void onGeotaggingStatusClicked(View view) {
        toggleGeotagging();
    }

    private void onLiveViewClicked(View view) {
        // Live view needs both a paired NSD state and a known camera host and port; otherwise only
        // a toast is shown.
        if (!isPairingConnected() || !isCameraConnected()) {
            Toast.makeText(this, getString(R.string.pairing_start_stream_first), Toast.LENGTH_SHORT).show();
        } else {
            // The flag is set before launching the stream; if the NSD service is not bound yet,
            // this step is skipped but the activity still starts.
            setCameraStreamOngoing(true);
            Intent intent = new Intent(this, CameraStreamActivity.class);
            startActivity(intent);
        }
    }

    private void activateGeotagging() {
        // Geotagging is switched on first and the pairing screen opened afterwards, whatever the
        // pairing outcome.
        GeotaggingLiveData.setEnabled(true);
        startActivity(new Intent(this, LocationPairingActivity.class));
    }

    private void showDeactivateGeotaggingDialog() {
        new MessageDialogFragment.Builder()
                .setRequestKey(DEACTIVATE_GEOTAGGING_REQUEST_KEY)
                .setMessage(getString(R.string.confirm_deactivate_geotagging))
                .setPositiveButton(getString(R.string.button_yes))
                .setNegativeButton(getString(R.string.button_no))
                .build()
                .show(getSupportFragmentManager(), DEACTIVATE_GEOTAGGING_FRAGMENT_TAG);
    }

    private void toggleGeotagging() {
        // The status icon works as a toggle: disabling asks for confirmation, while enabling
        // happens at once.
        if (GeotaggingLiveData.isEnabled()) {
            showDeactivateGeotaggingDialog();
        } else {
            activateGeotagging();
        }
    }

    private void openConnectionSetup() {
        // When already paired, tapping the status icon does nothing.
        if (!isPairingConnected()) {
            Intent intent = new Intent(this, ConnectionSetupActivity.class);
            startActivity(intent);
        }
    }

    private boolean isPairingConnected() {
        NsdData data = viewModel.nsdState.getValue();
        // A missing NSD state counts as not paired.
        return data != null && data.paired;
    }

    private boolean isCameraConnected() {
        Companion companion = Companion.getInstance();
        // The camera counts as reachable only when the host is non-empty and the port is non-zero.
        return !TextUtils.isEmpty(companion.getHost()) && companion.getPort() != 0;
    }

    private void startPendingFileTransfer() {
        FileTransferService fileTransferService = serviceClient.getService(FileTransferService.class);
        if (fileTransferService != null) {
            fileTransferService.onStoragePermissionsGranted();
        }
    }

    private boolean isUpdateCheckEnabled() {
        return getResources().getBoolean(R.bool.config_update_check_enabled);
    }

    private void setCameraStreamOngoing(boolean ongoing) {
        NsdHelperService nsdHelperService = serviceClient.getService(NsdHelperService.class);
        if (nsdHelperService != null) {
            nsdHelperService.setCameraStreamOngoing(ongoing);
        }
    }

    private void initDataBinding() {
        ActivityHomeScreenBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_home_screen);
        binding.setLifecycleOwner(this);
        viewModel = new ViewModelProvider(this).get(NsdViewModel.class);
        binding.setViewModel(viewModel);
    }

    /**
     * Builds a back stack of this screen plus, if any URIs exist, a viewer for the first URI only,
     * so leaving the viewer returns to the home screen. An empty array opens just this screen.
     */
    public static PendingIntent createTransferPendingIntent(Context context, Uri[] uris) {
        Intent intent = new Intent(context, HomeScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        if (uris.length > 0) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(uris[0]);
            stackBuilder.addNextIntent(viewIntent);
        }

        // FLAG_IMMUTABLE is added only on API 23 and later, where it exists; older versions get
        // FLAG_UPDATE_CURRENT alone.
        return stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses the same request code 0 and flag choice as the transfer intent, but holds only the home
     * screen.
     */
    public static PendingIntent createLaunchPendingIntent(Context context) {
        Intent intent = new Intent(context, HomeScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
