/*
 * The MP4 readers that the inspect and preview jobs (19, 20) rest on, on broken copies of a recording made through
 * the monitor_recordings channel (MonitorRecordingsJobsTest.record): RecordingReader opens each as
 * InspectOutput does and TrackCatalogue reads its tracks; each answers the error its reader computes.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mp4.recording.InspectOutput;
import app.mp4.recording.PreviewCallback;
import app.mp4.recording.PreviewDataSource;
import app.mp4.recording.RecordingReader;
import app.mp4.recording.TrackCatalogue;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingReaderRulesTest {
    private final AppHost host = new AppHost();
    private File file;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        host.start();
        file = new File(host.app().getFilesDir(), "NoNetChatRecordings/" + MonitorRecordingsJobsTest.ACCOUNT + "/"
                + MonitorRecordingsJobsTest.FILE_ID + "/bob.m4a");
        MonitorRecordingsJobsTest.record(host, file);
    }

    @After
    public void tearDown() throws Exception {
        MonitorRecordingsJobsTest.release(host);
    }

    private String readError(byte[] bytes) throws Exception {
        File copy = new File(file.getParentFile(), "copy-" + bytes.length + ".m4a");
        Files.write(copy.toPath(), bytes);
        RecordingOwnedFile owned = new RecordingOwnedFile(host.app(), MonitorRecordingsJobsTest.ACCOUNT,
                MonitorRecordingsJobsTest.FILE_ID, copy.getPath(), false, 1_000_000L, 0, true, 0L);
        owned.verify(copy.getPath());
        PreviewCallback guard = new PreviewCallback(2, new InspectOutput(copy.getPath(), 1L, false, new byte[32]));
        RecordingReader reader = new RecordingReader(new PreviewDataSource(owned, bytes.length, guard), 1);
        try {
            reader.open();
            TrackCatalogue.read(bytes.length, false, reader, guard);
            return "read";
        } catch (Exception error) {
            return error.getMessage();
        } finally {
            reader.close();
        }
    }

    @Test
    public void readersRefuseTruncatedOrMalformedRecordings() throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Shorter than the ftyp box and the next box's header.
        assertEquals("Closed recording prefix unavailable", readError(Arrays.copyOf(bytes, 20)));
        // Cut inside the fragment's mdat: the fragment reader finds its samples past the end.
        assertEquals("Closed fragment metadata unavailable", readError(Arrays.copyOf(bytes, bytes.length - 1)));
        // A moov box whose size takes in the fragment after it: the sample table reader refuses it.
        byte[] oversized = bytes.clone();
        oversized[30] = 0x7f;
        assertEquals("Closed recording duration unavailable", readError(oversized));
        // No moov after the ftyp: not the recording's own layout, so Media3's extractor reads it and finds it malformed.
        byte[] foreign = bytes.clone();
        foreign[35] = 'x';
        assertTrue(readError(foreign).startsWith("Reached end of input before preparation completed"));
    }
}
