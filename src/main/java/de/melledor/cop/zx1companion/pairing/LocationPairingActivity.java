/*
 * Runs the two-step location pairing flow in a ViewPager2 with swiping turned off, so pages change
 * only through the FlowHost callbacks and the back button. nextStep advances one page until the
 * last page. Back moves one page back and leaves the activity from the first page. Both finishFlow
 * and skipStep restart at HomeScreenActivity in a new task. getRationale supplies the
 * LocationSettingsActivity base class with the Bluetooth or the location denial message, depending
 * on the permission.
 */
package de.melledor.cop.zx1companion.pairing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.connectivity.BluetoothHelper;
import app.connectivity.Logger;
import app.connectivity.DialogUtils;
import app.ui.SystemUiHelper;
import app.location.LocationSettingsActivity;
import app.setup.FlowHost;
import app.setup.LocationViewModel;

import de.melledor.cop.zx1companion.HomeScreenActivity;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Provides pairing steps for location services.
 */
public class LocationPairingActivity extends LocationSettingsActivity implements FlowHost {

    private LocationViewModel viewModel;
    private ViewPager2 viewPager;

    /**
     * Returns 0 when no adapter is set. nextStep then does nothing, because no current item is
     * below -1.
     */
    private int getPageCount() {
        final RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        return adapter != null ? adapter.getItemCount(): 0;
    }

    private void navigateToHome() {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes this activity and the rest of the task, so
        // pressing back on the home screen does not return into pairing.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void finishFlow() {
        navigateToHome();
    }

    @Override
    protected String getRationale(String permission) {
        return getString(BluetoothHelper.isBluetoothPermission(permission)
                ? R.string.bluetooth_permission_denied_permanently
                : R.string.location_permission_denied_permanently);
    }

    @Override
    protected String getLogTag() {
        return "LocationPairingActivity";
    }

    @Override
    public void nextStep() {
        int currentItem = viewPager.getCurrentItem();
        // On the last page, index 1 of 2, this does nothing, and the step fragment has to call
        // finishFlow to leave.
        if (currentItem < getPageCount() - 1) {
            viewPager.setCurrentItem(currentItem + 1);
        }
    }

    @Override
    public void skipStep() {
        navigateToHome();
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
        Logger.debug("LocationPairingActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // Obtaining it through ViewModelProvider scopes it to this activity, so it survives
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(LocationViewModel.class);

        setContentView(R.layout.activity_view_pager);

        new SystemUiHelper(this).toggleFullscreen();

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new LocationPairingPagerAdapter(this));
        // With user input off, a swipe cannot skip a step.
        viewPager.setUserInputEnabled(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            DialogUtils.enableImmersiveMode(this);
        }
    }
}
