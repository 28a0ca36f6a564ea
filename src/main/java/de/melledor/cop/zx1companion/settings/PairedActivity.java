/*
 * Lists the WiFi networks held by TextListAdapter. A tap joins a network, and a long press removes
 * it from the list after a confirm dialog. DeviceViewModel's deviceState is observed between
 * onStart and onStop to highlight the network the device is connected to. An adapter data observer
 * switches between the list and an empty-state text on every change. The long-pressed network is
 * kept in selectedNetwork until the dialog result arrives through the fragment result API under
 * CONFIRM_FORGET_REQUEST_KEY; that result either forgets the network or opens help.
 */
package de.melledor.cop.zx1companion.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SystemUiHelper;
import app.connectivity.DialogResult;
import app.connectivity.Logger;
import app.connectivity.MessageDialogFragment;
import app.connectivity.WifiNetwork;
import app.connectivity.WifiState;
import app.connectivity.WifiStatus;
import app.connectivity.WifiUtils;
import app.connectivity.DialogUtils;
import app.location.ServiceBoundActivity;
import app.setup.NavigationBinder;

import de.melledor.cop.zx1companion.googleplay.R;

import help.DeviceViewModel;

import java.util.Collections;
import java.util.List;

public class PairedActivity extends ServiceBoundActivity {

    private TextListAdapter wifiAdapter;
    private DeviceViewModel pairedViewModel;

    private RecyclerView wifiList;
    private TextView emptyText;

    /**
     * Set on long press and cleared once the network is forgotten. A cancelled dialog leaves it
     * set until the next long press overwrites it.
     */
    private WifiNetwork selectedNetwork;

    // Listeners
    private final FragmentResultListener forgetResultListener = this::onForgetDialogResult;

    private final TextListAdapter.ItemListener itemClickListener = new TextListAdapter.ItemListener() {

        @Override
        public void onItemClick(WifiNetwork network) {
            Logger.debug("PairedActivity", "onItemClick(), ssid=" + network.ssid);
            joinWifiNetwork(network.ssid);
        }

        @Override
        public boolean onItemLongClick(WifiNetwork network) {
            Logger.debug("PairedActivity", "onItemLongClick(), ssid=" + network.ssid);
            selectedNetwork = network;
            showForgetConfirmDialog();
            return true;
        }
    };

    private final Observer<WifiStatus> connectionObserver = new Observer<WifiStatus>() {
        @Override
        public void onChanged(WifiStatus status) {
            WifiNetwork network = null;
            // Any state other than CONNECTED passes null and clears the highlight. A connected
            // status builds a network from the status name and address to select.
            if (status.state == WifiState.CONNECTED) {
                network = new WifiNetwork(status.name, status.address);
            }
            wifiAdapter.select(network);
        }
    };

