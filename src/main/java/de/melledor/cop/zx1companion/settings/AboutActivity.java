/*
 * Builds the about screen: it goes full screen, inflates the layout, wires the back and menu
 * buttons to close the activity, fills in the build version text and shows the bundled license
 * text read from a raw resource. Immersive mode is reapplied each time the window regains focus.
 */
package de.melledor.cop.zx1companion.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.ui.SystemUiHelper;
import app.connectivity.Logger;
import app.connectivity.DialogUtils;
import app.location.ServiceBoundActivity;
import app.setup.NavigationBinder;

import de.melledor.cop.zx1companion.googleplay.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends ServiceBoundActivity {

    private static final String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Make window full screen
        SystemUiHelper systemUiHelper = new SystemUiHelper(this);
        systemUiHelper.toggleFullscreen();

        // Setup view
        DataBindingUtil.setContentView(this, R.layout.activity_about);

        // Setup navigation
        NavigationBinder navigationBinder = new NavigationBinder().setActivity(this);
        navigationBinder
                .bindClick(R.id.backButton, navigationBinder.finishListener())
                .bindClick(R.id.menuButton, navigationBinder.finishListener());

        // Setup software versions
        TextView buildVersionView = findViewById(R.id.appBuildVersion);
        // The two values are formatted into the placeholders of the app_build_version string
        // resource.
        buildVersionView.setText(getString(R.string.app_build_version,
                "1.2.1", 10201));

        // Setup licenses
        TextView licensesText = findViewById(R.id.licensesText);
        ByteArrayOutputStream licenseData = new ByteArrayOutputStream();

        // The raw resource is copied into memory one byte at a time, and try-with-resources closes
        // the stream even when a read fails.
        try (InputStream licensesStream = getResources().openRawResource(R.raw.licenses_raw)) {
            int i;
            while ((i = licensesStream.read()) != -1) {
                licenseData.write(i);
            }
        } catch (IOException e) {
            // On a read error the text view still gets whatever bytes arrived before the failure,
            // which may be none.
            Logger.error(TAG, "Couldn't read licenses file: ", e);
        }

        // The bytes are decoded with the platform default charset.
        licensesText.setText(licenseData.toString());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or another window closes, restores immersive
        // mode.
        if (hasFocus) {
            DialogUtils.enableImmersiveMode(this);
        }
    }
}
