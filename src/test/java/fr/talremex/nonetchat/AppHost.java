/*
 * The program's start under Robolectric, the Android host: builds the manifest's launcher activity (create, start,
 * resume), so that the real start chain runs, then plays a script of steps through the stand-in engine's Dart side,
 * the manifest's receivers and services and WorkManager, printing each reply, event, call to Dart, notification
 * posted and Intent sent. Not named *Test: run it with -Dtest=AppHost -Dscript=<file>.
 *
 * Steps, one a line (arguments as JSON; '#' starts a comment):
 *   call <channel> <method> [json]      listen <channel> [json]        send <channel> [json list]
 *   broadcast <action> [json extras]    service <class> [action] [json extras]
 *   work <worker class>                 wait <ms>
 */
package fr.talremex.nonetchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.discovery.EngineManager;
import app.discovery.FindingPlugin;
import app.discovery.LocalMediaPlugin;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.StandardMessageCodec;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final long TIMEOUT_MS = 10_000L;

    private Application app;
    private ActivityController<? extends Activity> activity;
    private DartExecutor dart;
    private int sentSeen;
    private final Set<String> streams = new HashSet<>();
    private final Set<Integer> notificationsSeen = new HashSet<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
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
        activity.pause().stop().destroy();
        report();
    }

    /** Starts the program as Android does: the launcher activity that the manifest names. */
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric leaves the process name unset, and WorkManager schedules only in the main process.
        app.getApplicationInfo().processName = app.getPackageName();
        registerAacCodecs();
        WorkManager.initialize(app, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor())
                .build());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(launcher, launch).setup();
        // The window manager gives a resumed activity's window focus; Robolectric does not.
        activity.get().getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        System.out.println("started " + launcher.getName());
        dart = engine(activity.get()).getDartExecutor();
        report();
    }

    /**
     * The device's AAC codecs, as its codec list has them (the host has none): Robolectric's codecs pass the samples
     * through, and the encoder's output format carries the AudioSpecificConfig (AAC LC, 48 kHz, mono) as a real one's does.
     */
    public static void registerAacCodecs() {
        org.robolectric.shadows.ShadowMediaCodec.addEncoder(android.media.MediaFormat.MIMETYPE_AUDIO_AAC,
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(8192, 8192,
                        new org.robolectric.shadows.ShadowMediaCodec.CodecConfig.Codec() {
                            @Override public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
                            @Override public void onConfigured(android.media.MediaFormat format, android.view.Surface surface,
                                    android.media.MediaCrypto crypto, int flags) {
                                format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0x11, (byte) 0x88}));
                            }
                        }));
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("device.aac.decoder").setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                        .newBuilder().setMediaFormat(android.media.MediaFormat.createAudioFormat(
                                android.media.MediaFormat.MIMETYPE_AUDIO_AAC, 48_000, 1)).build()).build());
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

    /** The controller of the started launcher activity, to pause, resume or destroy it. */
    public ActivityController<? extends Activity> activity() {
        return activity;
    }

    /**
     * The process outlives each test under Robolectric: ends the retained engine and puts the statics that the start
     * chain sets, and WorkManager, back to a cold start, so that the next start() begins afresh.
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
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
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
                System.out.println("  " + dart.callFromDart(parts[0], parts[1], args, TIMEOUT_MS, AppHost::pump));
                break;
            }
            case "listen": {
                String[] parts = rest.split("\\s+", 2);
                streams.add(parts[0]);
                System.out.println("  " + dart.listenFromDart(parts[0], parts.length > 1 ? json(parts[1]) : null, TIMEOUT_MS, AppHost::pump));
                break;
            }
            case "send": {
                String[] parts = rest.split("\\s+", 2);
                Object message = parts.length > 1 ? json(parts[1]) : new ArrayList<>();
                System.out.println("  " + dart.messageFromDart(parts[0], message, PigeonCodec.INSTANCE, TIMEOUT_MS, AppHost::pump));
                break;
            }
            case "broadcast": {
                String[] parts = rest.split("\\s+", 2);
                Intent intent = new Intent(parts[0]);
                if (parts.length > 1) {
                    intent.putExtras(extras(parts[1]));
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
                System.out.println("  " + work(Class.forName(rest).asSubclass(ListenableWorker.class)));
                break;
            case "wait":
                waitFor(Long.parseLong(rest));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + head[0]);
        }
        pump();
    }

    /** Delivers the Intent to each manifest receiver whose filter takes it, as the system does. */
    public void broadcast(Intent intent) {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) {
            System.out.println("  no receiver takes " + intent.getAction());
        }
        for (ResolveInfo info : receivers) {
            Intent explicit = new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            System.out.println("  to " + info.activityInfo.name);
            app.sendBroadcast(explicit);
        }
        pump();
    }

    /** Creates the service and hands it the Intent, as startService would. */
    public <T extends Service> T service(Class<T> type, Intent intent) {
        intent.setComponent(new ComponentName(app, type));
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        System.out.println("  started " + type.getName());
        return service;
    }

    /** Runs the worker once through WorkManager and returns its final state. */
    public WorkInfo.State work(Class<? extends ListenableWorker> type) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(type).build();
        WorkManager manager = WorkManager.getInstance(app);
        manager.enqueue(request).getResult().get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        WorkInfo info = manager.getWorkInfoById(request.getId()).get();
        while (info != null && !info.getState().isFinished() && System.currentTimeMillis() < deadline) {
            waitFor(20);
            info = manager.getWorkInfoById(request.getId()).get();
        }
        return info == null ? null : info.getState();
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

    /** Prints what the app sent to Dart, the notifications it posted and the Intents it started since last time. */
    public void report() {
        if (dart != null) {
            List<DartExecutor.Message> sent = dart.sentToDart();
            for (; sentSeen < sent.size(); sentSeen++) {
                System.out.println("  to Dart: " + describe(sent.get(sentSeen)));
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            if (notificationsSeen.add(posted.getId())) {
                Notification n = posted.getNotification();
                StringBuilder actions = new StringBuilder();
                if (n.actions != null) {
                    for (Notification.Action action : n.actions) {
                        actions.append(" [").append(action.title).append(']');
                    }
                }
                System.out.println("  notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + actions);
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  activity started: " + started);
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("  service started: " + started + " " + started.getExtras());
        }
    }

    private String describe(DartExecutor.Message message) {
        if (streams.contains(message.channel)) {
            return message.channel + " event " + message.event();
        }
        try {
            return message.channel + " " + message.methodCall().method + " " + message.methodCall().arguments;
        } catch (RuntimeException notMethodCall) {
            return message.channel + " " + message.decode(PigeonCodec.INSTANCE);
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
            return map;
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

    private static Bundle extras(String text) throws Exception {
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

    /**
     * Reads Pigeon messages for printing without the app's own codec: a value of a Pigeon class (type 128 and up)
     * is its list of fields, shown as "#type[...]". Writes the standard types only, as a script gives them.
     */
    static final class PigeonCodec extends StandardMessageCodec {
        static final PigeonCodec INSTANCE = new PigeonCodec();

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            int kind = type & 0xff;
            if (kind >= 128) {
                return "#" + kind + "(" + readValue(buffer) + ")";
            }
            return super.readValueOfType(type, buffer);
        }
    }
}
