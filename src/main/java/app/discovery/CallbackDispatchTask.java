/*
 * A Runnable that finishes one of two callbacks, chosen by mode. Mode 0 completes a hotspot
 * session close: it clears the closing flag and marks the session closed only when both flags are
 * true and release did not fail. It also detaches the session from the manager if the session is
 * still the current operation. It then tells each queued close listener whether the release
 * succeeded. Any other mode passes both flags on to a scan controller's client.
 */
package app.discovery;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import scan.ScanController;

public final class CallbackDispatchTask implements Runnable {
    public final int mode;
    public final boolean flagA;
    public final boolean flagB;
    public final Object target;

    public CallbackDispatchTask(Object target, boolean flagA, boolean flagB, int mode) {
        this.mode = mode;
        this.target = target;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                HotspotSessionBase hotspotSessionBase = (HotspotSessionBase) this.target;
                boolean flagA = this.flagA;
                boolean flagB = this.flagB;
                hotspotSessionBase.closing = false;
                // Example: flagA true, flagB true and releaseFailed false give true. Any false
                // value gives false, and closed stays false, so a later addCloseListener starts a
                // new close.
                boolean released = flagA && flagB && !hotspotSessionBase.releaseFailed;
                if (released) {
                    hotspotSessionBase.closed = true;
                    WifiDiscoveryManager wifiDiscoveryManager = hotspotSessionBase.plugin;
                    if (wifiDiscoveryManager.operation == hotspotSessionBase) {
                        wifiDiscoveryManager.operation = null;
                    }
                }
                // The listeners are snapshotted and the list is cleared before any of them runs,
                // so a listener that adds a close listener during its call does not change the
                // list being iterated.
                Iterable listeners = kotlin.collections.CollectionsKt.toList(hotspotSessionBase.closeListeners);
                hotspotSessionBase.closeListeners.clear();
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((Function1) it.next()).invoke(Boolean.valueOf(released));
                }
                return;
            default:
                ((ScanController) this.target).client.onFlags(this.flagA, this.flagB);
                return;
        }
    }
}
