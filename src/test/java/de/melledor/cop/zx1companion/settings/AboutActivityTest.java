/*
 * Robolectric test that opens the about screen with its bound services out of reach. It checks
 * three things: the version line against the installed package, the licence text, and that the
 * menu button closes the screen.
 */
package de.melledor.cop.zx1companion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheInstalledVersionAndTheLicences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring the three services unbindable makes their bindService calls fail quietly, so
        // the activity builds without any service running.
        for (Class<?> service : new Class<?>[] {BleLocationService.class, NsdHelperService.class, FileTransferService.class}) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
        }
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Idling the main looper runs work posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The typed-in version must be the one the manifest installs.
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The expected text comes from the PackageManager, so versionName 1.2 with version code 12
        // must show as "Version 1.2 (12)". No fixed string is written into the test.
        assertEquals("Version " + installed.versionName + " (" + installed.getLongVersionCode() + ")",
                activity.<TextView>findViewById(R.id.appBuildVersion).getText().toString());
        String licences = activity.<TextView>findViewById(R.id.licensesText).getText().toString();
        // The shown text is the failure message, so a mismatch prints what the screen displayed.
        assertTrue(licences, licences.startsWith("This app uses the following libraries."));
        assertTrue(licences.contains("Apache License"));

        activity.findViewById(R.id.menuButton).performClick();
        // isFinishing turns true once finish() is called, which is how a close is observed here.
        assertTrue(activity.isFinishing());
    }
}
