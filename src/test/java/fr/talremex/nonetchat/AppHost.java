/*
 * The program's start under Robolectric, the Android host: builds the manifest's launcher activity (create, start,
 * resume), so that the real start chain runs, then plays a script of steps through the stand-in engine's Dart side,
 * the manifest's receivers and services and WorkManager, printing each reply, event, call to Dart, notification
 * posted and Intent sent. Not named *Test: run it with -Dtest=AppHost -Dscript=<file>.
 *
 * Steps, one a line (arguments as JSON; '#' starts a comment):
 *   call <channel> <method> [json]      listen <channel> [json]        send <channel> [json list]
 *   broadcast <action> [data URI] [json extras]                        service <class> [action] [json extras]
 *   work <worker class>                 wait <ms>                      grant <permission>...
 *   press <json title> [json text]      answer <result code> [json]    bluetooth on|off
 *   fix <latitude> <longitude>          file <path in the data directory> <json text or bytes>
 *   ble peripheral|notify|bond|central|mtu|write ...                  remote BLE devices (BleDevices)
 *   close                               open                           sticky <action> [json extras]
 *   channel <id> <importance> [vibration on|off]                       setting secure|global|system <name> <value>
 *   lock on|off
 *   aware discovered|message <peer> <json bytes>   aware datapath|listen|connect|read|close   aware write <json bytes>
 *   wifi network <peer address>         wifi connect <json proxy>      wifi send|receive <json bytes>    wifi lost
 *   uwb on                              uwb reading <metres> [azimuth elevation]
 * JSON notations: {"$bytes": [..]} is a byte[], {"$longs": [..]} a long[], {"$type": n, "fields": [..]} a Pigeon
 * class value and {"$type": n, "fields": <ordinal>} a Pigeon enum value (in send), "$reply" the previous step's
 * reply and "$reply.key" a field of it ("$reply.0.key" of a list's item), a string that starts with "$data" starts
 * with the app's data directory, "$sha256:<path>" is a file's SHA-256 (hex) and "$ms:<microseconds>" whole
 * milliseconds, rounded up.
 *
 * The steps of the user and the system (close, open, sticky, channel, setting, lock) are SystemSteps', which also
 * destroys the services that stop, prints the work that WorkManager runs, and hands a broadcast with data to the
 * manifest's receivers whose filter takes it. Dart is played on the engine that the program runs at the time.
 *
 * The runner installs the test shadows that stand in for what Robolectric lacks: the true file modes that the
 * revocation store checks, 16-bit PCM writes, the network's host lookup, the local-only hotspot's answer, the Wi-Fi
 * Aware sessions and callbacks, the network requests that a network answers, Play services, a device's storage
 * figures, and the remote BLE devices' bonding and notifications; PeerDevices plays the Aware peer, the peer's Wi-Fi
 * network and the UWB radio.
 */
package fr.talremex.nonetchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Surface;

import androidx.startup.AppInitializer;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.discovery.AwareDiscoveryShadow;
import app.discovery.DeviceStorageShadow;
import app.discovery.EngineManager;
import app.discovery.FindingPlugin;
import app.discovery.LocalHotspotShadow;
import app.discovery.LocalMediaPlugin;
import app.discovery.NetworkLookupShadow;
import app.discovery.NetworkRequestShadow;
import app.discovery.PcmTrackShadow;
import app.discovery.PeerDevices;
import app.discovery.PlayServicesShadow;
import app.discovery.RealStatShadow;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.DartReply;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealStatShadow.class, PcmTrackShadow.class, NetworkLookupShadow.class, LocalHotspotShadow.class,
        AwareDiscoveryShadow.class, DeviceStorageShadow.class, NetworkRequestShadow.class, PlayServicesShadow.class,
        BleDevices.DeviceShadow.class, BleDevices.GattServerShadow.class}, instrumentedPackages = "com.google.android.gms.common")
public class AppHost {
    private static final long TIMEOUT_MS = 10_000L;

