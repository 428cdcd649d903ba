/*
 * Runnable switch: the kind picks the job and target holds its owner.
 * Kind 7 starts a local-only hotspot for a LocalHotspotSession. On the session executor it lists
 * the addresses this device already has, so that address polling can later tell the hotspot's
 * own addresses apart, and then asks for the hotspot on the plugin handler.
 */
package runnables;

import java.util.Set;

import app.discovery.LocalHotspotSession;

public final class TaggedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaggedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                LocalHotspotSession session = (LocalHotspotSession) this.target;
                Set known;
                try {
                    known = LocalHotspotSession.localIpAddresses();
                } catch (Exception e) {
                    // startHotspot is never reached, so the latch is counted down here.
                    session.readyLatch.countDown();
                    if (!session.cancelled.get()) {
                        session.reportError("UNAVAILABLE");
                    }
                    return;
                }
                session.plugin.handler.post(() -> LocalHotspotSession.startHotspot(session, known));
                return;
            }
        }
    }
}
