package de.melledor.cop.zx1companion.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.filetransfer.UploadApiClient;
import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class FileProgressReporterTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;

    @After
    public void stop() {
        camera.stop();
    }

    private void awaitUpdates(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (camera.uploadUpdates().size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + camera.uploadUpdates());
            }
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }

    @Test
    public void progressReachesTheCameraAtMostEveryThreeSecondsAndInStepsAboveFivePercent() throws Exception {
        File folder = tmp.newFolder("camera");
        Files.write(new File(folder, "a.jpg").toPath(), new byte[1000]);
        camera = new CameraStandIn(folder);
        camera.queueFiles("a.jpg");
        // Nothing answers at this pairing address: only the camera's upload API is used here.
        camera.start("http://127.0.0.1:9/", "camera");
        UploadApiClient api = new UploadApiClient();
        api.setBaseUrl(camera.httpBaseUrl());
        FileProgressReporter reporter = new FileProgressReporter(api, 1);

        reporter.reportProgress(10);
        awaitUpdates(1);
        reporter.reportProgress(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        reporter.reportProgress(15);
        reporter.reportProgress(16);
        awaitUpdates(2);

        assertEquals(List.of("a.jpg uploadOngoing 10 false", "a.jpg uploadOngoing 16 false"), camera.uploadUpdates());
    }
}
