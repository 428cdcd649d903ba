/*
 * Supplier like NotificationStateSupplier, but for the plugin's single ring session. Kinds 0 and
 * the default test whether the session is still current. Kind 1 queries its notification and kind
 * 2 posts it.
 */
package app.discovery;

public final class SessionStateSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final FindingPlugin owner;
    public final RecordingSession session;

    public SessionStateSupplier(FindingPlugin findingPlugin, RecordingSession recordingSession, int i) {
        this.kind = i;
        this.owner = findingPlugin;
        this.session = recordingSession;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        boolean z = false;
        RecordingSession recordingSession = this.session;
        FindingPlugin plugin = this.owner;
        switch (this.kind) {
            case 0:
                // Identity with ringFinding means a newer session makes this one stale. The
                // session must also be active and the plugin ready.
                if (plugin.ring == recordingSession && recordingSession.active.get() && plugin.isReady()) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 1:
                FindingPlugin findingPlugin = FindingPlugin.activeInstance;
                return plugin.hasRingNotification(recordingSession);
            case 2:
                FindingPlugin findingPlugin2 = FindingPlugin.activeInstance;
                android.app.NotificationManager notificationManager = plugin.notificationManager();
                // Ring notifications use the fixed id 890 with no tag, so each post replaces the
                // previous ring notification.
                notificationManager.notify(890, plugin.buildRingNotification(recordingSession));
                return kotlin.Unit.INSTANCE;
            default:
                // Unlike kind 0, only currency and the finished flag matter here.
                if (plugin.ring == recordingSession && !recordingSession.finished) {
                    z = true;
                }
                return Boolean.valueOf(z);
        }
    }
}
