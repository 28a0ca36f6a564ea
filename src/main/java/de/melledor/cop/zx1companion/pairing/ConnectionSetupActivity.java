/*
 * Shows the setup step where the user picks Wi-Fi, hotspot and geotagging toggles from an
 * ExclusiveToggleViewModel and continues into the matching pairing flow. Continue opens
 * PairingActivity when Wi-Fi or hotspot is chosen, passing along the hotspot and geotagging
 * choices, and opens LocationPairingActivity when only geotagging is chosen. Whenever it starts an
 * activity, it also enables remote preferences. The geotagging toggle is mirrored into
 * GeotaggingLiveData only after the BLE location service binds, because onBleLocationServiceBound
 * first loads the stored state into the toggle and then sets locationReady. The callback is
 * attached in onStart and removed in onStop, so changes are mirrored only while the activity is
 * started.
 */
package de.melledor.cop.zx1companion.pairing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.ViewModelProvider;

import app.connectivity.RemotePreferences;
import app.connectivity.DialogUtils;
import app.ui.SystemUiHelper;
import app.databinding.AbstractConnectionStepBinding;
import app.location.GeotaggingLiveData;
import app.location.ServiceBoundActivity;
import app.setup.ExclusiveToggleViewModel;
import app.setup.NavigationBinder;

import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.settings.MenuActivity;

public class ConnectionSetupActivity extends ServiceBoundActivity {

    private ExclusiveToggleViewModel viewModel;
    /**
     * Stays false until the location service binds. While it is false, toggle changes are not
     * written to GeotaggingLiveData.
     */
    private boolean locationReady = false;

    /**
     * Set on the first pairing launch from this instance, so later launches pass EXTRA_FRESH_SETUP
     * as false.
     */
    private boolean pairingStarted = false;
    private final Observable.OnPropertyChangedCallback stateCallback =
            new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    // Only ObservableBoolean senders are handled, and the callback is registered
                    // only on geotaggingToggle.
                    if (sender instanceof ObservableBoolean) {
                        if (isLocationReady(ConnectionSetupActivity.this)) {
                            GeotaggingLiveData.setEnabled(((ObservableBoolean) sender).get());
                        }
                    }
                }
            };

    static boolean isLocationReady(ConnectionSetupActivity activity) {
        return activity.locationReady;
    }

    private View.OnClickListener createContinueClickListener() {
        return (view) -> onContinueClicked(view);
    }

    private void onContinueClicked(View view) {
        Intent intent = null;
        // Wi-Fi or hotspot takes precedence over geotagging. With Wi-Fi and geotagging both on,
        // PairingActivity runs first and continues into location pairing itself through
        // EXTRA_LOCATION_PAIRING.
        if (viewModel.wifiToggle.get() || viewModel.hotspotToggle.get()) {
            intent = new Intent(view.getContext(), PairingActivity.class)
                    .putExtra(PairingActivity.EXTRA_HOTSPOT_PAIRING, viewModel.hotspotToggle.get())
                    .putExtra(PairingActivity.EXTRA_LOCATION_PAIRING, viewModel.geotaggingToggle.get())
                    .putExtra(PairingActivity.EXTRA_FRESH_SETUP, !pairingStarted);
            pairingStarted = true;
        } else if (viewModel.geotaggingToggle.get())
            intent = new Intent(view.getContext(), LocationPairingActivity.class);
        // With no toggle on, nothing starts and remote preferences are left unchanged.
        if (intent != null) {
            startActivity(intent);
            new RemotePreferences(this).enableRemote();
        }
    }

    private void setUpBinding() {
        final AbstractConnectionStepBinding activityBinding =
                DataBindingUtil.setContentView(this, R.layout.activity_connection_setup);
        activityBinding.setLifecycleOwner(this);
        // viewModel is assigned here, so setUpBinding must run in onCreate before onStart
        // registers the callback on it.
        activityBinding.setViewModel(viewModel = new ViewModelProvider(this).get(ExclusiveToggleViewModel.class));
        activityBinding.setVisible(!isTaskRoot());
    }

    @Override
    protected void onBleLocationServiceBound(BleLocationService instance) {
        // locationReady is still false during this set, so any callback the set triggers does not
        // write the value back to GeotaggingLiveData.
        viewModel.geotaggingToggle.set(GeotaggingLiveData.isEnabled());
        locationReady = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new SystemUiHelper(this).toggleFullscreen();

        setUpBinding();

        final NavigationBinder navigationBinder =
                new NavigationBinder().setActivity(this);

        navigationBinder.bindClick(R.id.backButton, navigationBinder.finishListener())
                .bindClick(R.id.menuButton, navigationBinder.activityListener(MenuActivity.class))
                .bindClick(R.id.continueBtn, createContinueClickListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewModel.geotaggingToggle.addOnPropertyChangedCallback(stateCallback);
    }

    @Override
    protected void onStop() {
        viewModel.geotaggingToggle.removeOnPropertyChangedCallback(stateCallback);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            DialogUtils.enableImmersiveMode(this);
        }
    }
}
