/*
 * Holds one media owner's claim on native recording. The constructor captures the controller's
 * attach generation and builds a MediaSource and a NativeRecordingGate. The gate's release
 * consumer clears the controller's session. attach then binds a listener on the main thread and
 * takes the gate, notifying the listener unless the gate is suspended.
 */
package app.discovery;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

public final class RecordingOwner {
    /**
     * Set once by attach and cleared by OwnerReleaseConsumer; a non-null value means a listener is
     * attached.
     */
    public volatile app.recording.RecordingListener recording;
    public final MediaOwner owned;
    public final int attachId;
    public final BinaryMessenger messenger;
    public final String tag;
    public final app.recording.NativeRecordingGate gate;
    public final media.MediaSource source;
    public final RecordingKind kind;

    public RecordingOwner(DiscoveryController controller, MediaOwner owned, String tag, RecordingKind kind, BinaryMessenger messenger) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owned, "owned");
        this.owned = owned;
        this.tag = tag;
        this.kind = kind;
        this.messenger = messenger;
        this.attachId = controller.attachCount;
        this.source = new media.MediaSource(20, this);
        this.gate = new app.recording.NativeRecordingGate(new handles.RecordingFileHandle(controller, this, 18, false), new OwnerReleaseConsumer(this, controller));
    }

    public final void attach(app.recording.RecordingListener listener) {
        // Must run on the main looper and only once; a second call throws before it touches the
        // gate.
        if(Looper.myLooper() != Looper.getMainLooper() || this.recording != null) {
            throw new IllegalStateException("Check failed.");
        }
        else {
            this.recording = listener;
            app.recording.NativeRecordingGate gate = this.gate;
            media.MediaSource source = this.source;
            synchronized(gate) {
                // Ownership goes to this source only if no other source holds the gate and the
                // gate is available. Otherwise the listener stays set and the method throws.
                if(gate.owner == null && gate.available.get()) {
                    gate.owner = source;
                    if(!gate.suspended.get()) {
                        app.recording.RecordingListener current = ((RecordingOwner)source.target).recording;
                        if(current != null) {
                            current.onStateChanged(true);
                        }
                    }

                    return;
                }
            }

            throw new IllegalStateException("Original recording owner already bound");
        }
    }
}
