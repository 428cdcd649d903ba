/*
 * Immutable value object with ten fields, of which only peer, audioReceiver and audioTrack must be
 * non-null. equals compares all ten fields, hashCode folds in the same fields in the same order,
 * and toString prints each one, so two intents built from equal inputs are interchangeable as
 * keys.
 */
package app.discovery;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtil;

public final class PeerIntent {
    public final String account;
    public final String audioReceiver;
    public final String audioTrack;
    public final long budget;
    public final String binding;
    public final int descriptor;
    public final String path;
    public final String peer;
    public final String videoReceiver;
    public final String videoTrack;

    public PeerIntent(String path, long budget, int descriptor, String account, String binding, String peer, String audioReceiver, String audioTrack, String videoReceiver, String videoTrack) {
        // Only these three strings are checked. A null path, account, binding, videoReceiver or
        // videoTrack is accepted and handled by the null-aware comparisons and hashing below.
        Intrinsics.checkNotNullParameter(peer, "peer");
        Intrinsics.checkNotNullParameter(audioReceiver, "audioReceiver");
        Intrinsics.checkNotNullParameter(audioTrack, "audioTrack");
        this.path = path;
        this.budget = budget;
        this.descriptor = descriptor;
        this.account = account;
        this.binding = binding;
        this.peer = peer;
        this.audioReceiver = audioReceiver;
        this.audioTrack = audioTrack;
        this.videoReceiver = videoReceiver;
        this.videoTrack = videoTrack;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PeerIntent)) {
            return false;
        }
        PeerIntent peerIntent = (PeerIntent) other;
        // areEqual treats two nulls as equal, so intents that both lack a video receiver still
        // match. budget and descriptor are compared as primitives.
        return Intrinsics.areEqual(this.path, peerIntent.path) && this.budget == peerIntent.budget && this.descriptor == peerIntent.descriptor && Intrinsics.areEqual(this.account, peerIntent.account) && Intrinsics.areEqual(this.binding, peerIntent.binding) && Intrinsics.areEqual(this.peer, peerIntent.peer) && Intrinsics.areEqual(this.audioReceiver, peerIntent.audioReceiver) && Intrinsics.areEqual(this.audioTrack, peerIntent.audioTrack) && Intrinsics.areEqual(this.videoReceiver, peerIntent.videoReceiver) && Intrinsics.areEqual(this.videoTrack, peerIntent.videoTrack);
    }

    @Override
    public final int hashCode() {
        // A null path contributes 0, so hashing matches equals. The fold order follows
        // equals: path, then budget, descriptor, and the strings in constructor order.
        int result = HashUtil.accumulateLong((this.path == null ? 0 : this.path.hashCode()) * 31, 31, this.budget);
        // Integer.hashCode(descriptor) is the descriptor itself; for example, descriptor 3 adds 3
        // to the running value before the multiply by 31.
        result = (Integer.hashCode(this.descriptor) + result) * 31;
        result = HashUtil.accumulateString(this.account, result, 31);
        result = HashUtil.accumulateString(this.binding, result, 31);
        result = HashUtil.accumulateString(this.peer, result, 31);
        result = HashUtil.accumulateString(this.audioReceiver, result, 31);
        result = HashUtil.accumulateString(this.audioTrack, result, 31);
        // The two video fields are folded inline, so a null counts as 0. videoTrack is added last
        // without a further multiply, the same way Arrays.hashCode-style folds end.
        result = (result + (this.videoReceiver == null ? 0 : this.videoReceiver.hashCode())) * 31;
        return result + (this.videoTrack != null ? this.videoTrack.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Output starts with "Intent(" rather than the class name, and null fields print as
        // "null".
        StringBuilder sb = new StringBuilder("Intent(path=");
        sb.append(this.path);
        sb.append(", budget=");
        sb.append(this.budget);
        sb.append(", descriptor=");
        sb.append(this.descriptor);
        sb.append(", account=");
        sb.append(this.account);
        sb.append(", binding=");
        sb.append(this.binding);
        sb.append(", peer=");
        sb.append(this.peer);
        sb.append(", audioReceiver=");
        sb.append(this.audioReceiver);
        sb.append(", audioTrack=");
        sb.append(this.audioTrack);
        sb.append(", videoReceiver=");
        sb.append(this.videoReceiver);
        sb.append(", videoTrack=");
        sb.append(this.videoTrack);
        sb.append(")");
        return sb.toString();
    }
}
