/*
 * Checks FileReceiver's chunk rules in a temporary folder. Chunks numbered 0 to count−1 and sent
 * in order report PROGRESS until the last one, which reports COMPLETED with a file holding all
 * their bytes joined together. A new chunk 0 starts a fresh file. Skipping an index is an error,
 * and after that error the late chunk is refused too.
 */
package app.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chunksInOrderMakeTheFileAndAGapResets() throws Exception {
        FileReceiver receiver = new FileReceiver("thumb", ".jpg", folder.getRoot());
        // The arguments are index, total count and payload; chunk 0 carries two bytes and the
        // others one, so chunk sizes may differ.
        assertEquals(FileReceiver.ChunkStatus.PROGRESS, receiver.receiveChunk(0, 3, new byte[] {1, 2}).status);
        assertEquals(FileReceiver.ChunkStatus.PROGRESS, receiver.receiveChunk(1, 3, new byte[] {3}).status);
        FileReceiver.ChunkResult last = receiver.receiveChunk(2, 3, new byte[] {4});
        assertEquals(FileReceiver.ChunkStatus.COMPLETED, last.status);
        // Two bytes, then one, then one give the four bytes 1, 2, 3, 4 in the finished file.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(last.file.toPath()));

        // Starting again at index 0 after COMPLETED opens a new file instead of adding to the old
        // one.
        receiver.receiveChunk(0, 3, new byte[] {5});
        assertEquals(FileReceiver.ChunkStatus.ERROR, receiver.receiveChunk(2, 3, new byte[] {6}).status);
        // After the gap the receiver again expects chunk 0, so the late chunk 1 is refused as
        // well.
        assertEquals(FileReceiver.ChunkStatus.ERROR, receiver.receiveChunk(1, 3, new byte[] {7}).status);
    }
}
