/*
 * Runs the Wi-Fi pairing flow as a non-swipeable ViewPager2 of steps and uses the launching
 * intent's extras to choose between hotspot and same-Wi-Fi pages. Three boolean extras steer it.
 * EXTRA_HOTSPOT_PAIRING selects the adapter. EXTRA_LOCATION_PAIRING makes finishing or skipping
 * continue into LocationPairingActivity instead of going home. EXTRA_FRESH_SETUP lets the
 * notification access dialog appear after the enter animation. A HotspotViewModel supplies the
 * Wi-Fi state that the Wi-Fi name button acts on, and that state is refreshed once location
 * permissions are granted.
 */
package de.melledor.cop.zx1companion.pairing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.connectivity.BluetoothHelper;
import app.connectivity.DialogUtils;
import app.connectivity.WifiState;
import app.connectivity.WifiStatus;
import app.ui.SystemUiHelper;
import app.location.LocationSettingsActivity;
import app.setup.FlowHost;
import app.setup.HotspotViewModel;

import permissions.NotificationAccessChecker;

import de.melledor.cop.zx1companion.HomeScreenActivity;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Provides the Wi-Fi pairing steps, using the hotspot steps when requested.
 */
public class PairingActivity extends LocationSettingsActivity implements FlowHost {

    /**
     * These keys are read through hasBooleanExtra, where a missing extra counts as false.
     */
    public final static String EXTRA_HOTSPOT_PAIRING =
            "ConnPairActivity.extra.HOTSPOT_PAIRING";
    public final static String EXTRA_LOCATION_PAIRING =
            "ConnPairActivity.extra.LOCATION_PAIRING";
    public final static String EXTRA_FRESH_SETUP =
            "ConnPairActivity.extra.FRESH_SETUP";

    private NotificationAccessChecker notificationAccessChecker;
    private ViewPager2 viewPager;
    private HotspotViewModel viewModel;

    /**
     * Returns false when there is no intent or the extra is absent. An activity started without
     * extras therefore runs same-Wi-Fi pairing and ends at home.
     */
    private boolean hasBooleanExtra(String name) {
        Intent intent = getIntent();
        return intent != null ? intent.getBooleanExtra(name, false) : false;
    }

    private int getPageCount() {
        final RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        return adapter != null ? adapter.getItemCount() : 0;
    }

    /**
     * Null until the view model has published a status, in which case onWifiNameEnableClicked does
     * nothing.
     */
    private WifiState getWifiState() {
        WifiStatus status = viewModel.wifiStateData.getValue();
        return status != null ? status.state : null;
    }

    private void navigateToHome() {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void finishFlow() {
        if (hasBooleanExtra(EXTRA_LOCATION_PAIRING)) {
            // No task flags are set here, unlike navigateToHome.
            startActivity(new Intent(this, LocationPairingActivity.class));
        } else {
            navigateToHome();
        }
    }

    @Override
    protected String getRationale(String permission) {
        return getString(BluetoothHelper.isBluetoothPermission(permission)
                ? R.string.bluetooth_permission_denied_permanently
                : R.string.location_permission_denied_permanently);
    }

    @Override
    protected String getLogTag() {
        return "ConnPairActivity";
    }

    @Override
    public void onLocationPermissionsGranted() {
        super.onLocationPermissionsGranted();
        // Android reports the connected network name only when location permission is granted, so
        // the Wi-Fi state is read again after the grant.
        viewModel.wifiStateData.updateWifiState();
    }

    void onWifiNameEnableClicked() {
        WifiState state = getWifiState();
        if (state != null) {
            // OFF and NO_NETWORK open the system Wi-Fi picker. CONNECTED_TO_UNKNOWN asks for
            // location permissions and settings. Any other state only logs a warning.
            switch (state) {
                case OFF:
                case NO_NETWORK:
                    startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    break;
                case CONNECTED_TO_UNKNOWN:
                    checkLocationPermissionsAndSettings(true);
                    break;
                default:
                    Log.w("ConnPairActivity", "Wi-Fi name enable button pressed but state is " + state);
            }
        }
    }

    @Override
    public void nextStep() {
        int currentItem = viewPager.getCurrentItem();
        // On the last page this does nothing, and the step fragment has to call finishFlow to
        // leave.
        if (currentItem < getPageCount() - 1) {
            viewPager.setCurrentItem(currentItem + 1);
        }
    }

    @Override
    public void skipStep() {
        // Behaves the same as finishFlow: location pairing follows if it was requested, and
        // otherwise the flow goes home.
        if (hasBooleanExtra(EXTRA_LOCATION_PAIRING)) {
            startActivity(new Intent(this, LocationPairingActivity.class));
        } else {
            navigateToHome();
        }
    }

    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new SystemUiHelper(this).toggleFullscreen();

        // Created in onCreate because onEnterAnimationComplete uses it later.
        notificationAccessChecker = new NotificationAccessChecker(this);

        viewModel = new ViewModelProvider(this).get(HotspotViewModel.class);

        setContentView(R.layout.activity_view_pager);

        viewPager = findViewById(R.id.viewPager);
        // Hotspot pairing uses the three-page HotspotPairingPagerAdapter; otherwise the two-page
        // SameWifiPairingPagerAdapter is used.
        viewPager.setAdapter(
                hasBooleanExtra(EXTRA_HOTSPOT_PAIRING) ? new HotspotPairingPagerAdapter(this)
                        : new SameWifiPairingPagerAdapter(this));
        // With user input off, a swipe cannot skip a step.
        viewPager.setUserInputEnabled(false);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // The && short-circuits, so the checker is consulted only on a fresh setup. The debug line
        // is logged only when the checker reports that it showed the dialog.
        if (hasBooleanExtra(EXTRA_FRESH_SETUP) && notificationAccessChecker.showAccessDialogIfNeeded()) {
            Log.d("ConnPairActivity", "Notification Access dialog shown");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            DialogUtils.enableImmersiveMode(this);
        }
    }
}
