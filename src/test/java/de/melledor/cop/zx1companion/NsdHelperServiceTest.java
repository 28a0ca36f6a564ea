/*
 * Tests NsdHelperService's pairing server through CameraCalls. Signed HTTP calls pair, and calls
 * with a wrong key get 403. Pairing ends after ten seconds without an Alive, on GoodBye, or when
 * the Wi-Fi goes, and the service advertises again after a failed unregistration. State is read
 * from an NsdLiveData kept active by an observer that does nothing, and every read idles the main
 * looper first.
 */
package de.melledor.cop.zx1companion;

import static de.melledor.cop.zx1companion.CameraCalls.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import androidx.lifecycle.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.ConnectException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.nsd.NsdData;
import app.nsd.NsdLiveData;
import app.nsd.NsdState;
import app.connectivity.WifiList;
import app.connectivity.WifiNetwork;

@RunWith(RobolectricTestRunner.class)
public class NsdHelperServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CameraCalls camera;
    /** The service's state as the screens see it: its sticky broadcast mirrored by NsdLiveData. */
    private final NsdLiveData state = new NsdLiveData(app);
    /**
     * Does nothing; observing forever only makes the LiveData active, so it follows the service's
     * broadcast between reads.
     */
    private final Observer<NsdData> watching = data -> { };

    @Before
    public void startOnWifi() {
        camera = new CameraCalls(app);
        state.observeForever(watching);
        idle();
    }

    @After
    public void stop() {
        state.removeObserver(watching);
        camera.controller.destroy();
    }

    private boolean paired() {
        idle();
        NsdData data = state.getValue();
        // Every check also requires the server to count as started, whether paired or not.
        assertEquals(NsdState.STARTED, data.state);
        return data.paired;
    }

    /**
     * Moves only the looper's clock, with no real waiting, so the service's timeouts fire at once
     * in test time.
     */
    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aCallWithTheRightKeyPairsAndOneWithAWrongKeyIsRefused() throws Exception {
        // Wrong key first: 403, nothing paired, and the host stays empty.
        assertEquals(403, camera.call("Alive", false, "ServerUrl", "127.0.0.1:4711"));
        assertFalse(paired());
        assertEquals("", Companion.getInstance().getHost());

        assertEquals(200, camera.call("Alive", true, "ServerUrl", "127.0.0.1:4711"));
        assertTrue(paired());
        assertEquals("127.0.0.1", Companion.getInstance().getHost());
        assertEquals(4711, Companion.getInstance().getPort());
        // A successful pairing also stores the network's SSID and BSSID.
        assertTrue("the paired Wi-Fi is remembered",
                new WifiList(app).contains(new WifiNetwork(CameraCalls.SSID, CameraCalls.BSSID)));

        assertEquals(403, camera.call("GoodBye", false));
        assertTrue("a GoodBye with a wrong key leaves the pairing", paired());
    }

    @Test
    public void tenSecondsWithoutAliveUnpair() throws Exception {
        assertEquals(200, camera.call("Alive", true, "ServerUrl", "127.0.0.1:4711"));
        // 9 + 9 = 18 s after the first Alive but only 9 s after the second, so still paired; one
        // more second reaches 10 s since the last Alive and unpairs.
        waitSeconds(9);
        assertEquals(200, camera.call("Alive", true));
        waitSeconds(9);
        assertTrue("an Alive restarts the 10 s", paired());
        waitSeconds(1);
        assertFalse(paired());
    }

    @Test
    public void goodByeUnpairsAtOnce() throws Exception {
        assertEquals(200, camera.call("Alive", true, "ServerUrl", "127.0.0.1:4711"));
        assertTrue(paired());
        assertEquals(200, camera.call("GoodBye", true));
        assertFalse(paired());
    }

    @Test
    public void losingTheWifiUnpairsAndStopsTheServerUntilTheNextWifi() throws Exception {
        assertEquals(200, camera.call("Alive", true, "ServerUrl", "127.0.0.1:4711"));
        // Losing Wi-Fi unpairs and closes the listening socket, so the next call fails to connect
        // instead of getting a status.
        camera.wifiChanged(false);
        assertFalse(paired());
        try {
            camera.call("Alive", true);
            fail("the server still answers without Wi-Fi");
        } catch (ConnectException expected) {
            // nothing listens any more
        }

        // On the next Wi-Fi the port is read again, and a plain Alive without ServerUrl is enough
        // to pair.
        camera.wifiChanged(true);
        assertEquals(200, camera.call("Alive", true));
        assertTrue(paired());
    }

    /** The system failing to unregister: it reports the failure and lets go of the listener. */
    @Implements(NsdManager.class)
    public static class ShadowNsdManagerFailingUnregistration extends ShadowNsdManager {
        @Implementation
        @Override
        protected void unregisterService(NsdManager.RegistrationListener listener) {
            // Read before reset, which clears the shadow's registrations, so the listener still
            // gets the info it was registered with.
            NsdServiceInfo info = getRegisteredServiceInfo(listener);
            ShadowNsdManager.reset();
            // The failure arrives after the registration is already gone, so the service can only
            // advertise again by registering anew.
            listener.onUnregistrationFailed(info, NsdManager.FAILURE_INTERNAL_ERROR);
        }
    }

    @Test
    @Config(shadows = ShadowNsdManagerFailingUnregistration.class)
    public void afterAFailedUnregistrationTheNextWifiAdvertisesTheServiceAgain() throws Exception {
        camera.wifiChanged(false);
        camera.wifiChanged(true);
        // This call reaching the server shows a new registration exists, since wifiChanged(true)
        // read the port from it.
        assertEquals(200, camera.call("Alive", true, "ServerUrl", "127.0.0.1:4711"));
        assertTrue(paired());
    }

    @Test
    public void theCameraHandsOverItsHttpUrlAndAnnouncesUploadsExceptDuringLiveView() throws Exception {
        // A concurrent list, as the listener's calls and the final read may run on different
        // threads.
        List<String> told = new CopyOnWriteArrayList<>();
        NsdHelperService service = camera.controller.get();
        service.setListener(new NsdHelperService.NsdEventListener() {
            @Override
            public void onHttpBaseUrlChanged(String baseUrl) {
                told.add("base " + baseUrl);
            }

            @Override
            public void onUploadProgress(int pending, int total) {
                told.add("upload " + pending + "/" + total);
            }

            @Override
            public void cancelAll(boolean deleteFromStore) {
                told.add("cancel " + deleteFromStore);
            }
        });
        // "Pending" is capitalised here but not in the later calls, and the expected "upload 2/5"
        // shows both spellings are read.
        assertEquals(200, camera.call("Alive", true, "ServerUrl", "127.0.0.1:4711",
                "HttpBaseUrl", "http://127.0.0.1:8080/", "Upload-Items", "Pending=2; total=5"));
        // During live view an upload announcement produces "cancel false" instead of progress.
        service.setCameraStreamOngoing(true);
        assertEquals(200, camera.call("Alive", true, "Upload-Items", "pending=1;total=5"));
        service.setCameraStreamOngoing(false);
        assertEquals(200, camera.call("Alive", true, "Upload-Items", "pending=1;total=5"));

        // Order: base URL, first upload, the cancel during live view, then the upload after live
        // view ended.
        assertEquals(Arrays.asList("base http://127.0.0.1:8080/", "upload 2/5", "cancel false", "upload 1/5"), told);
    }
}
