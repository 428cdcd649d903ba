/*
 * Given a NativeRecordingGate, detaches this owner from the controller when the gate is the
 * owner's own and the controller still points at this owner.
 */
package app.discovery;

import java.util.function.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class OwnerReleaseConsumer implements Consumer {
    public final RecordingOwner owner;
    public final DiscoveryController controller;

    public OwnerReleaseConsumer(RecordingOwner owner, DiscoveryController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public final void accept(Object object) {
        app.recording.NativeRecordingGate gate = (app.recording.NativeRecordingGate) object;
        RecordingOwner owner = this.owner;
        DiscoveryController controller = this.controller;
        Intrinsics.checkNotNull(gate);
        // Both identity checks keep this from clearing a session that another owner has since
        // taken.
        if (owner.gate == gate && controller.session == owner) {
            controller.session = null;
            owner.recording = null;
        }
    }
}
