/*
 * Shows the main help list and routes taps. The four topic rows ask the hosting HelpActivity to
 * show a topic page, the back button finishes the host activity and the menu button opens
 * MenuActivity. It keeps no state of its own, and each handler looks up its activity or context at
 * click time.
 */
package de.melledor.cop.zx1companion.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.databinding.HelpMainBinding;

import de.melledor.cop.zx1companion.googleplay.R;

public class HelpMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup view
        HelpMainBinding binding;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_help_main,
                container, false);
        // Using the view's lifecycle owner makes LiveData bindings follow the view, which can be
        // destroyed and recreated while the fragment lives on.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        View rootView = binding.getRoot();

        bindButtons(rootView);

        return rootView;
    }

    private void bindButtons(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackClicked);

        ImageButton menuButton = rootView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this::onMenuClicked);

        TextView wifiConnection = rootView.findViewById(R.id.wifi_connection_help);
        wifiConnection.setOnClickListener(this::onWifiHelpClicked);

        TextView hotspotHelp = rootView.findViewById(R.id.hotspot_help);
        hotspotHelp.setOnClickListener(this::onHotspotHelpClicked);

        // This row's handler, onBluetoothHelpClicked, opens the GEOTAGGING topic.
        TextView bluetoothHelp = rootView.findViewById(R.id.bluetooth_help);
        bluetoothHelp.setOnClickListener(this::onBluetoothHelpClicked);

        TextView remoteControlHelp = rootView.findViewById(R.id.remote_control_help);
        remoteControlHelp.setOnClickListener(this::onRemoteHelpClicked);
    }

    /**
     * Does nothing when getActivity() returns null.
     */
    private void closeActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void onBackClicked(View view) {
        closeActivity();
    }

    private void onMenuClicked(View view) {
        openMenu();
    }

    private void onWifiHelpClicked(View view) {
        openHelpTopic(HelpActivity.HelpTopic.WIFI_CONNECTION);
    }

    private void onHotspotHelpClicked(View view) {
        openHelpTopic(HelpActivity.HelpTopic.CAMERA_AS_HOTSPOT);
    }

    private void onBluetoothHelpClicked(View view) {
        openHelpTopic(HelpActivity.HelpTopic.GEOTAGGING);
    }

    private void onRemoteHelpClicked(View view) {
        openHelpTopic(HelpActivity.HelpTopic.REMOTE_CONTROL);
    }

    /**
     * Only a HelpActivity host can switch topics. Under any other activity, or when the fragment
     * is detached, the tap is ignored.
     */
    private void openHelpTopic(HelpActivity.HelpTopic topic) {
        FragmentActivity activity = getActivity();
        if (activity instanceof HelpActivity) {
            ((HelpActivity) activity).showTopic(topic);
        }
    }

    /**
     * Does nothing when getContext() returns null.
     */
    private void openMenu() {
        Context context = getContext();
        if (context != null) {
            // With FLAG_ACTIVITY_CLEAR_TOP, if a MenuActivity is already in the task, the
            // activities above it are closed, this help screen among them. Without SINGLE_TOP,
            // that menu instance is itself recreated.
            Intent intent = new Intent(context, MenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
