/*
 * Starts the program (MainActivity from the manifest) and downloads a translation model through
 * the com.nonetchat/translation_download channel as Dart does: download {id, name, length} runs
 * FileDownload and ModelDownloadStep on their own thread, cancel stops it; then the argument and
 * one-at-a-time checks. Robolectric's android.net.Network cannot open a connection (its
 * getAllByName calls libcore's InetAddress.getAllByNameOnNet, which the JVM lacks), so every
 * transfer ends on the job's failure path, which the tests assert; the model host points at
 * 127.0.0.1 all the same.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;



import io.flutter.embedding.engine.dart.DartExecutor.DartReply;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslationDownloadChannelTest {
    private static final String CHANNEL = "com.nonetchat/translation_download";
    private static final String MODEL = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef.nctlang";
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        System.setProperty("nonetchat.modelHost", "127.0.0.1:9");
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
        System.clearProperty("nonetchat.modelHost");
    }

    private static Map<String, Object> download(Object id, String name, Object length) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("name", name);
        args.put("length", length);
        return args;
    }

    private MethodReply call(String method, Object args) {
        return host.dart().callFromDart(CHANNEL, method, args, 10_000L, AppHost::pump);
    }

    /** The temporary files left in the download folder. */
    private int partFiles() {
        String[] names = new File(host.app().getCacheDir(), "translation-models").list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void failedDownloadAnswersUnavailableAndDeletesItsFile() {
        assertEquals("error UNAVAILABLE null", call("download", download(7, MODEL, 1024)).toString());
        assertTrue(new File(host.app().getCacheDir(), "translation-models").isDirectory());
        assertEquals(0, partFiles());
        // The failed download no longer holds the plugin: a new one is not refused as BUSY.
        assertEquals("error UNAVAILABLE null", call("download", download(8, MODEL, 1024)).toString());
    }

    @Test
    public void cancelEndsTheRunningDownloadAsClosed() {
        DartReply running = host.dart().deliverFromDart(CHANNEL,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("download", download(7, MODEL, 1024))));
        assertEquals("error BUSY null", call("download", download(8, MODEL, 1024)).toString());
        assertEquals("success null", call("cancel", null).toString());
        assertTrue(running.await(10_000L, AppHost::pump));
        try {
            StandardMethodCodec.INSTANCE.decodeEnvelope(running.bytes());
            fail("download succeeded after cancel");
        } catch (FlutterException closed) {
            assertEquals("CLOSED", closed.code);
        }
        assertEquals(0, partFiles());
        assertEquals("success null", call("cancel", null).toString());
    }

    @Test
    public void downloadArgumentsAreChecked() {
        assertEquals("error INVALID null", call("download", download(7, "model.nctlang", 1024)).toString());
        assertEquals("error INVALID null", call("download", download(7, MODEL, 0)).toString());
        assertEquals("error INVALID null", call("download", download(null, MODEL, 1024)).toString());
        assertEquals(0, partFiles());
    }
}
