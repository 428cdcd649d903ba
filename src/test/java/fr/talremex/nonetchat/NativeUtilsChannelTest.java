/*
 * Runs the native_utils channel from the program's start (ChannelHandler mode 2 on RadioPlugin): the app's own APK
 * read in chunks (job 8), attachment digest, export, content-URI read and storage queries (job 9), the contact card
 * insert (job 10), the deferred prekey write check (job 11) and the high-contrast setting with its contrast
 * EventChannel (job 12).
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.discovery.DeviceStorageShadow;
import app.discovery.RealStatShadow;

import io.flutter.embedding.engine.dart.DartExecutor.DartReply;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs under Robolectric with two extra shadows; DeviceStorageShadow supplies the device's storage
 * figures that the storage test's expected numbers are computed from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceStorageShadow.class, RealStatShadow.class})
public class NativeUtilsChannelTest {
    // The method channel every call in this class goes to.
    private static final String UTILS = "com.nonetchat/native_utils";
    // The attachment's content: the 15 bytes of "attachment body" in UTF-8, written to disk,
    // exported, read back and compared whole.
    private static final byte[] BYTES = "attachment body".getBytes(StandardCharsets.UTF_8);

    // One host per test; setUp resets the shared state and then starts the app afresh.
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Reset before start, so a run that failed before its tearDown does not leave its state to
        // this test.
        AppHost.reset();
        host.start();
    }

    /** Leaves no engine or WorkManager behind for the next class's start. */
    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private MethodReply call(String method, String json) throws Exception {
        // A null json sends the call with no arguments at all, which is how the refusals at 93 and
        // 127 are produced.
        return host.call(UTILS, method, json == null ? null : AppHost.json(json));
    }

    /** A call whose reply waits for an activity result: delivered without waiting. */
    private DartReply deliver(String method, Object arguments) {
        // Encodes the call with the standard codec and hands back the pending reply at once. The
        // test then completes the activity result, awaits the reply while pumping, and decodes the
        // envelope itself.
        return host.dart().deliverFromDart(UTILS, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)));
    }

    @Test
    public void appPackageIsOpenedOneAtATimeAndReadInChunks() throws Exception {
        // Dart's eligibility is recorded before any appPackage call, as the contact-card test also
        // does.
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": true}");
        // The installed APK (AppHost installs the build's resource APK, signed by one certificate).
        byte[] apk = Files.readAllBytes(new File(host.app().getApplicationInfo().sourceDir).toPath());
        Map<?, ?> opened = (Map<?, ?>) call("appPackageOpen", "{\"token\": \"AAAAAAAAAAAAAAAAAAAAAAAA\"}").result;
        // The four fields are compared as one list, so a mismatch shows all of them together.
        assertEquals(Arrays.asList("1.0.0", 1L, (long) apk.length, AppHost.sha256(apk)),
                Arrays.asList(opened.get("versionName"), ((Number) opened.get("versionCode")).longValue(),
                        ((Number) opened.get("length")).longValue(), opened.get("sha256")));
        // Offset 16 and length 32 must return exactly bytes 16 through 47, the range
        // copyOfRange(apk, 16, 48) takes.
        assertArrayEquals(Arrays.copyOfRange(apk, 16, 48),
                (byte[]) call("appPackageRead", "{\"token\": \"AAAAAAAAAAAAAAAAAAAAAAAA\", \"offset\": 16, \"length\": 32}").result);
        // A chunk is 16384 bytes at most, and a second open waits for the close.
        assertEquals("UNAVAILABLE", call("appPackageRead", "{\"token\": \"AAAAAAAAAAAAAAAAAAAAAAAA\", \"offset\": 0, \"length\": 16385}").errorCode);
        // Token A still holds the package here, so an open under token B is refused.
        assertEquals("UNAVAILABLE", call("appPackageOpen", "{\"token\": \"BBBBBBBBBBBBBBBBBBBBBBBB\"}").errorCode);
        // Closing under A frees the package for the open at 95.
        assertEquals(MethodReply.Kind.SUCCESS, call("appPackageClose", "{\"token\": \"AAAAAAAAAAAAAAAAAAAAAAAA\"}").kind);
        // Without its token or with a bad one, the open is refused.
        assertEquals("Installed application unavailable", call("appPackageOpen", null).errorMessage);
        // A token of the wrong form is refused with the same UNAVAILABLE code. Neither refusal
        // holds the package, since the B open that follows succeeds.
        assertEquals("UNAVAILABLE", call("appPackageOpen", "{\"token\": \"short\"}").errorCode);
        assertEquals(MethodReply.Kind.SUCCESS, call("appPackageOpen", "{\"token\": \"BBBBBBBBBBBBBBBBBBBBBBBB\"}").kind);
    }

    @Test
    public void attachmentIsDigestedExportedAndReadBack() throws Exception {
        // Attachments live in the flutter directory's NoNetChatFiles.
        File file = new File(host.app().getDir("flutter", Context.MODE_PRIVATE), "NoNetChatFiles/photo.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), BYTES);
        // The caller passes the size it expects along with the path. The digest is taken over the
        // file and returned with the size it read.
        Map<?, ?> digest = (Map<?, ?>) call("attachmentDigest", "{\"path\": \"" + file + "\", \"size\": " + BYTES.length + "}").result;
        assertEquals("baebb75e3b75608ff9c4483c5c93ae00b989a63378a9d0831fecc26f8c75f90e", digest.get("hash"));
        assertEquals(BYTES.length, ((Number) digest.get("size")).intValue());
        // The file has 15 bytes, so an expected size of 3 gives SIZE_CHANGED rather than a digest.
        assertEquals("SIZE_CHANGED", call("attachmentDigest", "{\"path\": \"" + file + "\", \"size\": 3}").errorCode);

        // The picker's document: a stream that Robolectric's resolver hands out.
        Uri document = Uri.parse("content://documents/exported");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The export's write to the document URI goes into this buffer, which is checked at 122.
        shadowOf(host.app().getContentResolver()).registerOutputStream(document, written);
        // The activity is taken before the call, so the picker it starts is recorded on this
        // shadow.
        Activity activity = host.activity().get();
        // The export waits for the document picker: its reply comes with the activity result.
        DartReply exported = deliver("exportAttachment", Map.of("path", file.getPath(), "name", "dir\\photo.jpg"));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(45823, picker.requestCode);
        assertEquals("photo.jpg", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        // Returning RESULT_OK with the document URI as data is what lets the pending export go on
        // and write the file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        // Waits up to 10 seconds, pumping the main looper, for the reply that the activity result
        // releases.
        assertTrue(exported.await(10_000L, AppHost::pump));
        assertEquals(Boolean.TRUE, StandardMethodCodec.INSTANCE.decodeEnvelope(exported.bytes()));
        assertArrayEquals(BYTES, written.toByteArray());

        Uri shared = Uri.parse("content://documents/shared");
        shadowOf(host.app().getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(BYTES));
        // The input stream registered at 125 is what the resolver opens for this URI, so the reply
        // is the same 15 bytes.
        assertArrayEquals(BYTES, (byte[]) call("getBytesFromContentUri", "{\"uri\": \"" + shared + "\"}").result);
        assertEquals("INVALID_ARGUMENT", call("getBytesFromContentUri", null).errorCode);
    }

    @Test
    public void storageQueriesKeepOnePercentInReserve() throws Exception {
        // The device (DeviceStorageShadow): 64 GB, 16 GB of it allocatable; 1 % of the total, 640 MB, stays free.
        assertEquals(15_360_000_000L, ((Number) call("storageFreeBytes", null).result).longValue());
        // 1 KB fits within the allocatable space, so the request is granted.
        assertEquals(Boolean.TRUE, call("storageAllocateBytes", "{\"bytes\": 1024}").result);
        // More than 4 GB at once is refused, and a negative size is no request.
        assertEquals("Storage unavailable", call("storageAllocateBytes", "{\"bytes\": 4000000001}").errorMessage);
        // A negative size is an argument error, kept apart from a storage failure.
        assertEquals("INVALID_ARGUMENT", call("storageAllocateBytes", "{\"bytes\": -1}").errorCode);
    }

    @Test
    public void contactCardOpensTheContactsInsertAndAnswersItsResult() throws Exception {
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": true}");
        // The activity is given window focus before the card is presented.
        host.activity().windowFocusChanged(true);
        Activity activity = host.activity().get();
        // displayName is empty, so the name row carries the given and family names joined as "Ana
        // Lee", not the fallback name.
        DartReply pending = deliver("presentContactCard", AppHost.json("{\"displayName\": \"\", \"givenName\": \"Ana\","
                + " \"familyName\": \"Lee\", \"fallbackName\": \"Friend\", \"phones\": [\"+33123456\"],"
                + " \"emails\": [\"ana@example.org\"], \"organization\": \"\", \"note\": \"met offline\"}"));
        ShadowActivity.IntentForResult insert = shadowOf(activity).getNextStartedActivityForResult();
        // The action and the request code are joined into one string, so one assertion checks
        // both.
        assertEquals(Intent.ACTION_INSERT + " 45824", insert.intent.getAction() + " " + insert.requestCode);
        // The rows come in order: name first, then phone, then email. The note is read from the
        // last row, so the test does not depend on how many rows come between.
        List<ContentValues> rows = insert.intent.getParcelableArrayListExtra("data", ContentValues.class);
        assertEquals("vnd.android.cursor.item/name", rows.get(0).getAsString("mimetype"));
        assertEquals("Ana Lee", rows.get(0).getAsString("data1"));
        assertEquals("+33123456", rows.get(1).getAsString("data1"));
        assertEquals("ana@example.org", rows.get(2).getAsString("data1"));
        assertEquals("met offline", rows.get(rows.size() - 1).getAsString("data1"));
        // A RESULT_OK with no data intent is enough for the card's reply to be TRUE.
        shadowOf(activity).receiveResult(insert.intent, Activity.RESULT_OK, null);
        assertTrue(pending.await(10_000L, AppHost::pump));
        assertEquals(Boolean.TRUE, StandardMethodCodec.INSTANCE.decodeEnvelope(pending.bytes()));
    }

    @Test
    public void deferredPrekeyWriteIsConfirmedOnlyWhileUnlocked() throws Exception {
        // While the device is unlocked, the confirmation succeeds.
        assertEquals(MethodReply.Kind.SUCCESS, call("confirmDeferredPrekeyWrite", null).kind);
        shadowOf((KeyguardManager) host.app().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceLocked(true);
        // Once the keyguard reports the device locked, the same call fails with this message.
        assertEquals("Secure storage unavailable", call("confirmDeferredPrekeyWrite", null).errorMessage);
    }

    @Test
    public void highContrastIsReadAndStreamed() throws Exception {
        // The setting is not set yet, so it reads FALSE.
        assertEquals(Boolean.FALSE, call("systemHighContrast", null).result);
        // Listening on the contrast EventChannel sends the current value first, which is the FALSE
        // checked at 177.
        host.dart().listenFromDart("com.nonetchat/contrast", null, 10_000L, AppHost::pump);
        Settings.Secure.putInt(host.app().getContentResolver(), "high_text_contrast_enabled", 1);
        // The change is announced on the setting's own URI, which is what moves the stream.
        host.app().getContentResolver().notifyChange(Settings.Secure.getUriFor("high_text_contrast_enabled"), null);
        // Gives the observer time to run before the setting and the events are read.
        AppHost.waitFor(50);
        assertEquals(Boolean.TRUE, call("systemHighContrast", null).result);
        List<MethodReply> events = host.dart().eventsFrom("com.nonetchat/contrast");
        assertEquals(Boolean.FALSE, events.get(0).result);
        // Only the first and the last events are checked, so extra events in between do not fail
        // the test.
        assertEquals(Boolean.TRUE, events.get(events.size() - 1).result);
    }
}
