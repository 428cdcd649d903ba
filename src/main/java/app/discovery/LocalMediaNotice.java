/*
 * Value type whose four final fields drive equals, hashCode and toString, so notices with equal
 * fields act as the same map key.
 */
package app.discovery;

import kotlin.jvm.internal.Intrinsics;

public final class LocalMediaNotice {
    public final String purpose;
    public final String recording;
    public final CharSequence body;
    public final String kind;

    public LocalMediaNotice(String purpose, String recording, CharSequence body, String kind) {
        this.purpose = purpose;
        this.recording = recording;
        this.body = body;
        this.kind = kind;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LocalMediaNotice)) return false;
        LocalMediaNotice that = (LocalMediaNotice) other;
        if (!Intrinsics.areEqual(this.purpose, that.purpose)) return false;
        if (!Intrinsics.areEqual(this.recording, that.recording)) return false;
        // body is compared with its own equals, so a String body and a StringBuilder with the same
        // text are not equal.
        if (!Intrinsics.areEqual(this.body, that.body)) return false;
        if (!Intrinsics.areEqual(this.kind, that.kind)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.purpose;
        // Null fields count as 0 in the usual multiply-by-31 fold, so a notice with all four
        // fields null hashes to 0.
        int i = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.recording;
        int i2 = (i + (str2 != null ? str2.hashCode() : 0)) * 31;
        CharSequence charSequence = this.body;
        int i3 = (i2 + (charSequence != null ? charSequence.hashCode() : 0)) * 31;
        String str3 = this.kind;
        return i3 + (str3 != null ? str3.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "LocalMediaNotice(purpose=" + this.purpose + ", recording=" + this.recording + ", body=" + ((Object) this.body) + ", kind=" + this.kind + ")";
    }
}
