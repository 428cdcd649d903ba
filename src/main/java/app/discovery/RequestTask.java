package app.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 1 ends the session. Every other kind reports isSessionActive.
 */
public final class RequestTask implements Function0 {
    public final int kind;
    public final UwbMethodHandler owner;
    public final PeerSession request;

    public RequestTask(UwbMethodHandler uwbMethodHandler, PeerSession request2, int i) {
        this.kind = i;
        this.owner = uwbMethodHandler;
        this.request = request2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.owner.isSessionActive(this.request);
            case 1:
                this.owner.endSession(this.request);
                return Unit.INSTANCE;
            case 2:
                return this.owner.isSessionActive(this.request);
            case 3:
                return this.owner.isSessionActive(this.request);
            default:
                return this.owner.isSessionActive(this.request);
        }
    }

    /** The session's preparer asks whether its session is still active under this name. */
    public final boolean isAvailable() {
        return ((Boolean) invoke()).booleanValue();
    }

    /** The minified name of invoke, as AudioMonitorController asks it. */
    public final Object b() {
        return invoke();
    }

    /** invoke under the name app.playback.dispatch.DispatchTask kind 6 runs it. */
    public final Object execute() {
        return invoke();
    }

    /** PlaylistRangingSession reads its availability check under this name. */
    public final Object get() {
        return invoke();
    }
}
