/*
 * Runs one step for a RecordingSession, the step chosen by kind when built: 0 tests that the
 * session is the plugin's ring, active and notifiable; 1 asks whether its ring notification
 * exists; 2 posts that notification; any other kind tests that it is still the ring and not
 * finished.
 */
package app.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Checks and updates the notification of one action record; kind selects the action. */
public final class NotificationStateTask implements Function0<Object> {
    public final int kind;
    public final FindingPlugin plugin;
    public final RecordingSession record;

    public NotificationStateTask(FindingPlugin notificationPlugin, RecordingSession actionRecord, int i) {
        this.kind = i;
        this.plugin = notificationPlugin;
        this.record = actionRecord;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        boolean z = false;
        RecordingSession actionRecord = this.record;
        FindingPlugin notificationPlugin = this.plugin;
        switch (i) {
            case 0:
                // The == check means a ring replaced by another session makes this report false.
                if (notificationPlugin.ring == actionRecord && actionRecord.active.get() && notificationPlugin.canNotify()) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 1: {
                FindingPlugin.Companion companion = FindingPlugin.Companion;
                return notificationPlugin.hasRingNotification(actionRecord);
            }
            case 2: {
                FindingPlugin.Companion companion2 = FindingPlugin.Companion;
                // Posted with no tag, so it replaces any notification already shown under id 890.
                notificationPlugin.notificationManager().notify(890, notificationPlugin.ringNotification(actionRecord));
                return Unit.INSTANCE;
            }
            default:
                if (notificationPlugin.ring == actionRecord && !actionRecord.finished) {
                    z = true;
                }
                return Boolean.valueOf(z);
        }
    }
}
