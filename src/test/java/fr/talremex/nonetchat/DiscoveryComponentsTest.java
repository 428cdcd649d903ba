/*
 * Starts the program as AppHost does and drives the manifest's discovery components by their
 * Intents: MainActivity and its retained engine (job 30), DiscoveryService with its notification
 * 888 and STOP_RELAY / STOP_DISCOVERY actions (31) and its battery receiver registered at run time
 * (39), DiscoveryReceiver on boot and radio changes (33), SystemDiscoveryReceiver's re-arming of
 * arrival alarms on boot (34) and one DiscoveryWorker pass through WorkManager (38), whose Processor's
 * report that a work finished reaches its listeners and starts nothing.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpecKt;
import app.discovery.EngineManager;
import app.playback.dispatch.BackgroundTask;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryComponentsTest {
    private static final String CHANNEL = "com.example.nonetchat/discovery";
    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        AppHost.reset();
        host.start();
    }

    /** Leaves no engine or WorkManager behind for the next class that starts the program. */
    @After
    public void end() throws Exception {
        AppHost.reset();
    }

    @Test
    public void mainActivityKeepsItsEngineAndReportsRadiosOnResume() throws Exception {
        ActivityController<?> activity = host.activity();
        assertTrue(activity.get() instanceof MainActivity);
        assertSame(EngineManager.engine, AppHost.engine(activity.get()));
        assertTrue(EngineManager.engineState.hostAttached);
        activity.pause().resume();
        assertEquals(List.of("radiosChanged", "radiosChanged"), sent("radiosChanged"));
        activity.pause().stop().destroy();
        // shouldDestroyEngineWithHost is false: the engine and its channel outlive the activity.
        assertTrue(EngineManager.engine.getDartExecutor().hasMessageHandler(CHANNEL));
    }

    @Test
    public void serviceShowsItsNotificationAndStopsRelayThenDiscoveryFromItsActions() throws Exception {
        enableDiscovery();
        call("relayMode", "{\"enabled\": false}");
        DiscoveryService service = host.service(DiscoveryService.class, new Intent());
        assertEquals(888, shadowOf(service).getLastForegroundNotificationId());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Nearby", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stop", shown.actions[0].title.toString());
        assertEquals("fr.example.nonetchat.STOP_DISCOVERY", shadowOf(shown.actions[0].actionIntent).getSavedIntent().getAction());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The battery receiver registered at run time re-reads the relay state (job 39).
        int relayCalls = sent("relayChanged").size();
        host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        AppHost.pump();
        assertEquals(relayCalls + 1, sent("relayChanged").size());

        host.service(DiscoveryService.class, new Intent("fr.example.nonetchat.STOP_RELAY"));
        long revision = host.app().getSharedPreferences("nonet_discovery", 0).getLong("relayStopRevision", 0);
        DiscoveryService stopping = host.service(DiscoveryService.class, new Intent("fr.example.nonetchat.STOP_DISCOVERY"));
        assertTrue(shadowOf(stopping).isStoppedBySelf());
        assertEquals(Map.of("stopRevision", revision + 1), lastCall("backgroundDisabled").arguments);
        assertEquals(false, host.app().getSharedPreferences("nonet_discovery", 0).getBoolean("enabled", true));
    }

    @Test
    public void bootStartsTheServiceAndRadioChangesReachDart() throws Exception {
        enableDiscovery();
        shadowOf(host.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(host.app().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        while (shadowOf(host.app()).getNextStartedService() != null) { }
        // As the system sends them: to each receiver that takes them, once (the manifest's and the one registered at
        // run time both hand them on to DiscoveryReceiver).
        host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.waitFor(20);
        assertEquals(DiscoveryService.class.getName(), shadowOf(host.app()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(host.app()).getNextStartedService());
        int radios = sent("radiosChanged").size();
        host.app().sendBroadcast(new Intent("android.bluetooth.adapter.action.STATE_CHANGED").putExtra("android.bluetooth.adapter.extra.STATE", 12));
        AppHost.pump();
        assertEquals(radios + 1, sent("radiosChanged").size());
    }

    @Test
    public void bootReArmsTheStoredArrivalAlarms() throws Exception {
        String key = "ab".repeat(32);
        // Without the notification permission the alarm is stored and armed but the reply is false.
        shadowOf(host.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(true, call("arrivalSchedule", "{\"key\": \"" + key + "\", \"revision\": 3, \"remainingMs\": 60000, \"title\": \"Arrived?\","
                + " \"body\": \"Check in\", \"channelName\": \"Journeys\", \"channelDescription\": \"Arrival check-ins\"}").result);
        AlarmManager alarms = host.app().getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        alarms.cancel(shadowOf(alarms).getScheduledAlarms().get(0).operation);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(host.app(), SystemDiscoveryReceiver.class));
        long deadline = System.currentTimeMillis() + 10_000L;
        while (shadowOf(alarms).getScheduledAlarms().isEmpty() && System.currentTimeMillis() < deadline) {
            AppHost.waitFor(20);
        }
        Intent due = shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(3, due.getIntExtra("revision", -1));
    }

    @Test
    public void workerPassHoldsTheEngineWhileDartIsReadyThenLetsGo() throws Exception {
        enableDiscovery();
        call("ready", "{\"success\": true}");
        assertEquals(1, sent("showUi").size());
        // Robolectric leaves the app's process name unset, and WorkManager's greedy scheduler runs work only in it.
        host.app().getApplicationInfo().processName = host.app().getPackageName();
        ShadowApplication.setProcessName(host.app().getPackageName());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DiscoveryWorker.class).build();
        WorkManager manager = WorkManager.getInstance(host.app());
        manager.enqueue(request).getResult().get(10, TimeUnit.SECONDS);
        boolean held = false;
        WorkInfo info = manager.getWorkInfoById(request.getId()).get();
        long deadline = System.currentTimeMillis() + 10_000L;
        // The scheduler and the pass's 45 s linger run on the main looper's clock: move it a second at a time.
        while (!info.getState().isFinished() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppHost.waitFor(20);
            held |= EngineManager.holds.count == 1;
            info = manager.getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertTrue(held);
        assertEquals(0, EngineManager.holds.count);
        // The pass started the (running) engine, which asked the shown UI again.
        assertEquals(2, sent("showUi").size());
    }

    @Test
    public void aReportThatWorkFinishedTellsTheListenersAndStartsNothing() throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DiscoveryWorker.class).setInitialDelay(1, TimeUnit.HOURS).build();
        WorkManager manager = WorkManager.getInstance(host.app());
        manager.enqueue(request).getResult().get(10, TimeUnit.SECONDS);
        Processor processor = WorkManagerImpl.getInstance(host.app()).getProcessor();
        List<String> heard = new ArrayList<>();
        processor.addExecutionListener((id, needsReschedule) -> heard.add(id.getWorkSpecId() + " " + needsReschedule));
        WorkGenerationalId key = WorkSpecKt.generationalId(request.getWorkSpec());
        // The Processor's report, as each of the two dispatchers that carry it runs it.
        new adapter.DispatchTask(27, processor, key).run();
        new BackgroundTask(24, processor, key).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(key.getWorkSpecId() + " false", key.getWorkSpecId() + " false"), heard);
        assertEquals(WorkInfo.State.ENQUEUED, manager.getWorkInfoById(request.getId()).get().getState());
    }

    private void enableDiscovery() throws Exception {
        call("eligibility", "{\"eligible\": true}");
        call("configure", "{\"enabled\": true, \"serviceTitle\": \"Nearby\", \"stopLabel\": \"Stop\"}");
    }

    private DartExecutor.MethodReply call(String method, String json) throws Exception {
        return DiscoveryChannelTest.call(host, method, json);
    }

    private List<String> sent(String method) {
        return DiscoveryChannelTest.sent(host, method);
    }

    private io.flutter.plugin.common.MethodCall lastCall(String method) {
        List<DartExecutor.Message> all = host.dart().sentToDart();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).channel.equals(CHANNEL) && method.equals(all.get(i).methodCall().method)) {
                return all.get(i).methodCall();
            }
        }
        throw new AssertionError("no " + method + " sent to Dart");
    }
}
