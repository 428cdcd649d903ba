/*
 * Runs one of several fixed actions on a FindingPlugin through invoke(), chosen by kind at
 * construction. Kinds 0, 1, 3 and 6 assert that the engine still treats the plugin as active.
 * Kinds 2, 4, 7 and 9 ask the plugin to release resources. Kind 5 builds a ComponentHolder wired to
 * the same plugin, and kind 8 reads its activity binding. Any other kind reports whether no active
 * notification has id 890.
 */
package app.discovery;

import android.service.notification.StatusBarNotification;

public final class ServiceStateChecker implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final FindingPlugin service;
    /** The same plugin, under the name the UWB permission handler reads. */
    public final FindingPlugin plugin;

    public ServiceStateChecker(FindingPlugin service, int kind) {
        this.kind = kind;
        this.service = service;
        this.plugin = service;
    }

    @Override
    public final Object invoke() {
        boolean z;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        FindingPlugin service = this.service;
        switch (this.kind) {
            case 0:
                FindingPlugin plugin = FindingPlugin.activeInstance;
                // Throws IllegalStateException when EngineManager.engineState no longer counts
                // this plugin as active; otherwise returns Unit.INSTANCE.
                if (!EngineManager.engineState.isActive(service)) {
                    throw new IllegalStateException("Check failed.");
                }
                return unit;
            case 1:
                FindingPlugin plugin2 = FindingPlugin.activeInstance;
                if (!EngineManager.engineState.isActive(service)) {
                    throw new IllegalStateException("Check failed.");
                }
                return unit;
            case 2:
                FindingPlugin plugin3 = FindingPlugin.activeInstance;
                // Unlike the assertion kinds, this always returns Unit.INSTANCE without checking engine
                // state first.
                service.maybeReleaseResources();
                return unit;
            case 3:
                FindingPlugin plugin4 = FindingPlugin.activeInstance;
                if (!EngineManager.engineState.isActive(service)) {
                    throw new IllegalStateException("Check failed.");
                }
                return unit;
            case 4:
                FindingPlugin plugin5 = FindingPlugin.activeInstance;
                service.maybeReleaseResources();
                return unit;
            case 5:
                FindingPlugin plugin6 = FindingPlugin.activeInstance;
                // Builds a new polling ComponentHolder from a clock, a kind-3 ChannelInvoker that posts
                // delayed runnables on this plugin's main handler, a kind-2 CheckedCallback and
                // the value 12.
                return new app.plugin.core.ComponentHolder(new app.sqlite.ValueFactory(9), new ChannelInvoker(service, 3), new CheckedCallback(service, 2), 12);
            case 6:
                FindingPlugin plugin7 = FindingPlugin.activeInstance;
                if (!EngineManager.engineState.isActive(service)) {
                    throw new IllegalStateException("Check failed.");
                }
                return unit;
            case 7:
                FindingPlugin plugin8 = FindingPlugin.activeInstance;
                service.maybeReleaseResources();
                return unit;
            case 8:
                // Returns the field as it is, with no engine check.
                return service.activityBinding;
            case 9:
                FindingPlugin plugin9 = FindingPlugin.activeInstance;
                service.maybeReleaseResources();
                return unit;
            default:
                FindingPlugin plugin10 = FindingPlugin.activeInstance;
                // An empty array gives true. Ids [3, 890] give false, stopping at index 1.
                StatusBarNotification[] activeNotifications = service.notificationManager().getActiveNotifications();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activeNotifications, "getActiveNotifications(...)");
                int length = activeNotifications.length;
                int i = 0;
                // true when no active notification carries id 890
                while (true) {
                    if (i >= length) {
                        z = true;
                        break;
                    } else if (activeNotifications[i].getId() == 890) {
                        z = false;
                        break;
                    } else {
                        i++;
                    }
                }
                return z;
        }
    }

    public final FindingPlugin getHost() {
        return this.service;
    }
}
