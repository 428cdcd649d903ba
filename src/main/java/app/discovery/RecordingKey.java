/*
 * Value type for seven recording identifiers; instances are compared field by field and converted
 * to a versioned map.
 */
package app.discovery;

import java.util.Map;

public final class RecordingKey {
    public final int recorderId;
    public final String nonce;
    public final String fileId;
    public final String kind;
    public final String mediaToken;
    public final String account;
    public final String recordingToken;

    public RecordingKey(int recorderId, String nonce, String fileId, String kind, String mediaToken, String account, String recordingToken) {
        this.recorderId = recorderId;
        this.nonce = nonce;
        this.fileId = fileId;
        this.kind = kind;
        this.mediaToken = mediaToken;
        this.account = account;
        this.recordingToken = recordingToken;
    }

    /**
     * Produces the fixed entry version 4 plus every field under names that differ from the field
     * names. nonce goes out as nonetToken and kind as recordingKind. The three local values become
     * localMediaToken, localMediaAccount and localRecordingToken.
     */
    public final Map toMap() {
        return kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("version", 4), new kotlin.Pair("recorderId", recorderId), new kotlin.Pair("nonetToken", nonce), new kotlin.Pair("fileId", fileId), new kotlin.Pair("recordingKind", kind), new kotlin.Pair("localMediaToken", mediaToken), new kotlin.Pair("localMediaAccount", account), new kotlin.Pair("localRecordingToken", recordingToken)});
    }

    /**
     * All seven fields take part, matching hashCode, so two keys are equal only when every
     * identifier agrees.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecordingKey)) {
            return false;
        }
        RecordingKey that = (RecordingKey) other;
        if (this.recorderId != that.recorderId) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.nonce, that.nonce)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.fileId, that.fileId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.kind, that.kind)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.mediaToken, that.mediaToken)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.account, that.account)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.recordingToken, that.recordingToken);
    }

    public final int hashCode() {
        // Folds the fields into a 31-based accumulator in the order equals compares them. It
        // starts from recorderId's hash times 31 and adds recordingToken's hash last.
        return this.recordingToken.hashCode() + (((((Integer.hashCode(this.recorderId) * 31 + this.nonce.hashCode()) * 31 + this.fileId.hashCode()) * 31 + this.kind.hashCode()) * 31 + this.mediaToken.hashCode()) * 31 + this.account.hashCode()) * 31;
    }

    /**
     * Prints every field, in declaration order, inside Key(...).
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("Key(recorder=");
        sb.append(this.recorderId);
        sb.append(", nonce=");
        sb.append(this.nonce);
        sb.append(", file=");
        sb.append(this.fileId);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", media=");
        sb.append(this.mediaToken);
        sb.append(", account=");
        sb.append(this.account);
        sb.append(", recording=");
        return sb.append(this.recordingToken).append(")").toString();
    }
}
