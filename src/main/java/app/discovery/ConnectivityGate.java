/*
 * Decides whether pending receives true or false. evaluate does nothing while stopped, not armed,
 * or when pending.isCompleted() is true; otherwise it passes true only when network is wanted, the
 * probe reports true and the host is in the foreground. A negative outcome or cancel sets
 * cancelled, after which canProbe always returns false and later evaluations can only give false.
 */
package app.discovery;

import app.sync.AwareWriteTask;

public final class ConnectivityGate {
    public final ActionBridge network;
    public final ForegroundServiceStarter probe;
    public final UwbPermissionWork policy;
    public final Object lock = new Object();
    public final kotlinx.coroutines.CompletableDeferred<Boolean> pending = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred((kotlinx.coroutines.Job) null);
    public final concurrency.CoroutineSlot flow;
    public boolean started;
    public boolean armed;
    public boolean wantsNetwork;
    public boolean cancelled;
    public boolean finished;
    public boolean stopped;
    public ActionMarker job;

    public ConnectivityGate(kotlinx.coroutines.CoroutineScope scope, ActionBridge network, ForegroundServiceStarter probe, UwbPermissionWork policy) {
        this.network = network;
        this.probe = probe;
        this.policy = policy;
        this.flow = new concurrency.CoroutineSlot(new AwareWriteTask(this, null, 2), scope);
    }

    public final void evaluate() {
        if (this.stopped) {
            return;
        }
        if (!this.armed) {
            return;
        }
        kotlinx.coroutines.CompletableDeferred job = this.pending;
        if (job.isCompleted()) {
            return;
        }
        boolean z = false;
        try {
            // canProbe is checked both before and after isForeground, so a cancel or finish
            // arriving in between still gives false; an exception from any of these counts as
            // false.
            if (this.wantsNetwork && canProbe() && this.network.isForeground() && canProbe()) {
                z = true;
            }
        } catch (Exception ignored) {
        }
        if (!z) {
            this.cancelled = true;
        }
        job.complete(z);
    }

    /**
     * Once cancelled or finished this returns false without asking the probe, and an exception
     * from the probe also gives false.
     */
    public final boolean canProbe() {
        try {
            if (!this.cancelled && !this.finished) {
                return (Boolean) this.probe.invoke();
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    public final void cancel() {
        this.cancelled = true;
        this.pending.complete(Boolean.FALSE);
    }
}
