/*
 * Shows one page in a WebView, taking the URL and title from the launching intent's EXTRA_URL and
 * EXTRA_TITLE string extras. It goes full screen, binds the title into the layout and wires back
 * and menu to finish. If the URL is not valid, it finishes at once.
 */
package de.melledor.cop.zx1companion.settings;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;

import app.ui.SystemUiHelper;
import app.connectivity.Logger;
import app.connectivity.DialogUtils;
import app.databinding.WebContentBinding;
import app.location.ServiceBoundActivity;
import app.setup.NavigationBinder;

import de.melledor.cop.zx1companion.googleplay.R;

public class WebViewActivity extends ServiceBoundActivity {

    // Settings
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make window full screen
        SystemUiHelper systemUiHelper = new SystemUiHelper(this);
        systemUiHelper.toggleFullscreen();

        // Setup view
        WebContentBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);
        binding.setLifecycleOwner(this);

        // Update title
        binding.setUrl(getIntentExtra(EXTRA_TITLE));

        // Setup navigation
        NavigationBinder navigationBinder = new NavigationBinder().setActivity(this);
        navigationBinder
                .bindClick(R.id.backButton, navigationBinder.finishListener())
                .bindClick(R.id.menuButton, navigationBinder.finishListener());

        // Setup web view
        String url = getIntentExtra(EXTRA_URL);
        if (URLUtil.isValidUrl(url)) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl(url);
        } else {
            // Invalid URL, close
            Logger.error(TAG, "Invalid URL: " + url);
            finish();
        }
    }

    /**
     * Returns null when there is no intent, no extras bundle or no string under that key.
     */
    private String getIntentExtra(String name) {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                return extras.getString(name);
            }
        }
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DialogUtils.enableImmersiveMode(this);
        }
    }

    private static final String TAG = "WebViewActivity";
}