    private Application app;
    private ActivityController<? extends Activity> activity;
    private DartExecutor dart;
    private int sentSeen;
    private final Set<String> streams = new HashSet<>();
    private final Map<String, String> notificationsSeen = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private ShadowActivity.PermissionsRequest answered;
    private final BleDevices ble = new BleDevices();
    private PeerDevices peers;
    private final SystemSteps system = new SystemSteps(this);
    /** Calls and messages whose reply waits for a system screen or a permission dialog, by method or channel. */
    private final Map<DartReply, String> waiting = new LinkedHashMap<>();
    /** The previous step's reply, for "$reply". */
    private static Object reply;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        // The system fires the alarms that fall due as the clock moves, and counts its boots (Robolectric's count is
        // unset, with which an arrival deadline never counts down).
        ShadowAlarmManager.setAutoSchedule(true);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.BOOT_COUNT, 1);
        List<String> lines = script == null ? new ArrayList<>() : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        start();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                step(line);
            } catch (Exception | AssertionError e) {
                System.out.println("  failed: " + e);
            }
            report();
        }
        if (!activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        report();
    }

    /** Starts the program as Android does: the launcher activity that the manifest names. */
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric leaves the process name unset, and WorkManager schedules only in the main process.
        app.getApplicationInfo().processName = app.getPackageName();
        DeviceStorageShadow.register(app);
        registerAacCodecs();
        install();
        startProviders();
        peers = new PeerDevices(app);
        launch();
        dart = engine(activity.get()).getDartExecutor();
        report();
    }

    /** Starts the launcher activity that the manifest names, as the launcher does. */
    void launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(launcher, launch).setup();
        // The window manager gives a resumed activity's window focus; Robolectric does not.
        activity.get().getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        System.out.println("started " + launcher.getName());
    }

    /**
     * The device's AAC codecs, as its codec list has them (the host has none): Robolectric's codecs pass the samples
     * through, and the encoder's output format carries the AudioSpecificConfig (AAC LC, 48 kHz, mono) as a real one's does.
     */
    public static void registerAacCodecs() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0x11, (byte) 0x88}));
                    }
                }));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48_000, 1)).build())
                .build());
    }

    /**
     * The app as the device installed it: one APK (the build's resource APK) at its sourceDir and one signer, as the
     * package manager reports them (Robolectric's package has neither).
     */
    private void install() {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.applicationInfo.sourceDir = app.getApplicationInfo().sourceDir = Paths.get("target", "resources.ap_").toAbsolutePath().toString();
        installed.signingInfo = new SigningInfo();
        shadowOf(installed.signingInfo).setSignatures(new Signature[] {new Signature("30820122300d06092a864886f70d01010105")});
    }

    /**
     * Creates the providers that the manifest declares, as the system does when the app's process starts (Robolectric
     * does not): androidx.startup's InitializationProvider starts WorkManager.
     */
    private void startProviders() throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** The engine that the activity hosts (the one its provideFlutterEngine gave). */
    public static FlutterEngine engine(Activity host) throws ReflectiveOperationException {
        Field field = FlutterFragmentActivity.class.getDeclaredField("flutterEngine");
        field.setAccessible(true);
        return (FlutterEngine) field.get(host);
    }

    public DartExecutor dart() {
        return dart;
    }

    /** Calls the method from Dart and awaits its reply while the main looper runs (10 s at most). */
    public MethodReply call(String channel, String method, Object args) {
        return dart.callFromDart(channel, method, args, TIMEOUT_MS, AppHost::pump);
    }

    /** A Dart map of the alternating keys and values. */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The controller of the started launcher activity, to pause, resume or destroy it. */
    public ActivityController<? extends Activity> activity() {
        return activity;
    }

    /**
     * The process outlives each test under Robolectric: ends the retained engine and puts the statics that the start
     * chain sets, and WorkManager and androidx.startup, back to a cold start, so that the next start() begins afresh.
     */
    public static void reset() throws ReflectiveOperationException {
        if (EngineManager.engine != null) {
            EngineManager.engine.destroy();
        }
        EngineManager.engine = null;
        EngineManager.channel = null;
        EngineManager.receiver = null;
        EngineManager.wakePending = EngineManager.sleepPending = EngineManager.uiShown = false;
        EngineManager.paused = EngineManager.resumed = false;
        EngineManager.engineState.acquired = EngineManager.engineState.released = false;
        EngineManager.engineState.owner = null;
        FindingPlugin.activeInstance = null;
        LocalMediaPlugin.instance = null;
        DiscoveryService.Companion.setInstance(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
    }

    public Application app() {
        return app;
    }

    public void step(String line) throws Exception {
        String[] head = line.split("\\s+", 2);
        String rest = head.length > 1 ? head[1].trim() : "";
        switch (head[0]) {
            case "call": {
                String[] parts = rest.split("\\s+", 3);
                Object args = parts.length > 2 ? json(parts[2]) : null;
                await(dart.deliverFromDart(parts[0], StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(parts[1], args))), parts[1]);
                break;
            }
            case "listen": {
                String[] parts = rest.split("\\s+", 2);
                streams.add(parts[0]);
                System.out.println("  " + dart.listenFromDart(parts[0], parts.length > 1 ? json(parts[1]) : null, TIMEOUT_MS, this::play));
                break;
            }
            case "send": {
                String[] parts = rest.split("\\s+", 2);
                Object message = parts.length > 1 ? json(parts[1]) : new ArrayList<>();
                await(dart.deliverFromDart(parts[0], PigeonCodec.INSTANCE.encodeMessage(message)), parts[0]);
                break;
            }
            case "broadcast": {
                String[] parts = rest.split("\\s+", 3);
                Intent intent = new Intent(parts[0]);
                int extras = 1;
                if (parts.length > 1 && !parts[1].startsWith("{")) {
                    intent.setData(Uri.parse(parts[1]));
                    extras = 2;
                }
                if (parts.length > extras) {
                    intent.putExtras(extras(rest.split("\\s+", extras + 1)[extras]));
                }
                broadcast(intent);
                break;
            }
            case "service": {
                String[] parts = rest.split("\\s+", 3);
                Intent intent = new Intent();
                if (parts.length > 1) {
                    intent.setAction(parts[1]);
                }
                if (parts.length > 2) {
                    intent.putExtras(extras(parts[2]));
                }
                service(Class.forName(parts[0]).asSubclass(Service.class), intent);
                break;
            }
            case "work":
                // report prints its end state.
                work(Class.forName(rest).asSubclass(ListenableWorker.class));
                break;
            case "wait":
                elapse(Long.parseLong(rest));
                break;
            case "grant":
                shadowOf(app).grantPermissions(rest.split("\\s+"));
                break;
            case "press": {
                JSONTokener values = new JSONTokener(rest);
                String title = (String) values.nextValue();
                press(title, values.more() ? (String) values.nextValue() : null);
                break;
            }
            case "answer": {
                String[] parts = rest.split("\\s+", 2);
                answer(Integer.parseInt(parts[0]), parts.length > 1 ? json(parts[1]) : null);
                break;
            }
            case "bluetooth":
                bluetooth(rest.equals("on"));
                break;
            case "fix": {
                String[] parts = rest.split("\\s+");
                fix(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                break;
            }
            case "ble":
                ble.step(rest);
                break;
            case "file": {
                String[] parts = rest.split("\\s+", 2);
                File file = new File(app.getDataDir(), parts[0]);
                file.getParentFile().mkdirs();
                Object content = json(parts[1]);
                Files.write(file.toPath(), content instanceof byte[] ? (byte[]) content : content.toString().getBytes(StandardCharsets.UTF_8));
                System.out.println("  wrote " + file + " (" + file.length() + " bytes)");
                break;
            }
            case "close":
            case "open":
            case "sticky":
            case "channel":
            case "setting":
            case "lock":
                system.step(head[0], rest);
                break;
            case "aware":
            case "wifi":
            case "uwb":
                peers.step(head[0], rest);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + head[0]);
        }
        play();
    }

    /**
     * Waits for the reply to a call or message from Dart and prints it; time passes while it runs. A reply that waits
     * for a system screen or a permission dialog prints once answered.
     */
    private void await(DartReply pending, String name) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!pending.await(10, this::play) && !opened() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (pending.isReplied()) {
            System.out.println("  " + decode(pending));
        } else {
            waiting.put(pending, name);
            System.out.println("  waits for " + (opened() ? "the screen or dialog it opened" : "its reply"));
        }
    }

    /** Sends the Intent as the system does: once to each receiver whose filter takes it, from the manifest or registered at run time. */
    public void broadcast(Intent intent) {
        if (intent.getData() != null) {
            system.toManifestReceivers(intent);
        }
        app.sendBroadcast(intent);
        play();
    }

    /**
     * Creates the service, unless it runs already, and hands it the Intent, as startService does. A service that
     * stopped itself is created anew.
     */
    public <T extends Service> T service(Class<T> type, Intent intent) {
        intent.setComponent(new ComponentName(app, type));
        @SuppressWarnings("unchecked")
        ServiceController<T> running = (ServiceController<T>) services.get(type.getName());
        if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
            running = Robolectric.buildService(type, intent).create();
            services.put(type.getName(), running);
        }
        T service = running.withIntent(intent).startCommand(0, ++startId).get();
        System.out.println("  started " + type.getName());
        return service;
    }

    /**
     * Runs the worker once through WorkManager and returns its final state; while it runs, the main looper's clock
     * moves a second each 20 ms, so that the worker's waits (a 45 s linger) end.
     */
    public WorkInfo.State work(Class<? extends ListenableWorker> type) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(type).build();
        WorkManager manager = WorkManager.getInstance(app);
        manager.enqueue(request).getResult().get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        WorkInfo info = manager.getWorkInfoById(request.getId()).get();
        while (info != null && !info.getState().isFinished() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(20);
            info = manager.getWorkInfoById(request.getId()).get();
        }
        return info == null ? null : info.getState();
    }

    /** Runs the main looper, then creates and starts each service that the app started since, as the system does. */
    private void play() {
        pump();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("  service started: " + started + " " + started.getExtras());
            try {
                service(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            pump();
        }
        system.endStopped(services);
        pump();
    }

    /** True while a system screen or a permission dialog that the app opened waits for its answer. */
    private boolean opened() {
        ShadowActivity screen = shadowOf(activity.get());
        return screen.peekNextStartedActivityForResult() != null
                || (screen.getLastRequestedPermission() != null && screen.getLastRequestedPermission() != answered);
    }

    /**
     * A method call's reply, printed as MethodReply prints it (bytes as numbers), or a Pigeon message's (send's
     * channels are Pigeon's); keeps a result for "$reply".
     */
    private static String decode(DartReply pending) {
        if (pending.channel.startsWith("dev.flutter.pigeon.")) {
            reply = PigeonCodec.INSTANCE.decodeMessage(pending.bytes());
            return shown(reply);
        }
        MethodReply decoded = MethodReply.decode(pending.bytes(), MethodReply.Kind.NOT_IMPLEMENTED);
        if (decoded.kind != MethodReply.Kind.SUCCESS) {
            return decoded.toString();
        }
        reply = decoded.result;
        return "success " + shown(reply);
    }

    /** A value as printed, its byte arrays (also in maps and lists) as numbers. */
    private static String shown(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> e.getKey() + "=" + shown(e.getValue())).collect(Collectors.joining(", ", "{", "}"));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(AppHost::shown).collect(Collectors.joining(", ", "[", "]"));
        }
        return value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value);
    }

    /** The SHA-256 of the bytes, as lowercase hex (64 digits). */
    public static String sha256(byte[] bytes) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
    }

    /** Presses a posted notification's button by its title; text answers the button's RemoteInput. */
    public void press(String title, String text) throws PendingIntent.CanceledException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification.Action[] actions = posted.getNotification().actions;
            for (int i = 0; actions != null && i < actions.length; i++) {
                if (title.equals(String.valueOf(actions[i].title))) {
                    Intent fillIn = new Intent();
                    if (text != null && actions[i].getRemoteInputs() != null) {
                        Bundle input = new Bundle();
                        for (RemoteInput remote : actions[i].getRemoteInputs()) {
                            input.putCharSequence(remote.getResultKey(), text);
                        }
                        RemoteInput.addResultsToIntent(actions[i].getRemoteInputs(), fillIn, input);
                    }
                    System.out.println("  pressed " + title + " of notification " + posted.getId());
                    actions[i].actionIntent.send(app, 0, fillIn);
                    return;
                }
            }
        }
        throw new IllegalStateException("no notification button " + title);
    }

    /**
     * Answers what the app opened last: a permission dialog (RESULT_OK grants what it asked for, anything else denies
     * it) or else the next system screen started for a result, with its result code and data ({"data": uri} and
     * extras).
     */
    public void answer(int code, Object data) throws Exception {
        Activity host = activity.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        if (asked != null && asked != answered) {
            answered = asked;
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, code == Activity.RESULT_OK ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (code == Activity.RESULT_OK) {
                shadowOf(app).grantPermissions(asked.requestedPermissions);
            }
            System.out.println("  answered permission request " + asked.requestCode + " " + Arrays.toString(asked.requestedPermissions));
            // The dialog's result, as the system returns it: the activity is then ready for its next request.
            shadowOf(host).getNextStartedActivityForResult();
            Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class,
                    Intent.class, String.class);
            dispatch.setAccessible(true);
            dispatch.invoke(host, "@android:requestPermissions:", asked.requestCode, code, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results), "ACTIVITY_RESULT");
            return;
        }
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        if (opened == null) {
            throw new IllegalStateException("no system screen or permission dialog open");
        }
        Intent result = null;
        if (data != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = new LinkedHashMap<>((Map<String, Object>) data);
            Object uri = fields.remove("data");
            result = new Intent().putExtras(extras(new JSONObject(fields).toString()));
            if (uri != null) {
                // A path (as "$data/..." gives) is the file's URI.
                result.setData(uri.toString().startsWith("/") ? Uri.fromFile(new File(uri.toString())) : Uri.parse(uri.toString()));
            }
        }
        System.out.println("  answered " + opened.requestCode + " " + opened.intent.getAction());
        shadowOf(host).receiveResult(opened.intent, code, result);
    }

    /** Switches Bluetooth on or off: the adapter's state, then the system's STATE_CHANGED broadcast. */
    public void bluetooth(boolean on) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        int previous = adapter.getState();
        int state = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        shadowOf(adapter).setEnabled(on);
        shadowOf(adapter).setState(state);
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous));
    }

    /** The device's GPS gives a fix: the feature and its provider are on, and the location reaches its listeners. */
    public void fix(double latitude, double longitude) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
    }

    /** Lets the main looper and background threads run for ms milliseconds, the main looper's clock moving with real time. */
    private void elapse(long ms) throws InterruptedException {
        long begun = System.currentTimeMillis();
        long moved = 0;
        do {
            play();
            Thread.sleep(5);
            long now = Math.min(ms, System.currentTimeMillis() - begun);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - moved));
            moved = now;
        } while (moved < ms);
        play();
    }

    /** Lets the main looper and background threads run for about ms milliseconds. */
    public static void waitFor(long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        do {
            pump();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < deadline);
        pump();
    }

    public static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints what the app sent to Dart, the notifications it posted and the activities it started since last time. */
    public void report() throws Exception {
        for (Iterator<Map.Entry<DartReply, String>> replies = waiting.entrySet().iterator(); replies.hasNext(); ) {
            Map.Entry<DartReply, String> replied = replies.next();
            if (replied.getKey().isReplied()) {
                System.out.println("  reply to " + replied.getValue() + ": " + decode(replied.getKey()));
                replies.remove();
            }
        }
        while (dart != null) {
            List<DartExecutor.Message> sent = dart.sentToDart();
            for (; sentSeen < sent.size(); sentSeen++) {
                System.out.println("  to Dart: " + describe(sent.get(sentSeen)));
            }
            // Dart is played on the engine that the program runs now, a new one included.
            if (EngineManager.engine == null || EngineManager.engine.getDartExecutor() == dart) {
                break;
            }
            dart = EngineManager.engine.getDartExecutor();
            sentSeen = 0;
            System.out.println("  new engine");
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> shownBefore = new HashMap<>(notificationsSeen);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            // A notification is its id and its tag, if it has one.
            String key = posted.getTag() == null ? String.valueOf(posted.getId()) : posted.getId() + " " + posted.getTag();
            shownBefore.remove(key);
            Notification n = posted.getNotification();
            StringBuilder shown = new StringBuilder("  notification " + key + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (n.actions != null) {
                for (Notification.Action action : n.actions) {
                    shown.append(" [").append(action.title).append(']');
                }
            }
            // Each notification prints once, and again when it is posted with other texts.
            if (!shown.toString().equals(notificationsSeen.put(key, shown.toString()))) {
                System.out.println(shown);
            }
        }
        for (String removed : shownBefore.keySet()) {
            notificationsSeen.remove(removed);
            System.out.println("  notification " + removed + " removed");
        }
        system.reportWork();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  activity started: " + started);
        }
    }

    private String describe(DartExecutor.Message message) {
        if (streams.contains(message.channel)) {
            return message.channel + " event " + message.event();
        }
        try {
            return message.channel + " " + message.methodCall().method + " " + shown(message.methodCall().arguments);
        } catch (RuntimeException notMethodCall) {
            return message.channel + " " + shown(message.decode(PigeonCodec.INSTANCE));
        }
    }

    /** JSON text to the values a Dart caller sends: maps, lists, strings, numbers (ints stay ints), booleans, null. */
    public static Object json(String text) throws Exception {
        return plain(new JSONTokener(text).nextValue());
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            if (map.containsKey("$bytes")) {
                List<?> numbers = (List<?>) map.get("$bytes");
                byte[] bytes = new byte[numbers.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = ((Number) numbers.get(i)).byteValue();
                }
                return bytes;
            }
            if (map.containsKey("$longs")) {
                return ((List<?>) map.get("$longs")).stream().mapToLong(n -> ((Number) n).longValue()).toArray();
            }
            if (map.containsKey("$type")) {
                return new PigeonValue((Integer) map.get("$type"), map.get("fields"));
            }
            return map;
        }
        if ("$reply".equals(value)) {
            return reply;
        }
        if (value instanceof String && ((String) value).startsWith("$reply.")) {
            Object field = reply;
            for (String key : ((String) value).substring(7).split("\\.")) {
                field = field instanceof List ? ((List<?>) field).get(Integer.parseInt(key)) : ((Map<?, ?>) field).get(key);
            }
            return field;
        }
        if (value instanceof String && ((String) value).startsWith("$ms:")) {
            // Dart hands a duration that it read in microseconds on as whole milliseconds, rounded up.
            long micros = ((Number) plain(((String) value).substring(4))).longValue();
            return (micros + 999) / 1000;
        }
        if (value instanceof String && ((String) value).startsWith("$sha256:")) {
            // Dart's digest of a file that it holds.
            return sha256(Files.readAllBytes(Paths.get((String) plain(((String) value).substring(8)))));
        }
        if (value instanceof String && ((String) value).startsWith("$data")) {
            return RuntimeEnvironment.getApplication().getDataDir() + ((String) value).substring(5);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        return value;
    }

    static Bundle extras(String text) throws Exception {
        Bundle bundle = new Bundle();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) json(text);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else {
                bundle.putString(entry.getKey(), value == null ? null : value.toString());
            }
        }
        return bundle;
    }

    /** A Pigeon value as a script gives it: its codec type byte and a class's list of fields or an enum's ordinal. */
    static final class PigeonValue {
        final int type;
        final Object fields;

        PigeonValue(int type, Object fields) {
            this.type = type;
            this.fields = fields;
        }
    }

    /**
     * Reads Pigeon messages for printing without the app's own codec: a value of a Pigeon class (type 128 and up)
     * is its list of fields, shown as "#type(...)". Writes the standard types, every int as a long, and a PigeonValue as
     * its type byte and fields or ordinal, as the Pigeon codecs do.
     */
    static final class PigeonCodec extends StandardMessageCodec {
        static final PigeonCodec INSTANCE = new PigeonCodec();

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof PigeonValue) {
                stream.write(((PigeonValue) value).type);
                writeValue(stream, ((PigeonValue) value).fields);
            } else if (value instanceof Integer) {
                // Pigeon's Dart codec writes every int as 64-bit.
                super.writeValue(stream, ((Integer) value).longValue());
            } else {
                super.writeValue(stream, value);
            }
        }

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            int kind = type & 0xff;
            if (kind >= 128) {
                return "#" + kind + "(" + shown(readValue(buffer)) + ")";
            }
            return super.readValueOfType(type, buffer);
        }
    }
}
