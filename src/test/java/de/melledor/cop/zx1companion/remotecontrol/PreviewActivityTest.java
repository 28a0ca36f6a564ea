package de.melledor.cop.zx1companion.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.connectivity.BroadcastHelper;
import app.nsd.NsdState;
import app.connectivity.DialogUtils;
import app.connectivity.MediaInfo;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.DownloadResult;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.location.BleLocationService;

import camera.CameraStandIn;

import de.melledor.cop.zx1companion.Companion;
import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.messaging.TcpClientService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowApplication;

/**
 * The preview screen of the last capture, with the camera stand-in on loopback: the picture is
 * taken through the app's TCP channel, downloaded over the camera's HTTP API into the MediaStore,
 * deleted through DELETE_MEDIA_FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * The action of the pairing-state broadcast; broadcastPaired sends it and stopCamera forgets
     * it.
     */
    private static final String STATE_CHANGED = "NsdHelperService.action.STATE_CHANGED";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private CameraStandIn camera;
    private File cameraFolder;
    private ServiceController<TcpClientService> tcp;
    private ActivityController<PreviewActivity> preview;

    @Before
    public void connectToCamera() throws Exception {
        // Activities get their own display context, as on a device (DisplayUtils asks the
        // activity for its display).
        System.setProperty("robolectric.createActivityContexts", "true");
        app = RuntimeEnvironment.getApplication();
        cameraFolder = tmp.newFolder("camera");
        // Random noise compresses poorly, so the JPEG stays large: a download spans many progress
        // steps, and half the file is a real part of it.
        writeNoiseJpeg(new File(cameraFolder, "IMG_0001.jpg"));
        camera = new CameraStandIn(cameraFolder);
        int closedPort;
        // A free port that is closed again when the try block ends, so nothing listens on it when
        // its URL goes to camera.start.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        camera.start("http://127.0.0.1:" + closedPort + "/", "phone");
        // What NsdHelperService does with the ServerUrl of the camera's pairing call.
        Companion.getInstance().setEndpoint(camera.controlAddress());

        ShadowApplication shadowApp = shadowOf(app);
        // Binding these three services fails, so the activity runs without them.
        shadowApp.declareComponentUnbindable(new ComponentName(app, BleLocationService.class));
        shadowApp.declareComponentUnbindable(new ComponentName(app, NsdHelperService.class));
        shadowApp.declareComponentUnbindable(new ComponentName(app, FileTransferService.class));
        Intent intent = new Intent(app, TcpClientService.class);
        tcp = Robolectric.buildService(TcpClientService.class, intent).create();
        // Any bindService with this intent now connects to the binder of the service built above.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, TcpClientService.class), tcp.get().onBind(intent));
        // Both ends must report the TCP link before any picture is requested.
        waitFor(() -> tcp.get().isConnected() && camera.isAppConnected());
    }

    @After
    public void stopCamera() {
        // Only a test that opened the preview has an activity to take down.
        if (preview != null) {
            preview.pause().stop().destroy();
        }
        // The service built in setup is destroyed as well, after the activity that was bound to
        // it.
        tcp.destroy();
        camera.stop();
        // Cleared so the setting does not carry into other test classes run in the same JVM.
        System.clearProperty("robolectric.createActivityContexts");
        // Drops the sticky state left by broadcastPaired so that it does not reach the next test's
        // activity.
        BroadcastHelper.getInstance(app).forgetStickyIntents(STATE_CHANGED);
    }

    /** Takes a picture through the app's TCP channel: the MediaInfo of the camera's PICTURE message. */
    private MediaInfo takePicture() {
        List<MediaInfo> taken = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                taken.add(intent.getParcelableExtra("MEDIA_INFO"));
            }
        };
        // Registered before the request so the answer cannot be missed; local broadcasts are
        // delivered on the main looper, which waitFor keeps idling.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("PICTURE"));
        tcp.get().sendTakePicture();
        waitFor(() -> !taken.isEmpty());
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Only the first PICTURE answer is used.
        return taken.get(0);
    }

    /** Opens the preview with the intent the live view's preview button sends. */
    private PreviewActivity openPreview(MediaInfo mediaInfo) {
        Intent intent = new Intent(app, PreviewActivity.class);
        intent.putExtra("MEDIA_INFO", mediaInfo);
        preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        // One more idle runs the work the activity posted while starting.
        idle();
        return preview.get();
    }

    @Test
    public void downloadBringsTheFullFileIntoTheGalleryAndShootModeReturnsIt() throws Exception {
        PreviewActivity activity = openPreview(takePicture());
        List<String> progressSeen = new ArrayList<>();
        List<Uri> completed = new ArrayList<>();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Each progress report reads notification 1 and the download dialog at the moment the step
        // is reported.
        tcp.get().getDownloadManager().addListener(new ProgressListener() {
            @Override
            public void onProgress(int requestId, int progress) {
                Notification shown = shadowOf(notifications).getNotification(1);
                progressSeen.add(progress + " " + shown.extras.getInt(Notification.EXTRA_PROGRESS)
                        + " " + DialogUtils.isDialogShowing(activity, "download"));
            }

            @Override
            public void onCompleted(int requestId, Uri result) {
                completed.add(result);
            }
        });

        ImageButton download = activity.findViewById(R.id.download);
        // The preview image cannot be touched until the full file has been downloaded.
        assertFalse(activity.findViewById(R.id.previewImage).isEnabled());
        download.performClick();
        waitFor(() -> !completed.isEmpty());
        Uri stored = completed.get(0);

        // Progress: the notification's bar and the download dialog (showing when it arrives).
        for (String seen : progressSeen) {
            String[] p = seen.split(" ");
            assertEquals(seen, p[0] + " " + p[0] + " true");
        }
        // The last report is the full 100.
        assertEquals("100 100 true", progressSeen.get(progressSeen.size() - 1));
        try (InputStream in = app.getContentResolver().openInputStream(stored)) {
            // The stored bytes must match the camera's file exactly.
            assertArrayEquals(Files.readAllBytes(new File(cameraFolder, "IMG_0001.jpg").toPath()), in.readAllBytes());
        }
        // One gallery row, no longer pending.
        assertEquals(List.of("IMG_0001.jpg 0"), galleryImages());
        // The dialog closes half a second after the full image is shown.
        waitFor(() -> {
            // Steps of 100 ms of virtual time until the half-second dismissal has run.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return !DialogUtils.isDialogShowing(activity, "download");
        });
        assertTrue(activity.findViewById(R.id.previewImage).isEnabled());
        // A downloaded item shows the check icon, and its button no longer reacts.
        assertEquals(R.drawable.remotecontrol_icon_check, shadowOf(download.getDrawable()).getCreatedFromResId());
        assertFalse(download.isClickable());

        activity.findViewById(R.id.shootMode).performClick();
        // shootMode returns the item together with the MediaStore Uri of the download.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaInfo returned = shadowOf(activity).getResultIntent().getParcelableExtra("MEDIA_INFO");
        assertEquals(stored, returned.getUri());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledDownloadLeavesNoFile() throws Exception {
        MediaInfo taken = takePicture();
        // The camera's HTTP server stalls after the first half of the file until released, so
        // the cancel lands while the file is being written.
        CountDownLatch release = new CountDownLatch(1);
        int port = startStallingServer(release);
        String url = "http://127.0.0.1:" + port + "/media/IMG_0001.jpg";
        // Same file and name as the real capture; only the URL points at the stalling server.
        PreviewActivity activity = openPreview(new MediaInfo(MediaInfo.MediaType.IMAGE, taken.getFile(), taken.getFileName(), url));

        // The listener is added before the download starts, so the cancel report cannot be missed.
        List<Integer> canceled = cancelReports(tcp.get().getDownloadManager());

        ImageButton download = activity.findViewById(R.id.download);
        download.performClick();
        idle();
        // IS_PENDING 1 means the row exists and writing has begun, while the server is stalled
        // half way.
        waitFor(() -> galleryImages().equals(List.of("IMG_0001.jpg 1")));
        Dialog dialog = DialogUtils.findDialogFragment(activity, "download").requireDialog();
        dialog.findViewById(R.id.download_cancel).performClick();
        // The server is released only after the cancel was clicked, so the cancel arrives while
        // the transfer is still open.
        release.countDown();
        waitFor(() -> !canceled.isEmpty());
        // The pending entry goes when the download closes its output, just after reporting.
        waitFor(() -> galleryImages().isEmpty());

        // After the cancel the dialog is gone and the download button works again.
        assertFalse(DialogUtils.isDialogShowing(activity, "download"));
        assertTrue(download.isClickable());
        activity.findViewById(R.id.shootMode).performClick();
        MediaInfo returned = shadowOf(activity).getResultIntent().getParcelableExtra("MEDIA_INFO");
        // No Uri comes back, since nothing was stored.
        assertNull(returned.getUri());
    }

    @Test
    public void aDownloadCancelledWhileWaitingBehindAnotherIsReportedCancelled() throws Exception {
        MediaInfo taken = takePicture();
        // An earlier download, stalled half way, holds the one download thread.
        CountDownLatch release = new CountDownLatch(1);
        int port = startStallingServer(release);
        DownloadManager downloads = tcp.get().getDownloadManager();
        // The stalling server ignores the path and always sends IMG_0001's bytes; only the name
        // IMG_0000.jpg tells the rows apart.
        downloads.startDownload(new URL("http://127.0.0.1:" + port + "/media/IMG_0000.jpg"),
                "ZX1", "IMG_0000.jpg");
        // The pending row shows that the first download holds the thread before the second one is
        // queued.
        waitFor(() -> galleryImages().equals(List.of("IMG_0000.jpg 1")));
        PreviewActivity activity = openPreview(taken);
        List<Integer> canceled = cancelReports(downloads);

        activity.findViewById(R.id.download).performClick();
        idle();
        DialogUtils.findDialogFragment(activity, "download").requireDialog()
                .findViewById(R.id.download_cancel).performClick();
        waitFor(() -> !canceled.isEmpty());
        // The queued request reports CANCELED although it never ran.
        assertEquals(DownloadResult.Status.CANCELED, downloads.getStatus(canceled.get(0)).getStatus());

        release.countDown();
        // Once released, the first download completes; the cancelled one still has no row and is
        // not reported twice.
        waitFor(() -> galleryImages().equals(List.of("IMG_0000.jpg 0")));
        assertEquals(1, canceled.size());
    }

    @Test
    public void aDownloadTheCameraCannotServeReportsItsError() {
        MediaInfo taken = takePicture();
        // A name the camera folder lacks, so the camera cannot serve it.
        String missing = taken.getUrl().replace("IMG_0001.jpg", "IMG_0002.jpg");
        PreviewActivity activity = openPreview(new MediaInfo(MediaInfo.MediaType.IMAGE, taken.getFile(), taken.getFileName(), missing));

        activity.findViewById(R.id.download).performClick();
        waitFor(() -> DialogUtils.findDialogFragment(activity, "error") != null);

        // The error replaces the progress dialog, and nothing is left in the gallery.
        assertFalse(DialogUtils.isDialogShowing(activity, "download"));
        AlertDialog error = (AlertDialog) DialogUtils.findDialogFragment(activity, "error").requireDialog();
        assertEquals(app.getString(R.string.cause_file_not_found_text),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(List.of(), galleryImages());
    }

    @Test
    public void deleteAsksFirstThenTheCameraNoLongerHasTheFile() {
        PreviewActivity activity = openPreview(takePicture());
        ImageButton delete = activity.findViewById(R.id.delete);

        delete.performClick();
        idle();
        // The first click only asks; no message with id 21 reaches the camera before confirmation.
        assertNull(camera.lastReceived(21));
        AlertDialog confirm = (AlertDialog) DialogUtils.findDialogFragment(activity, "delete").requireDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !camera.deletedFiles().isEmpty());
        // Waits until every dialog has closed after the camera carried out the delete.
        waitFor(() -> !DialogUtils.isAnyDialogShowing(activity));

        assertEquals(List.of("IMG_0001.jpg"), camera.deletedFiles());
        assertFalse(new File(cameraFolder, "IMG_0001.jpg").exists());
        // A deleted item can be neither deleted again nor downloaded, and the result intent marks
        // it deleted.
        assertFalse(delete.isClickable());
        ImageButton download = activity.findViewById(R.id.download);
        assertEquals(R.drawable.remotecontrol_icon_check, shadowOf(download.getDrawable()).getCreatedFromResId());
        assertFalse(download.isClickable());
        activity.findViewById(R.id.shootMode).performClick();
        MediaInfo returned = shadowOf(activity).getResultIntent().getParcelableExtra("MEDIA_INFO");
        assertTrue(returned.isDeleted());
    }

    @Test
    public void aFailingDeleteReportsItsErrorAndKeepsTheItem() {
        PreviewActivity activity = openPreview(takePicture());
        // Gone from the camera's card already: the camera answers CAUSE_FILE_NOT_FOUND.
        assertTrue(new File(cameraFolder, "IMG_0001.jpg").delete());

        activity.findViewById(R.id.delete).performClick();
        idle();
        ((AlertDialog) DialogUtils.findDialogFragment(activity, "delete").requireDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DialogUtils.findDialogFragment(activity, "error") != null);

        AlertDialog error = (AlertDialog) DialogUtils.findDialogFragment(activity, "error").requireDialog();
        assertEquals(app.getString(R.string.cause_file_not_found_text),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the error keeps the preview open with both actions still available.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.delete).isClickable());
        assertTrue(activity.findViewById(R.id.download).isClickable());
    }

    @Test
    public void connectionLossShowsTheDialogAndReturnsTheError() {
        PreviewActivity activity = openPreview(takePicture());
        // A paired state comes first, to show that a STARTED broadcast with pairing on raises no
        // error.
        broadcastPaired(true);
        assertNull(DialogUtils.findDialogFragment(activity, "error"));

        broadcastPaired(false);
        // The error is looked up without waiting, since broadcastPaired already idled the looper.
        AlertDialog error = (AlertDialog) DialogUtils.findDialogFragment(activity, "error").requireDialog();
        assertEquals(app.getString(R.string.error_no_connection),
                ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // The negative button ends the preview with RESULT_FIRST_USER and names the case in
        // ErrorCase.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals("CONNECTION_LOST", shadowOf(activity).getResultIntent().getStringExtra("ErrorCase"));
    }

    @Test
    public void swipesHideAndShowTheButtonBar() {
        PreviewActivity activity = openPreview(takePicture());
        View swipeArea = activity.findViewById(R.id.swipeArea);
        View bar = activity.findViewById(R.id.buttonsLayout);

        // Moving 300 px downward hides the bar and moving back up shows it again; one virtual
        // second after each lets the change finish.
        swipe(swipeArea, 0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        swipe(swipeArea, 300, 0);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    // ---- helpers ----

    private static void swipe(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // Only a down and an up, 100 ms apart with no moves in between, both at x = 10.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, toY, 0));
        idle();
    }

    private void broadcastPaired(boolean paired) {
        Intent intent = new Intent(STATE_CHANGED);
        intent.putExtra(".extra.STATE", NsdState.STARTED);
        intent.putExtra(".extra.PAIRED", paired);
        intent.putExtra(".extra.WIFI_IS_HOTSPOT", false);
        BroadcastHelper.getInstance(app).sendSticky(intent);
        idle();
    }

    /** Display name and IS_PENDING of each image row of the MediaStore. */
    private List<String> galleryImages() {
        List<String> rows = new ArrayList<>();
        // The primary external volume's image collection, where the downloads in these tests land.
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        try (Cursor c = app.getContentResolver().query(images, new String[]{
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            // A null cursor gives an empty list.
            while (c != null && c.moveToNext()) {
                // Each row reads 'name pending', for example 'IMG_0001.jpg 1' while a download is
                // still writing.
                rows.add(c.getString(0) + " " + c.getInt(1));
            }
        }
        return rows;
    }

    /** Serves IMG_0001.jpg on a new loopback port, stalling after its first half until released. */
    private int startStallingServer(CountDownLatch release) throws Exception {
        byte[] file = Files.readAllBytes(new File(cameraFolder, "IMG_0001.jpg").toPath());
        // Backlog 1 and bound to loopback only; the socket is already listening before the thread
        // starts, so the returned port accepts at once.
        ServerSocket stalling = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread(() -> serveStalling(stalling, file, release));
        // A daemon thread, so a server still waiting cannot keep the test JVM from exiting.
        server.setDaemon(true);
        server.start();
        return stalling.getLocalPort();
    }

    /** The request ids whose cancel the downloads report. */
    private static List<Integer> cancelReports(DownloadManager downloads) {
        List<Integer> canceled = new ArrayList<>();
        // All other events fall through to ProgressListener's empty methods.
        downloads.addListener(new ProgressListener() {
            @Override
            public void onCanceled(int requestId) {
                canceled.add(requestId);
            }
        });
        return canceled;
    }

    private static void serveStalling(ServerSocket server, byte[] file, CountDownLatch release) {
        // try-with-resources closes both sockets afterwards, so the server answers exactly one
        // connection.
        try (ServerSocket s = server; Socket socket = s.accept()) {
            InputStream in = socket.getInputStream();
            int matched = 0;
            // Reads the request byte by byte until the blank line that ends its headers.
            while (matched < 4) {
                int b = in.read();
                // The client closed before finishing its request, so nothing is sent.
                if (b < 0) {
                    return;
                }
                // matched counts the characters of CR LF CR LF seen in a row: even positions
                // expect CR and odd ones LF, and a miss restarts at 1 if the byte is CR, otherwise
                // at 0. Example: CR, LF, CR, CR gives 1, 2, 3, then 1.
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            OutputStream out = socket.getOutputStream();
            // The header announces the full length, so the client keeps waiting for the rest after
            // the first half.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + file.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(file, 0, file.length / 2);
            out.flush();
            // The wait lasts at most 10 s, and the rest is written even if the latch was never
            // counted down.
            release.await(10, TimeUnit.SECONDS);
            out.write(file, file.length / 2, file.length - file.length / 2);
            out.flush();
        } catch (Exception e) {
            // the app went away
        }
    }

    private static void writeNoiseJpeg(File file) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        // Seed 1 gives the same picture in every run.
        Random random = new Random(1);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // nextInt(0x1000000) picks any 24-bit RGB colour for each pixel.
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    private static void idle() {
        // Runs everything due on the main looper without moving the virtual clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the camera answers on its own threads. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall time, because the camera and the downloads work on real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // The looper is idled before each check, so results posted to it are seen in the same
            // round.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short real sleep between polls gives the other threads time without busy
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private abstract static class ProgressListener implements DownloadListener {
        /**
         * Empty handlers, so each test overrides only the events it records.
         */
        @Override public void onCompleted(int requestId, Uri result) { }
        @Override public void onCanceled(int requestId) { }
        @Override public void onError(int requestId, int error) { }
        @Override public void onProgress(int requestId, int progress) { }
    }
}
