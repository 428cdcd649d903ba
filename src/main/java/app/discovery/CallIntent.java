/*
 * Value object for one call's parameters: path, a budget, a descriptor, account and binding
 * strings, the peer, and audio and video receiver and track strings. equals, hashCode and toString
 * all cover the same ten fields, so adding a field means updating all three.
 */
package app.discovery;

public final class CallIntent {
  public final String path;
  public final long budget;
  public final int descriptor;
  public final String account;
  public final String binding;
  public final String peer;
  public final String audioReceiver;
  public final String audioTrack;
  public final String videoReceiver;
  public final String videoTrack;

  public CallIntent(String path, long budget, int descriptor, String account, String binding, String peer, String audioReceiver, String audioTrack, String videoReceiver, String videoTrack) {
    // peer, audioReceiver and audioTrack are passed with their names to
    // Intrinsics.checkNotNullParameter before any field is set; the other strings get no such call.
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(peer, "peer");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(audioReceiver, "audioReceiver");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(audioTrack, "audioTrack");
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

  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof CallIntent)) return false;
    CallIntent callIntent = (CallIntent) obj;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(this.path, callIntent.path)) return false;
    // budget and descriptor are primitives and are compared directly; every other field goes
    // through Intrinsics.areEqual.
    if (this.budget != callIntent.budget) return false;
    if (this.descriptor != callIntent.descriptor) return false;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(this.account, callIntent.account)) return false;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(this.binding, callIntent.binding)) return false;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(this.peer, callIntent.peer)) return false;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(this.audioReceiver, callIntent.audioReceiver)) return false;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(this.audioTrack, callIntent.audioTrack)) return false;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(this.videoReceiver, callIntent.videoReceiver)) return false;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(this.videoTrack, callIntent.videoTrack)) return false;
    return true;
  }

  public int hashCode() {
    // Folds the fields in declaration order with a multiplier of 31; path, account and binding
    // contribute 0 when null.
    int path_hash = this.path == null ? 0 : this.path.hashCode();
    int budget_hash = (path_hash * 31 + Long.hashCode(this.budget)) * 31;
    int descriptor_hash = (Integer.hashCode(this.descriptor) + budget_hash) * 31;
    int account_hash = (descriptor_hash + (this.account == null ? 0 : this.account.hashCode())) * 31;
    int binding_hash = (account_hash + (this.binding == null ? 0 : this.binding.hashCode())) * 31;
    int peer_hash = (binding_hash + this.peer.hashCode()) * 31;
    int audioReceiver_hash = (peer_hash + this.audioReceiver.hashCode()) * 31;
    int audioTrack_hash = (audioReceiver_hash + this.audioTrack.hashCode()) * 31;
    // videoReceiver and videoTrack contribute 0 when null; for example, if audioTrack_hash is 5
    // and both are null, the result is (5+0)*31+0 = 155.
    int videoReceiver_hash = (audioTrack_hash + (this.videoReceiver == null ? 0 : this.videoReceiver.hashCode())) * 31;
    return videoReceiver_hash + (this.videoTrack != null ? this.videoTrack.hashCode() : 0);
  }

  public String toString() {
    // The output starts with "Intent(" rather than with the class name.
    return "Intent(path=" + this.path + ", budget=" + this.budget + ", descriptor=" + this.descriptor + ", account=" + this.account + ", binding=" + this.binding + ", peer=" + this.peer + ", audioReceiver=" + this.audioReceiver + ", audioTrack=" + this.audioTrack + ", videoReceiver=" + this.videoReceiver + ", videoTrack=" + this.videoTrack + ')';
  }
}
