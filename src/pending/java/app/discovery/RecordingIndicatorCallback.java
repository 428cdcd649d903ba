/*
 * Finishes a Flutter request to start or stop the recording indicator once a Boolean confirmation
 * arrives. On delivery the callback releases the controller's pending slot if that slot still
 * holds this request. It answers only if the controller has not been re-attached since and still
 * has a channel. A confirmed start marks the owner matched after every precondition passes, and a
 * confirmed stop releases the owner and empties the recording body.
 */
package app.discovery;

import adapter.MediaGate;

import io.flutter.plugin.common.MethodChannel;

public final class RecordingIndicatorCallback implements kotlin.jvm.functions.Function1 {
    public final DiscoveryController controller;
    public final PendingRecording pendingRecording;
    public final int attachId;
    public final MethodChannel.Result result;
    public final boolean recording;
    public final MediaOwner owner;
    public final String tag;
    public final RecordingKind kind;

    public RecordingIndicatorCallback(DiscoveryController controller, PendingRecording pendingRecording, int attachId, MethodChannel.Result result, boolean recording, MediaOwner owner, String tag, RecordingKind kind) {
        this.controller = controller;
        this.pendingRecording = pendingRecording;
        this.attachId = attachId;
        this.result = result;
        this.recording = recording;
        this.owner = owner;
        this.tag = tag;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a non-null Boolean, because a null would throw while unboxing.
        boolean confirmed = (Boolean)obj;
        DiscoveryController controller = this.controller;
        MediaGate mediaGate = controller.mediaGate;
        PendingRecording current = controller.pendingRecording;
        PendingRecording pendingRecording = this.pendingRecording;
        // This is an identity comparison, so a newer pending request left in the slot is not
        // cleared by a stale callback.
        if(current == pendingRecording) {
            controller.pendingRecording = null;
        }
        // attachId is the attachCount captured when the callback was created. If it was 3 and the
        // controller has since re-attached to 4, no reply is sent at all.
        if(controller.attachCount == this.attachId && controller.channel != null) {
            MethodChannel.Result result = this.result;
            if(confirmed) {
                boolean recording = this.recording;
                MediaOwner session = this.owner;
                String tag = this.tag;
                try {
                    if(recording) {
                        // the owner is claimed only when every recording precondition holds
                        if(mediaGate.canRecord(session) && session.active && session.ready && mediaGate.matchesTag(session, tag) && session.mode == this.kind && (session.purpose != MediaRole.LISTENER || (Boolean)((EligibilityProvider) mediaGate.eligibilityCheck).b())) {
                            session.matched = true;
                        }
                        else {
                            // Throwing lands in the catch below, so any failed precondition is
                            // reported as UNAVAILABLE instead of escaping.
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                    else {
                        mediaGate.getClass();
                        if(!mediaGate.matchesTag(session, tag)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        session.owner = null;
                        session.mode = null;
                        session.matched = false;
                        controller.recordingBody = "";
                    }

                    result.success(Boolean.TRUE);
                }
                catch(Exception exception) {
                    result.error("UNAVAILABLE", "Recording indicator unavailable", null);
                }
            }
            else {
                result.error("CANCELLED", "Recording indicator not confirmed", null);
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
