/*
 * No-argument supplier whose kind selects one query or action on a search request's notification
 * for a FindingPlugin. Kinds 0 and 3 check that the request is still the one registered under its
 * id. Kind 1 asks the plugin whether its notification exists, kind 2 posts it, and the default
 * scans the status bar for it.
 */
package app.discovery;

import android.service.notification.StatusBarNotification;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationStateSupplier implements Function0 {
    public final int kind;
    public final FindingPlugin owner;
    public final PermissionRequest session;

    public NotificationStateSupplier(FindingPlugin findingPlugin, PermissionRequest requestOptions, int i) {
        this.kind = i;
        this.owner = findingPlugin;
        this.session = requestOptions;
    }

    @Override // Function0
    public final Object invoke() {
        boolean z = false;
        PermissionRequest requestOptions = this.session;
        FindingPlugin plugin = this.owner;
        switch (this.kind) {
            case 0:
                // The identity check fails once a different request object is stored under the
                // same id. A replaced request therefore reads as stale even if its own flags are
                // still set.
                if (plugin.findingsById.get(requestOptions.token()) == requestOptions && requestOptions.active.get() && requestOptions.getKey().isWaiting() && plugin.isReady()) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 1:
                FindingPlugin findingPlugin = FindingPlugin.activeInstance;
                return plugin.hasSearchNotification(requestOptions);
            case 2:
                FindingPlugin findingPlugin2 = FindingPlugin.activeInstance;
                android.app.NotificationManager notificationManager = plugin.notificationManager();
                // Search notifications use id 891 with the request id as tag. Each request gets
                // its own slot, and the default scan can find it.
                notificationManager.notify(requestOptions.token(), 891, plugin.buildSearchNotification(requestOptions, requestOptions.grant, null));
                return Unit.INSTANCE;
            case 3:
                // This is looser than kind 0: only registration and the cancelled flag matter, not
                // active, the gate or readiness.
                if (plugin.findingsById.get(requestOptions.token()) == requestOptions && !requestOptions.resolved) {
                    z = true;
                }
                return Boolean.valueOf(z);
            default:
                FindingPlugin findingPlugin3 = FindingPlugin.activeInstance;
                android.app.NotificationManager notificationManager2 = plugin.notificationManager();
                StatusBarNotification[] activeNotifications = notificationManager2.getActiveNotifications();
                Intrinsics.checkNotNullExpressionValue(activeNotifications, "getActiveNotifications(...)");
                int length = activeNotifications.length;
                int i = 0;
                // True when no search notification for this request is showing.
                while (true) {
                    if (i >= length) {
                        z = true;
                        break;
                    }
                    StatusBarNotification statusBarNotification = activeNotifications[i];
                    // Both id and tag must match. A match breaks out with z still false, while
                    // running off the end of the array sets it true.
                    if (statusBarNotification.getId() == 891 && Intrinsics.areEqual(statusBarNotification.getTag(), requestOptions.token())) {
                        break;
                    }
                    i++;
                }
                return Boolean.valueOf(z);
        }
    }
}
