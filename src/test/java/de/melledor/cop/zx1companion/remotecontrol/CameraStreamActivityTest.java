package de.melledor.cop.zx1companion.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import app.databinding.ActivityCameraStreamImagePortBinding;
import camera.CameraStandIn;

import de.melledor.cop.zx1companion.Companion;
import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.messaging.TcpClientService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * The live view with the camera stand-in on loopback: the control channel through the app's
 * TcpClientService, the video through the WebRTC stand-in into CaptureRenderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CameraStreamActivityTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the camera's
     * files never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private CameraStandIn camera;
    /**
     * The service is built by the test, not started by the activity; its binder is what the
     * activity gets when it binds the service's intent.
     */
    private ServiceController<TcpClientService> tcp;
    /**
     * Holds the activity's lifecycle; stopCamera walks it down unless the activity is already
     * destroyed.
     */
    private ActivityController<CameraStreamActivity> controller;
    private CameraStreamActivity activity;

    @Before
    public void openLiveView() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File folder = tmp.newFolder("camera");
        // Stripes 16 px wide: sharp in the live view, smooth once blurred.
        BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        // Column x is white when x / 16 is even: x = 15 gives 0 and white, x = 16 gives 1 and
        // black, so 320 px make 20 stripes and 19 edges along every row.
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 180; y++) {
                picture.setRGB(x, y, (x / 16) % 2 == 0 ? 0xffffff : 0);
            }
        }
        // Saved as JPEG, so the edges come out close to but not exactly 255 levels apart; the
        // tests only compare roughness values against each other.
        ImageIO.write(picture, "jpg", new File(folder, "IMG_0001.jpg"));
        // The video file holds 1000 zero bytes; no test here reads its content.
        Files.write(new File(folder, "VID_0001.mp4").toPath(), new byte[1000]);
        camera = new CameraStandIn(folder);
        int closedPort;
        // Port 0 asks the system for a free port, and the socket is closed when the try block
        // ends, so nothing listens on closedPort when its URL goes to camera.start.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        camera.start("http://127.0.0.1:" + closedPort + "/", "phone");
        // What NsdHelperService does with the ServerUrl of the camera's pairing call.
        Companion.getInstance().setEndpoint(camera.controlAddress());

        ShadowApplication shadowApp = shadowOf(app);
        // Binding these three services is declared to fail, so the activity runs without them
        // instead of getting a live binder.
        shadowApp.declareComponentUnbindable(new ComponentName(app, BleLocationService.class));
        shadowApp.declareComponentUnbindable(new ComponentName(app, NsdHelperService.class));
        shadowApp.declareComponentUnbindable(new ComponentName(app, FileTransferService.class));
        Intent intent = new Intent(app, TcpClientService.class);
        tcp = Robolectric.buildService(TcpClientService.class, intent).create();
        // From here on, a bindService with this intent connects to the binder of the service
        // already created above.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, TcpClientService.class), tcp.get().onBind(intent));
        // Both ends must report the TCP link before the activity starts, so its first messages go
        // over an open channel.
        waitFor(() -> tcp.get().isConnected() && camera.isAppConnected());

        // setup() takes the activity through create, start, resume and makes it visible.
        controller = Robolectric.buildActivity(CameraStreamActivity.class).setup();
        activity = controller.get();
        waitFor(() -> camera.lastReceived(5) != null && camera.framesSent() > 0);
        // The loading spinner of the stream start hides after 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.progressSpinner).getVisibility());
    }

    @After
    public void stopCamera() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        camera.stop();
    }

    @Test
    public void handshakeShowsFramesParametersAndTutorAndCloseStopsTheStream() {
        // HELLO, LIST_CAMERA_PARAMS, START_STREAM, then the app's answer and ICE candidate.
        assertEquals(List.of(12, 0, 6), messageIds().subList(0, 3));
        waitFor(() -> camera.lastReceived(14) != null);
        CaptureRenderer renderer = activity.findViewById(R.id.remote_video_view);
        List<Bitmap> frames = new ArrayList<>();
        // Frames are collected as they arrive; with 1f the first one is expected at the picture's
        // full 320 px width.
        renderer.addFrameListener(frames::add, 1f);
        waitFor(() -> !frames.isEmpty());
        assertEquals(320, frames.get(0).getWidth());
        // Every 41st frame is kept for the blurred background.
        waitFor(() -> Companion.getInstance().loadLastFrame() != null);
        assertEquals("  0|Auto 400|f/2.8|Auto 1/250", paramTexts());

        // The volume-key tutorial shows on the first live view for 5 s, then never again.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("volume_tutor"));
        // Moving the virtual clock 5 s runs the delayed dismissal; the stored flag turns false, so
        // later live views skip the tutorial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("volume_tutor"));
        assertFalse(app.getSharedPreferences("first_stream", 0).getBoolean("first_stream", true));

        // Closing must reach the camera, seen as a message with id 26, and the activity must be
        // finishing.
        activity.findViewById(R.id.closeLayout).performClick();
        waitFor(() -> camera.lastReceived(26) != null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCameraTurnedUprightTurnsTheScreenAndTheVideoGoesOnInTheNewLayout() {
        // The camera reports a rotation; the activity must answer by requesting portrait.
        camera.setParameter("ORIENTATION", "90");
        waitFor(() -> {
            // Each poll moves virtual time 50 ms so delayed handlers on the orientation path can
            // run; plain idle() would not advance the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        });
        // The snapshot is taken before the change, so the old renderer's thread is in the set that
        // the wait below checks.
        Set<Thread> renderThreads = renderThreads();
        // What the system does after setRequestedOrientation, which Robolectric leaves to the test.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
        // A copy of the new resource configuration is handed to the controller, which delivers the
        // change to the activity.
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        idle();
        // The renderer of the old layout ends its frame listener thread.
        waitFor(() -> renderThreads.stream().anyMatch(t -> !t.isAlive()));
        // The binding attached to mainFrame must now be the portrait layout's generated binding
        // class.
        assertTrue(DataBindingUtil.getBinding(activity.findViewById(R.id.mainFrame))
                instanceof ActivityCameraStreamImagePortBinding);
        CaptureRenderer renderer = activity.findViewById(R.id.remote_video_view);
        List<Bitmap> frames = new ArrayList<>();
        renderer.addFrameListener(frames::add, 1f);
        // The peer connection lives on and feeds the new layout's renderer, which turns the
        // camera's landscape frame upright.
        waitFor(() -> !frames.isEmpty());
        // Taller than wide: the upright turn shows in the delivered bitmap itself.
        assertTrue(frames.get(0).getHeight() > frames.get(0).getWidth());
    }

    @Test
    public void aPhotoBringsItsThumbnailToThePreviewButton() {
        View preview = activity.findViewById(R.id.previewButton);
        View shutter = activity.findViewById(R.id.shooter);
        tap(shutter);
        // Until the camera answers, the shutter is off and no earlier item is offered.
        assertFalse(shutter.isEnabled());
        assertEquals(View.GONE, preview.getVisibility());
        // The preview button reappears once the camera has answered, and a message with id 10 must
        // have reached it.
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
        assertNotNull(camera.lastReceived(10));
        assertTrue(shutter.isEnabled());
        assertTrue(((ImageView) preview).getDrawable() instanceof BitmapDrawable);

        // The Volume-Up key takes the next one.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(View.GONE, preview.getVisibility());
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals(2, Collections.frequency(messageIds(), 10));
    }

    @Test
    public void aShutterTapThatRequestsNoPictureLeavesTheShutterOn() {
        // Mode T 1 is a mode the app takes no pictures in.
        camera.setParameter("EXTRA_MODE_T_SELECTED", "1");
        // Waiting for the overlay to show Auto 800 gives the app time to take in both parameter
        // changes before the tap.
        camera.setParameter("ISO_VALUE", "Auto 800");
        waitFor(() -> paramTexts().contains("Auto 800"));
        View shutter = activity.findViewById(R.id.shooter);
        tap(shutter);
        idle();
        assertTrue(shutter.isEnabled());
        // 76 s of virtual time lets delayed work on the main looper run; still no error dialog may
        // appear and no id 10 message may be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(76));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("error"));
        assertNull(camera.lastReceived(10));
    }

    @Test
    public void aPeerClientClosedAndSetUpAgainBuildsItsConnectionForTheNewListener() {
        // The client may call its listener from other threads, so the record list is synchronized.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // The test counts this down only after the second session is set up.
        CountDownLatch hold = new CountDownLatch(1);
        EglBase eglBase = EglBase.create();
        PeerConnectionClient client = new PeerConnectionClient();
        // The order the live view uses: initialize, then createPeerConnection right away.
        client.initialize(app, eglBase.getEglBaseContext(), new Events("first", calls, hold));
        client.createPeerConnection(frame -> { });
        client.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER,
                "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendonly\r\n"));
        client.createAnswer();
        // The first listener holds the client's thread until the next session is set up.
        waitFor(() -> calls.contains("first onLocalDescriptionReady"));
        // close runs while the first listener still blocks the client's thread inside
        // onLocalDescriptionReady.
        client.close();
        client.initialize(app, eglBase.getEglBaseContext(), new Events("second", calls, null));
        client.createPeerConnection(frame -> { });
        // Releasing the hold lets the queued work run: the first session's onClosed must go to the
        // first listener, and the new connection must still come up.
        hold.countDown();
        waitFor(() -> !closedCalls(calls).isEmpty());
        waitFor(client::isConnected);
        // Exactly one closed report, and it names first, so the second listener got nothing from
        // the earlier session.
        assertEquals(List.of("first onClosed"), closedCalls(calls));

        // Closing the second session now reports to its own listener.
        client.close();
        waitFor(() -> closedCalls(calls).size() == 2);
        assertEquals("second onClosed", closedCalls(calls).get(1));
    }

    @Test
    public void videoStartsAndStopsWithItsTimerAndASwipeHidesTheBar() {
        // Switching to video mode brings in the layout that has swipeLayout, so the wait is for
        // that view to exist.
        camera.setParameter("SHOOTING_MODE", "SHOOTING_MODE_VIDEO");
        waitFor(() -> activity.findViewById(R.id.swipeLayout) != null);
        View shutter = activity.findViewById(R.id.shooter);
        tap(shutter);
        View timer = activity.findViewById(R.id.timerLayout);
        waitFor(() -> timer.getVisibility() == View.VISIBLE && camera.isRecording());
        // Recording starts at zero elapsed time with 15 minutes left.
        assertEquals("00:00:00 00:15:00", text(R.id.capturedTime) + " " + text(R.id.timeLeft));
        // After three virtual seconds the elapsed time reads 00:00:03 and the time left reads
        // 15:00 minus 3 s, which is 00:14:57.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03 00:14:57", text(R.id.capturedTime) + " " + text(R.id.timeLeft));

        // The second tap stops recording, and the timer fields go back to their start values.
        tap(shutter);
        View preview = activity.findViewById(R.id.previewButton);
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
        assertFalse(camera.isRecording());
        assertEquals("00:00:00 00:15:00", text(R.id.capturedTime) + " " + text(R.id.timeLeft));

        View swipe = activity.findViewById(R.id.swipeLayout);
        // A horizontal swipe of 290 px at the same height; one virtual second lets the bar's
        // hiding finish.
        touch(swipe, MotionEvent.ACTION_DOWN, 10, 50);
        touch(swipe, MotionEvent.ACTION_UP, 300, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonsLayout).getVisibility());
    }

    @Test
    public void theExposureSliderAndATouchSendValuesTheCameraThenReports() {
        activity.findViewById(R.id.exposureBtn).performClick();
        idle();
        View slider = activity.findViewById(R.id.exposureSeekBar);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The top end of the vertical slider is +3 EV (index 18, value 9).
        touch(slider, MotionEvent.ACTION_DOWN, 5, 0);
        touch(slider, MotionEvent.ACTION_MOVE, 5, 0);
        touch(slider, MotionEvent.ACTION_UP, 5, 0);
        // The camera's stored value confirms the send, and lastSetCameraParams shows that this one
        // key was the only one in that call.
        waitFor(() -> "9".equals(camera.parameters().get("EXPOSURE_VALUE")));
        assertEquals(Map.of("EXPOSURE_VALUE", "9"), camera.lastSetCameraParams());
        // The overlay updates from the camera's report, so it lags behind the send.
        waitFor(() -> paramTexts().startsWith("+ 3|"));
        // The focus box shows again once the slider is closed.
        activity.findViewById(R.id.exposureBtn).performClick();
        idle();
        assertEquals(View.GONE, slider.getVisibility());

        CaptureRenderer renderer = activity.findViewById(R.id.remote_video_view);
        FocusPointView focus = activity.findViewById(R.id.focusPoint);
        // A touch a quarter of the way across and halfway down should give coordinates 0.25 and
        // 0.5, checked below to within 0.01.
        touch(renderer, MotionEvent.ACTION_DOWN, renderer.getWidth() / 4f, renderer.getHeight() / 2f);
        touch(renderer, MotionEvent.ACTION_UP, renderer.getWidth() / 4f, renderer.getHeight() / 2f);
        waitFor(() -> "ok".equals(camera.parameters().get("FOCUS_POINT_STATE")));
        // The last message with id 31 carries the coordinates the app sent.
        Map<String, Object> setFocus = camera.lastReceived(31);
        assertEquals(0.25, ((Number) setFocus.get("CoordinateX")).doubleValue(), 0.01);
        assertEquals(0.5, ((Number) setFocus.get("CoordinateY")).doubleValue(), 0.01);
        // The focus box takes the state_ok drawable state once the camera reports ok.
        waitFor(() -> Arrays.stream(focus.getDrawableState()).anyMatch(a -> a == R.attr.state_ok));
        assertEquals(View.VISIBLE, focus.getVisibility());
        // The box centre must lie left of the renderer centre, matching the touch at a quarter of
        // the width.
        assertTrue(focus.getX() + focus.getWidth() / 2f < renderer.getLeft() + renderer.getWidth() / 2f);

        // A double tap puts the focus back in the centre.
        tap(renderer);
        tap(renderer);
        idle();
        waitFor(() -> "0.5".equals(camera.parameters().get("FOCUS_POINT_CENTER_X")));
        assertEquals("0.5", camera.parameters().get("FOCUS_POINT_CENTER_Y"));
    }

    @Test
    public void aLostConnectionShowsTheErrorOverTheBlurredLastFrame() {
        // A last frame must be stored first, because the blur is made from it.
        waitFor(() -> Companion.getInstance().loadLastFrame() != null);
        camera.stop();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("error") != null);
        ImageView blur = activity.findViewById(R.id.blurImage);
        assertEquals(View.VISIBLE, blur.getVisibility());
        waitFor(() -> blur.getDrawable() instanceof BitmapDrawable);
        Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        Bitmap lastFrame = Companion.getInstance().loadLastFrame();
        assertEquals(lastFrame.getWidth(), blurred.getWidth());
        // The failure message carries both roughness values; the blurred copy must have less than
        // half the edge strength of the last frame.
        assertTrue(roughness(lastFrame) + " " + roughness(blurred), roughness(blurred) < roughness(lastFrame) / 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noCamera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shooter).getVisibility());

        DialogFragment error = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("error");
        ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLiveViewClosesWhenTheCameraAppLeavesTheForeground() {
        // The camera reporting its app in the background is enough for the live view to finish.
        camera.setCameraAppInForeground(false);
        waitFor(activity::isFinishing);
    }

    /**
     * Filters while holding the list's lock, because a synchronized list must be locked by hand
     * while it is iterated, and streaming iterates it.
     */
    private static List<String> closedCalls(List<String> calls) {
        synchronized (calls) {
            return calls.stream().filter(c -> c.endsWith("onClosed")).collect(Collectors.toList());
        }
    }

    /** Records the calls it gets as "name method"; holds its caller in onLocalDescriptionReady. */
    private static class Events implements PeerConnectionClient.PeerConnectionEvents {
        private final String name;
        private final List<String> calls;
        /**
         * Null for a listener that must not block.
         */
        private final CountDownLatch hold;

        Events(String name, List<String> calls, CountDownLatch hold) {
            this.name = name;
            this.calls = calls;
            this.hold = hold;
        }

        @Override
        public void onLocalDescriptionReady(SessionDescription description) {
            calls.add(name + " onLocalDescriptionReady");
            try {
                if (hold != null) {
                    // The wait is bounded at 20 s and its result is ignored, so a hold that is
                    // never released only delays the caller.
                    hold.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            calls.add(name + " onIceCandidate");
        }

        @Override
        public void onIceDisconnected() {
            calls.add(name + " onIceDisconnected");
        }

        @Override
        public void onClosed() {
            calls.add(name + " onClosed");
        }

        @Override
        public void onConnected() {
            calls.add(name + " onConnected");
        }

        @Override
        public void onError(String description) {
            calls.add(name + " onError");
        }
    }

    /** The frame listener threads of the renderers alive now. */
    private static Set<Thread> renderThreads() {
        Set<Thread> threads = new HashSet<>();
        // Thread.getAllStackTraces gives a snapshot of the live threads; they are matched by exact
        // name.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("CaptureRenderer")) {
                threads.add(t);
            }
        }
        return threads;
    }

    private static void touch(View view, int action, float x, float y) {
        dispatch(view, action, x, y);
        // The looper is idled after every event, so the view's reaction runs before the next event
        // is sent.
        idle();
    }

    /** A tap whose effects are checked before the main looper runs again. */
    private static void tap(View view) {
        dispatch(view, MotionEvent.ACTION_DOWN, 5, 5);
        dispatch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    private static void dispatch(View view, int action, float x, float y) {
        // Down time and event time are the same, so each event is built as happening now.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatchTouchEvent has returned.
        event.recycle();
    }

    /** Sum of the brightness steps between neighbours along the middle row. */
    private static long roughness(Bitmap bitmap) {
        // Only the low byte, the blue channel, is compared; in the black and white stripes it
        // equals the grey level.
        long sum = 0;
        int y = bitmap.getHeight() / 2;
        // Example: one white-to-black edge adds 255, so the 20-stripe picture scores about 19 ×
        // 255 = 4845 before JPEG loss.
        for (int x = 1; x < bitmap.getWidth(); x++) {
            sum += Math.abs((bitmap.getPixel(x, y) & 0xff) - (bitmap.getPixel(x - 1, y) & 0xff));
        }
        return sum;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the status overlay (layout_params), joined by "|". */
    private String paramTexts() {
        ViewGroup params = activity.findViewById(R.id.paramsLayout);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < params.getChildCount(); i++) {
            // Every child must be a TextView, or the cast fails.
            texts.append(i > 0 ? "|" : "").append(((TextView) params.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    private List<Integer> messageIds() {
        List<Integer> ids = new ArrayList<>();
        // The ids come in the order that received() lists the messages, which is what subList and
        // frequency rely on.
        for (Map<String, Object> m : camera.received()) {
            ids.add(((Number) m.get("MessageId")).intValue());
        }
        return ids;
    }

    private static void idle() {
        // Runs everything due on the main looper without moving the virtual clock, so delayed
        // messages stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the camera answers on its own threads. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so results posted to the main looper are seen
            // in the same round.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tried once more after the deadline passes before the wait fails.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