    /**
     * Every kind of data change, including a removal by forgetSelectedNetwork, re-runs
     * updateEmptyState.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    /**
     * Joins three string resources and colours only the middle one with linkTextColor so it reads
     * as a link. The dialog marks its message clickable, and onForgetDialogResult handles a
     * MESSAGE result by opening help.
     */
    private CharSequence buildForgetMessage() {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(getString(R.string.error_forget_wifi_more1));
        SpannableString spannableLink = new SpannableString(getString(R.string.error_forget_wifi_more2));
        spannableLink.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.linkTextColor)), 0, spannableLink.length(), 0);
        spannableBuilder.append(spannableLink);
        spannableBuilder.append(getString(R.string.error_forget_wifi_more3));
        return spannableBuilder;
    }

    /**
     * Without fine location permission the request is only logged and dropped; this method never
     * asks for the permission.
     */
    private void joinWifiNetwork(String ssid) {
        Logger.debug(TAG, "connectWifiNetwork(" + ssid + ")");

        // Check permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.warn(TAG, "Missing location permission");
            return;
        }

        // Ensure network ssid has quotes
        ssid = "\"" + ssid + "\"";

        // Skip if already connected
        WifiInfo currentWifi = WifiUtils.getConnectedWifiInfo(this);
        if (currentWifi != null) {
            if (ssid.equals(currentWifi.getSSID())) {
                Logger.debug(TAG, "Already connected to " + ssid);
                return;
            }
        }

        // Find stored wifi configuration
        WifiConfiguration config = findConfiguredNetwork(ssid);
        WifiManager wifiManager = getWifiManager();
        if ((config != null) && (wifiManager != null)) {
            // Disconnecting, then enabling the saved network with attemptConnect true (which
            // disables the other networks), then reconnecting makes the device switch to that
            // network.
            wifiManager.disconnect();
            wifiManager.enableNetwork(config.networkId, true);
            wifiManager.reconnect();
        } else {
            // Reached when no saved configuration has this quoted SSID or the WifiManager is
            // unavailable; the current connection is left unchanged.
            Logger.warn(TAG, "Could not find configured network: " + ssid);
        }
    }

    /**
     * Expects the SSID already quoted and returns the first saved configuration whose SSID matches
     * exactly, skipping entries with a null SSID.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> wifiConfigs = getConfiguredNetworks();
        for (WifiConfiguration wifiConfig : wifiConfigs) {
            if ((wifiConfig.SSID != null) && wifiConfig.SSID.equals(ssid)) {
                return wifiConfig;
            }
        }
        return null;
    }

    /**
     * Removes the network from the adapter's list only. No WifiManager call is made here, so the
     * system's saved configuration is not touched.
     */
    private void forgetSelectedNetwork() {
        if (selectedNetwork != null) {
            wifiAdapter.removeItem(selectedNetwork);
            selectedNetwork = null;
        }
    }

    // Reading the configured networks requires the location permission
    private List<WifiConfiguration> getConfiguredNetworks() {
        // Starts from an empty list so callers get something to iterate when permission or the
        // WifiManager is missing.
        List<WifiConfiguration> configs = Collections.emptyList();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            WifiManager manager = getWifiManager();
            if (manager != null) {
                configs = manager.getConfiguredNetworks();
            }
        }
        return configs;
    }

    private WifiManager getWifiManager() {
        Context context = getApplicationContext();
        // Looks up the WiFi service through the application context rather than the activity.
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private void onForgetDialogResult(String requestKey, Bundle result) {
        Logger.debug(getLogTag(), "onFragmentResult(" + requestKey + ", " + result + ")");
        // Only the confirm-forget key is handled, and a negative result does nothing.
        if (CONFIRM_FORGET_REQUEST_KEY.equals(requestKey)) {
            DialogResult resultCode = MessageDialogFragment.getResultCode(result);
            if (DialogResult.POSITIVE.equals(resultCode)) {
                forgetSelectedNetwork();
            } else if (DialogResult.MESSAGE.equals(resultCode)) {
                // Starts HelpActivity with no topic extra, so it opens on the main help list.
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * The result comes back through the listener that onCreate registers under
     * CONFIRM_FORGET_REQUEST_KEY on each creation, so it still reaches a recreated activity.
     */
    private void showForgetConfirmDialog() {
        new MessageDialogFragment.Builder()
                .setRequestKey(CONFIRM_FORGET_REQUEST_KEY)
                .setTitle(getString(R.string.error_forget_wifi))
                .setMessage(buildForgetMessage())
                .setMessageClickable(true)
                .setNegativeButton(getString(R.string.cancel_btn))
                .setPositiveButton(getString(R.string.error_ok))
                .build()
                .show(getSupportFragmentManager(), "confirm_forget");
    }

    private void updateEmptyState() {
        // Requires wifiList and emptyText to be assigned; onCreate assigns them before its first
        // call.
        if (wifiAdapter.getItemCount() == 0) {
            wifiList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            wifiList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    protected String getLogTag() {
        return "PairedActivity";
    }

    // Activity callbacks

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Setup view
        DataBindingUtil.setContentView(this, R.layout.activity_paired);

        // Prepare model
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        pairedViewModel = viewModelProvider.get(DeviceViewModel.class);

        // Make window full screen
        SystemUiHelper systemUiHelper = new SystemUiHelper(this);
        systemUiHelper.toggleFullscreen();

        wifiAdapter = new TextListAdapter(this);
        wifiAdapter.registerAdapterDataObserver(adapterDataObserver);
        wifiAdapter.setListener(itemClickListener);

        emptyText = findViewById(R.id.emptyText);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Reverse layout stacks the items from the bottom of the list upward.
        manager.setReverseLayout(true);

        wifiList = findViewById(R.id.wifiList);
        wifiList.setLayoutManager(manager);
        wifiList.setAdapter(wifiAdapter);

        // Sets the initial visibility, because the adapter observer fires only on later data
        // changes.
        updateEmptyState();

        // Setup navigation
        NavigationBinder navigationBinder = new NavigationBinder().setActivity(this);
        navigationBinder
                .bindClick(R.id.backButton, navigationBinder.finishListener())
                .bindClick(R.id.menuButton, navigationBinder.finishListener());

        // Register fragment listener
        getSupportFragmentManager().setFragmentResultListener(CONFIRM_FORGET_REQUEST_KEY, this, forgetResultListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Observe state
        pairedViewModel.deviceState.observe(this, connectionObserver);
    }

    @Override
    protected void onStop() {
        // Stop observing state
        pairedViewModel.deviceState.removeObserver(connectionObserver);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DialogUtils.enableImmersiveMode(this);
        }
    }

    private static final String TAG = "PairedActivity";
    private static final String CONFIRM_FORGET_REQUEST_KEY = "PairedActivity.confirm_forget_request_key";
}
