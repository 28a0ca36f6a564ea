/*
 * Shows the app's navigation menu as a RecyclerView of MenuItem entries and starts the matching
 * screen when one is tapped. The item list is built once in onCreate and given to MenuAdapter. The
 * Live View entry is enabled or disabled from ConnectionViewModel's connectionState: it is synced
 * in onStart and then kept current by an observer until onStop. Choosing Live View also tells the
 * bound NsdHelperService that a camera stream is starting.
 */
package de.melledor.cop.zx1companion.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.nsd.NsdData;
import app.ui.SystemUiHelper;
import app.connectivity.DialogUtils;
import app.location.ServiceBoundActivity;
import app.setup.NavigationBinder;

import de.melledor.cop.zx1companion.HomeScreenActivity;
import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.pairing.ConnectionSetupActivity;
import de.melledor.cop.zx1companion.remotecontrol.CameraStreamActivity;

import help.ConnectionViewModel;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends ServiceBoundActivity {

    private ConnectionViewModel viewModel;

    /**
     * Built in onCreate and passed to MenuAdapter; findMenuItem searches this same list.
     */
    private List<MenuItem> menuItems;

    private final MenuAdapter.MenuListener menuItemClickListener = this::onMenuItemSelected;

    private final Observer<NsdData> connectionObserver = this::onLiveViewStateChanged;

    private static List<MenuItem> buildMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(MenuItem.MenuDestination.HOME, R.string.home));
        items.add(new MenuItem(MenuItem.MenuDestination.CONNECTIONS, R.string.connections));
        items.add(new MenuItem(MenuItem.MenuDestination.LIVE_VIEW, R.string.live_view));
        // Because the entry is skipped on those devices, findMenuItem returns null for PAIRED_WIFI
        // there and updateMenuItemState ignores it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Hide this menu item on Android 10+
            items.add(new MenuItem(MenuItem.MenuDestination.PAIRED_WIFI, R.string.paired_wifi));
        }
        items.add(new MenuItem(MenuItem.MenuDestination.HELP, R.string.help));
        items.add(new MenuItem(MenuItem.MenuDestination.DATA_PROTECTION, R.string.data_protection_notice));
        items.add(new MenuItem(MenuItem.MenuDestination.ABOUT, R.string.about));
        return items;
    }

    private Intent createVisitMelledorIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.melledor_home_url)));
    }

    /**
     * A linear search that returns the first item with that destination, or null when the entry
     * was not built.
     */
    private MenuItem findMenuItem(MenuItem.MenuDestination destination) {
        for (MenuItem item : menuItems) {
            if (item.destination == destination) {
                return item;
            }
        }
        return null;
    }

    /**
     * Live View counts as available only when a connection state exists and its paired flag is
     * set; having no value yet means disabled.
     */
    private boolean isLiveViewActive() {
        NsdData connection = viewModel.connectionState.getValue();
        return connection != null && connection.paired;
    }

    /**
     * Home, Connections and Live View replace the menu. The other destinations open on top of it,
     * so back returns here.
     */
    private void onMenuItemSelected(MenuItem.MenuDestination destination) {
        Intent intent;
        switch (destination) {
            case HOME:
                // Open home activity
                intent = new Intent(MenuActivity.this, HomeScreenActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task and starts the home screen as
                // its only activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case CONNECTIONS:
                // Open connections activity
                intent = new Intent(MenuActivity.this, ConnectionSetupActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing ConnectionSetupActivity in the task
                // and delivers the intent to it instead of recreating it. Finishing the menu then
                // drops it from the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return; // Do not continue
            case LIVE_VIEW:
                // The streaming flag is set before the stream screen starts. If the inherited
                // service client has no NsdHelperService yet, the flag is not set.
                setServiceStreaming(true);
                // Open camera stream screen
                intent = new Intent(MenuActivity.this, CameraStreamActivity.class);
                startActivity(intent);
                finish();
                return; // Do not continue
            case PAIRED_WIFI:
                // Open paired wifi activity
                intent = new Intent(MenuActivity.this, PairedActivity.class);
                break;
            case HELP:
                // Open help activity
                intent = new Intent(MenuActivity.this, HelpActivity.class);
                break;
            case DATA_PROTECTION:
                // Open web view activity for data protection notice
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.data_protection_notice));
                intent.putExtra(WebViewActivity.EXTRA_URL, "file:///android_asset/" + getString(R.string.data_protection_notice_filename));
                break;
            case ABOUT:
                // Open about activity
                intent = new Intent(MenuActivity.this, AboutActivity.class);
                break;
            default:
                throw new IllegalArgumentException("Unknown id: " + destination);
        }
        startActivity(intent);
    }

    private void onLiveViewStateChanged(NsdData connection) {
        updateMenuItemState(MenuItem.MenuDestination.LIVE_VIEW, connection.paired);
    }

    private void setServiceStreaming(boolean streamOngoing) {
        NsdHelperService nsdService = serviceClient.getService(NsdHelperService.class);
        if (nsdService != null) {
            nsdService.setCameraStreamOngoing(streamOngoing);
        }
    }

    /**
     * Silently ignores destinations that are not present in the menu.
     */
    void updateMenuItemState(MenuItem.MenuDestination destination, boolean enabled) {
        MenuItem menuItem = findMenuItem(destination);
        if (menuItem != null) {
            menuItem.setEnabled(enabled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen mode
        new SystemUiHelper(this).toggleFullscreen();

        // Create menu items
        menuItems = buildMenuItems();

        // Prepare model
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(ConnectionViewModel.class);

        // Setup view
        setContentView(R.layout.activity_menu);

        // Setup navigation
        NavigationBinder navigationBinder = new NavigationBinder().setActivity(this);
        navigationBinder
                .bindClick(R.id.closeBtn, navigationBinder.finishListener())
                .bindClick(R.id.visitMelledorLink, navigationBinder.intentListener(createVisitMelledorIntent()));

        // Setup menu
        MenuAdapter menuAdapter = new MenuAdapter(menuItems);
        menuAdapter.setListener(menuItemClickListener);

        RecyclerView menuList = findViewById(R.id.menuItemList);
        menuList.setAdapter(menuAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Enable or disable the Live View menu item
        updateMenuItemState(MenuItem.MenuDestination.LIVE_VIEW, isLiveViewActive());

        // Observe state
        viewModel.connectionState.observe(this, connectionObserver);
    }

    @Override
    protected void onStop() {
        // Stop observing state
        viewModel.connectionState.removeObserver(connectionObserver);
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
