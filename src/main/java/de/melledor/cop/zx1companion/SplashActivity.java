/*
 * Shows a splash screen in full-screen mode, clears the cache, and when the window first gains
 * focus starts a chain of fade animations. Each step hands the next step to its builder as the
 * start action: text fade-in, then logo fade-out, then connection image fade and slide. The last
 * step opens the home screen or connection setup.
 */
package de.melledor.cop.zx1companion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.AnimatorSetBuilder;

import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.pairing.ConnectionSetupActivity;

import app.ui.SystemUiHelper;

import app.connectivity.DialogUtils;
import app.connectivity.FileUtils;
import app.connectivity.RemotePreferences;

public class SplashActivity extends AppCompatActivity {

    /** Set once the animation chain has begun, so regaining the focus does not start a second one. */
    private boolean animationStarted;

    private void openNextScreen() {
        // Remote access that is already enabled skips pairing and goes straight to the home
        // screen; otherwise connection setup opens.
        Intent nextScreen = (new RemotePreferences(this).isRemoteEnabled()) ? new Intent(this, HomeScreenActivity.class) : new Intent(this, ConnectionSetupActivity.class);
        startActivity(nextScreen);
        overridePendingTransition(R.anim.anim_fade_in, 0);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    private void showLetsGetStartedText() {
        View letsGetStartedText = this.findViewById(R.id.letsGetStartedText);

        new AnimatorSetBuilder()
                .animateFloat("alpha", 0f, 1f, letsGetStartedText)
                .setStartDelayMs(1000)
                .setDurationMs(500)
                .withStartAction(this::hideLogoText)
                .build()
                .start();
    }

    private void hideLogoText() {
        View logoText = this.findViewById(R.id.logoText);
        View letsGetStartedText = this.findViewById(R.id.letsGetStartedText);

        new AnimatorSetBuilder()
                .animateFloat("alpha", 1f, 0f, logoText, letsGetStartedText)
                .setStartDelayMs(2000)
                .setDurationMs(500)
                .withStartAction(this::showConnectionImage)
                .build()
                .start();
    }

    private void showConnectionImage() {
        View img = this.findViewById(R.id.connectionImage);
        new AnimatorSetBuilder()
                .animateFloat("alpha", 1f, 0f, img)
                .animateFloat("translationY", 0f, -img.getY(), img)
                .setStartDelayMs(0)
                .setDurationMs(1000)
                .withStartAction(this::openNextScreen)
                .build()
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new SystemUiHelper(this).toggleFullscreen();

        FileUtils.clearCache(getApplicationContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is applied again on every focus gain, because dialogs or system UI
            // can end it.
            DialogUtils.enableImmersiveMode(this);
            if (!animationStarted) {
                animationStarted = true;
                showLetsGetStartedText();
            }
        }
    }
}
