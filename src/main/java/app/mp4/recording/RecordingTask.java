/*
 * Runs one of three recording-session steps chosen by phase. Phase 0 starts a recording by
 * claiming the output file, building the muxer and renderer and handing a PlatformConfirmation to
 * the policy. Phases 1 and 2 are the stop callbacks given to the muxer and the renderer. Limit
 * stops set stopReason and call retire(false), while a phase 0 failure records the error, releases
 * and calls retire(true).
 */
package app.mp4.recording;

import app.platform.MainThread;

import com.valsaza.webrtc.record.ReceivedRecordRenderer;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

public final class RecordingTask implements LimitCallback {
    public final int phase;
    public final RecordingSession owner;

    public RecordingTask(RecordingSession owner, int phase) {
        this.phase = phase;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.phase) {
            case 0 -> {
                RecordingSession owner = this.owner;
                // Only a session in start state 2 proceeds; moving it to 3 keeps a second run from
                // starting it again.
                if (!owner.startState.compareAndSet(2, 3)) return;
                try {
                    owner.requireActive();
                    RecordingOwnedFile file = owner.outputFile;
                    file.claim(owner.sourceName);
                    // Activity is rechecked after each step that can take time, so a session
                    // retired meanwhile stops before the next resource is created.
                    owner.requireActive();
                    MainThread acknowledgement = new MainThread(17, owner, file);
                    // The muxer receives phase 1 as its limit callback and the renderer receives
                    // phase 2, which is why those phases stop the session.
                    owner.sessionState =
                            new LocalRecordingMuxer(
                                    acknowledgement, owner.intentTimestamp, owner.durable, new RecordingTask(owner, 1));
                    owner.renderer = new ReceivedRecordRenderer();
                    owner.renderer.initialize(
                            owner.sessionState, null, owner.durable, new RecordingTask(owner, 2));
                    owner.requireActive();
                    owner.intent.confirmOnPlatform(new PlatformConfirmation(owner));
                } catch (Throwable throwable) {
                    owner.recordFailure(throwable);
                    owner.release();
                    owner.retire(true);
                }
            }
            case 1 -> {
                LocalRecordingMuxer localOwner = this.owner.sessionState;
                if (localOwner == null) throw new IllegalStateException("Original recording muxer missing");
                String reason;
                synchronized (localOwner) {
                    reason = localOwner.limitReason;
                }
                // Only byteLimit or durationLimit is accepted; any other or missing reason throws
                // instead of stopping.
                if (!"byteLimit".equals(reason) && !"durationLimit".equals(reason)) {
                    throw new IllegalStateException("Original recording limit missing");
                }
                this.owner.stopReason = reason;
                this.owner.retire(false);
            }
            default -> {
                RecordingSession owner = this.owner;
                // Every phase other than 0 and 1 reports durationLimit as the stop reason.
                owner.stopReason = "durationLimit";
                owner.retire(false);
            }
        }
    }
}
