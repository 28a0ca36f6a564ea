package de.melledor.cop.zx1companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import app.connectivity.FileUtils;
import app.connectivity.RemotePreferences;
import de.melledor.cop.zx1companion.pairing.ConnectionSetupActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the splash as the launcher does and lets its animation run to the end. */
    private static SplashActivity launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return controller.get();
    }

    private static String nextScreen(SplashActivity splash) {
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void clearsTheCacheAndOpensConnectionSetupFirstAndHomeOnceRemoteControlWasSetUp() throws Exception {
        File cached = new File(FileUtils.ensureCacheDir(app), "thumb1.tmp");
        assertTrue(cached.createNewFile());

        SplashActivity first = launch();
        assertFalse(cached.exists());
        assertEquals(ConnectionSetupActivity.class.getName(), nextScreen(first));

        new RemotePreferences(app).enableRemote();
        assertEquals(HomeScreenActivity.class.getName(), nextScreen(launch()));
    }

    @Test
    public void pullingTheShadeDownDuringTheSplashStillOpensTheNextScreenOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(ConnectionSetupActivity.class.getName(), nextScreen(controller.get()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
