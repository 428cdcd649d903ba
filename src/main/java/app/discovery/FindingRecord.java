/*
 * Immutable value holding a digest, a key, a grant and a byte size, validated once at construction
 * so every instance meets the patterns below.
 */
package app.discovery;

public final class FindingRecord {
    /**
     * Exactly 64 lowercase hex characters, the length of a hex-encoded SHA-256 value.
     */
    public static final kotlin.text.Regex HEX_DIGEST_PATTERN = new kotlin.text.Regex("^[0-9a-f]{64}$");
    /**
     * Exactly 24 characters drawn from letters, digits, underscore and hyphen.
     */
    public static final kotlin.text.Regex GRANT_PATTERN = new kotlin.text.Regex("^[A-Za-z0-9_-]{24}$");

    public final String digest;
    public final String key;
    public final String grant;
    public final long sizeBytes;

    public FindingRecord(String digest, String key, String grant, long sizeBytes) {
        this.digest = digest;
        this.key = key;
        this.grant = grant;
        this.sizeBytes = sizeBytes;
        kotlin.text.Regex hexPattern = HEX_DIGEST_PATTERN;
        // Size must lie in 0 to 4294967295; any failed check throws, so no invalid instance is
        // ever returned.
        if (!hexPattern.matches(digest) || !hexPattern.matches(key) || !GRANT_PATTERN.matches(grant) || 0 > sizeBytes || sizeBytes >= 0x100000000L) throw new IllegalArgumentException("Failed requirement.");
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FindingRecord)) return false;
        FindingRecord that = (FindingRecord) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.digest, that.digest)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.key, that.key)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.grant, that.grant)) return false;
        return this.sizeBytes == that.sizeBytes;
    }

    public final int hashCode() {
        int i = this.digest.hashCode() * 31;
        i = (i + this.key.hashCode()) * 31;
        i = (i + this.grant.hashCode()) * 31;
        return Long.hashCode(this.sizeBytes) + i;
    }

    /**
     * Fixed text only, so none of the four values ever appear when an instance is printed.
     */
    public final String toString() {
        return "Finding revocation";
    }
}
