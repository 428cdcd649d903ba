/*
 * Starts the program (MainActivity from the manifest) and downloads a translation model through
 * the com.nonetchat/translation_download channel as Dart does: download {id, name, length} runs
 * FileDownload and ModelDownloadStep on their own thread against an HTTPS server on 127.0.0.1
 * (nonetchat.modelHost; its certificate is made at test time and trusted by the test), and the
 * file's path comes back; cancel then deletes it. Then the response checks, cancelling a running
 * download, and the argument checks. NetworkLookupShadow: Robolectric's Network cannot look up a host.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.discovery.NetworkLookupShadow;

import io.flutter.embedding.engine.dart.DartExecutor.DartReply;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkLookupShadow.class)
public class TranslationDownloadChannelTest {
    private static final String CHANNEL = "com.nonetchat/translation_download";
    private static final String MODEL = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef.nctlang";
    private static final byte[] BODY = new byte[100_000];
    private final AppHost host = new AppHost();
    private LocalHttpsServer server;

    @Before
    public void setUp() throws Exception {
        new Random(16).nextBytes(BODY);
        // The networks that an earlier test's reset made carry the plain ShadowNetwork: new ones take this class's shadow.
        ShadowConnectivityManager.reset();
        server = new LocalHttpsServer("/languages/" + MODEL, BODY);
        System.setProperty("nonetchat.modelHost", server.authority());
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
        server.stop();
        System.clearProperty("nonetchat.modelHost");
    }

    private static Map<String, Object> download(Object id, String name, Object length) {
        return AppHost.map("id", id, "name", name, "length", length);
    }

    private MethodReply call(String method, Object args) {
        return host.call(CHANNEL, method, args);
    }

    private DartReply deliver(String method, Object args) {
        return host.dart().deliverFromDart(CHANNEL, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)));
    }

    /** The files left in the download folder. */
    private int partFiles() {
        String[] names = new File(host.app().getCacheDir(), "translation-models").list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void modelIsDownloadedCheckedAndItsFileDeletedOnRequest() throws Exception {
        MethodReply reply = call("download", download(7, MODEL, BODY.length));
        assertTrue(reply.toString(), reply.result instanceof String);
        File file = new File((String) reply.result);
        assertEquals(new File(host.app().getCacheDir(), "translation-models"), file.getParentFile());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // The file is Dart's until it asks for cleanup: one download at a time till then.
        assertEquals("error BUSY null", call("download", download(8, MODEL, BODY.length)).toString());
        assertEquals("success null", call("cancel", null).toString());
        assertTrue(!file.exists());
        assertEquals(0, partFiles());
    }

    @Test
    public void responsesThatFailTheChecksAnswerUnavailableAndLeaveNoFile() {
        server.status = 404;
        assertEquals("error UNAVAILABLE null", call("download", download(1, MODEL, BODY.length)).toString());
        server.status = 302;  // redirects are not followed
        assertEquals("error UNAVAILABLE null", call("download", download(2, MODEL, BODY.length)).toString());
        server.status = 200;
        assertEquals("error UNAVAILABLE null", call("download", download(3, MODEL, BODY.length - 1)).toString());
        server.encoding = "gzip";
        assertEquals("error UNAVAILABLE null", call("download", download(4, MODEL, BODY.length)).toString());
        server.encoding = null;
        server.advertised = 0;  // no advertised length: the streamed body is counted
        assertEquals("error UNAVAILABLE null", call("download", download(5, MODEL, BODY.length - 1)).toString());
        assertEquals("error UNAVAILABLE null", call("download", download(6, MODEL, BODY.length + 1)).toString());
        assertEquals(0, partFiles());
        server.stop();
        assertEquals("error UNAVAILABLE null", call("download", download(7, MODEL, BODY.length)).toString());
        assertEquals(0, partFiles());
    }

    @Test
    public void cancelEndsTheRunningDownloadAsClosed() {
        server.hold = true;
        DartReply running = deliver("download", download(7, MODEL, BODY.length));
        assertEquals("error BUSY null", call("download", download(8, MODEL, BODY.length)).toString());
        // cancel is answered once the running step has seen it and its file is deleted.
        DartReply cancel = deliver("cancel", null);
        server.held.countDown();
        assertTrue(running.await(10_000L, AppHost::pump) && cancel.await(10_000L, AppHost::pump));
        try {
            StandardMethodCodec.INSTANCE.decodeEnvelope(running.bytes());
            fail("download succeeded after cancel");
        } catch (FlutterException closed) {
            assertEquals("CLOSED", closed.code);
        }
        assertNull(StandardMethodCodec.INSTANCE.decodeEnvelope(cancel.bytes()));
        assertEquals(0, partFiles());
    }

    @Test
    public void downloadArgumentsAreChecked() {
        assertEquals("error INVALID null", call("download", download(7, "model.nctlang", 1024)).toString());
        assertEquals("error INVALID null", call("download", download(7, MODEL, 0)).toString());
        assertEquals("error INVALID null", call("download", download(null, MODEL, 1024)).toString());
        assertEquals(0, partFiles());
    }
}
