/*
 * Runs one step for a single PermissionRequest, the step chosen by kind when built. Kind 0 tests
 * whether the record is still the one stored under its token, active, waiting and notifiable; 1
 * asks the plugin whether its notification was lost; 2 posts the search notification; 3 tests that
 * the record is current and unresolved. Any other kind reports true when no active notification
 * with id 891 carries the record's token as tag.
 */
package app.discovery;

import android.service.notification.StatusBarNotification;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Checks and updates the tagged notification of one record; kind selects the action. */
public final class NotificationActionTask implements Function0<Object> {
    public final int kind;
    public final FindingPlugin plugin;
    public final PermissionRequest record;

    public NotificationActionTask(FindingPlugin notificationPlugin, PermissionRequest notificationRecord, int i) {
        this.kind = i;
        this.plugin = notificationPlugin;
        this.record = notificationRecord;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        boolean z = false;
        PermissionRequest notificationRecord = this.record;
        FindingPlugin notificationPlugin = this.plugin;
        switch (i) {
            case 0:
                // The == check means a newer record stored under the same token makes this report
                // false.
                if (notificationPlugin.searches.get(notificationRecord.token()) == notificationRecord && notificationRecord.active.get() && notificationRecord.getKey().isWaiting() && notificationPlugin.canNotify()) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 1: {
                FindingPlugin.Companion companion = FindingPlugin.Companion;
                return notificationPlugin.hasLostNotification(notificationRecord);
            }
            case 2: {
                FindingPlugin.Companion companion2 = FindingPlugin.Companion;
                // The tag is the record's token, so each record gets its own notification under
                // the shared id 891.
                notificationPlugin.notificationManager().notify(notificationRecord.token(), 891, notificationPlugin.searchNotification(notificationRecord, notificationRecord.grant, null));
                return Unit.INSTANCE;
            }
            case 3:
                // Unlike kind 0, this ignores the active flag, the waiting state and notification
                // permission.
                if (notificationPlugin.searches.get(notificationRecord.token()) == notificationRecord && !notificationRecord.resolved) {
                    z = true;
                }
                return Boolean.valueOf(z);
            default: {
                FindingPlugin.Companion companion3 = FindingPlugin.Companion;
                StatusBarNotification[] activeNotifications = notificationPlugin.notificationManager().getActiveNotifications();
                int length = activeNotifications.length;
                int i2 = 0;
                // True when no active notification with id 891 carries this record's tag.
                while (true) {
                    if (i2 < length) {
                        StatusBarNotification statusBarNotification = activeNotifications[i2];
                        // The first notification with id 891 and this tag stops the scan with z
                        // still false.
                        if (statusBarNotification.getId() == 891 && Objects.equals(statusBarNotification.getTag(), notificationRecord.token())) {
                            break;
                        }
                        i2++;
                    } else {
                        z = true;
                        break;
                    }
                }
                return Boolean.valueOf(z);
            }
        }
    }
}
