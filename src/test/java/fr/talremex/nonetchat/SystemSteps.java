/*
 * Test setup, not a test: the steps of AppHost's script in which the user or the system acts on the device, beyond
 * Dart's calls. close and open: the user leaves the app (MainActivity paused, stopped and destroyed, the process then
 * reported in the background) and opens it again from the launcher. sticky: a sticky broadcast, delivered now and to
 * later registrations. channel: a notification channel as Dart's notification plugin creates it. setting: a system
 * setting. lock: the device locked behind its secure screen lock (on; the lock stays set), or unlocked (off).
 * It also plays what the system does besides: it destroys the services that stopped themselves or were stopped,
 * reports the work that WorkManager runs, and hands a broadcast with data to the manifest's receivers whose filter
 * takes its action and data (Robolectric registers them by action only).
 */
package fr.talremex.nonetchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.android.controller.ServiceController;

final class SystemSteps {
    private final AppHost host;
    private final Map<UUID, WorkInfo.State> work = new HashMap<>();

    SystemSteps(AppHost host) {
        this.host = host;
    }

    /** Plays one of the steps above; rest is the line after the step's name. */
    void step(String name, String rest) throws Exception {
        Context app = host.app();
        String[] parts = rest.split("\\s+", 3);
        switch (name) {
            case "close":
                host.activity().pause().stop().destroy();
                foreground(false);
                break;
            case "open":
                foreground(true);
                host.launch();
                break;
            case "sticky": {
                Intent intent = new Intent(parts[0]);
                if (parts.length > 1) {
                    intent.putExtras(AppHost.extras(rest.split("\\s+", 2)[1]));
                }
                app.sendStickyBroadcast(intent);
                break;
            }
            case "channel": {
                NotificationChannel channel = new NotificationChannel(parts[0], parts[0], Integer.parseInt(parts[1]));
                channel.enableVibration(parts.length > 2 && parts[2].equals("vibration on"));
                app.getSystemService(NotificationManager.class).createNotificationChannel(channel);
                break;
            }
            case "setting": {
                // Robolectric's settings tell their observers, as the system's do.
                ContentResolver resolver = app.getContentResolver();
                if (parts[0].equals("secure")) {
                    Settings.Secure.putString(resolver, parts[1], parts[2]);
                } else if (parts[0].equals("global")) {
                    Settings.Global.putString(resolver, parts[1], parts[2]);
                } else {
                    Settings.System.putString(resolver, parts[1], parts[2]);
                }
                break;
            }
            case "lock": {
                boolean on = rest.equals("on");
                KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
                if (on) {
                    shadowOf(keyguard).setIsDeviceSecure(true);
                    shadowOf(keyguard).setIsKeyguardSecure(true);
                }
                shadowOf(keyguard).setIsDeviceLocked(on);
                shadowOf(keyguard).setKeyguardLocked(on);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + name);
        }
    }

    /** The process's importance as the activity manager reports it: in the foreground while an activity shows. */
    private void foreground(boolean shown) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.app().getPackageName(),
                Process.myPid(), null);
        process.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(host.app().getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    /** Destroys each running service that stopped itself or that the app stopped, as the system does. */
    void endStopped(Map<String, ServiceController<? extends Service>> services) {
        Intent stopped;
        while ((stopped = shadowOf(host.app()).getNextStoppedService()) != null) {
            end(services, stopped.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                end(services, name);
            }
        }
    }

    private void end(Map<String, ServiceController<? extends Service>> services, String name) {
        ServiceController<? extends Service> running = services.remove(name);
        if (running != null) {
            running.destroy();
            System.out.println("  service destroyed: " + name);
        }
    }

    /** Prints each work request's state as it changes: the app's own, as WorkManager runs them, and the work step's. */
    void reportWork() throws Exception {
        for (WorkInfo info : WorkManager.getInstance(host.app()).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.values())).get()) {
            if (work.put(info.getId(), info.getState()) != info.getState()) {
                System.out.println("  work " + info.getTags() + " " + info.getState());
            }
        }
    }

    /** Hands an Intent with data to each manifest receiver whose filter takes its action and data, as the system does. */
    void toManifestReceivers(Intent intent) {
        for (ResolveInfo receiver : host.app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            host.app().sendBroadcast(new Intent(intent).setComponent(new ComponentName(receiver.activityInfo.packageName,
                    receiver.activityInfo.name)));
        }
    }
}
