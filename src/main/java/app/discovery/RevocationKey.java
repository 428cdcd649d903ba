/*
 * Validated value for a revocation: id and key must each be 64 lowercase hex digits, grant must be
 * 24 characters from letters, digits, '_' and '-', and expiry must fit in an unsigned 32-bit
 * range. Anything else makes the constructor throw IllegalArgumentException. id is exposed under
 * three more names, expiry also as the revision, and equals and hashCode cover all four fields.
 */
package app.discovery;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtil;

public final class RevocationKey {
    public static final kotlin.text.Regex grantPattern;
    public static final kotlin.text.Regex keyPattern;
    public final long expiry;
    public final String grant;
    public final String id;
    public final String key;
    /** The account the key belongs to, under the name the journal's ledger reads. */
    public final String ownerId;

    static {
        // Lowercase only: 64 'a' characters match, while a single 'A' makes the key or id fail.
        keyPattern = new kotlin.text.Regex("^[0-9a-f]{64}$");
        grantPattern = new kotlin.text.Regex("^[A-Za-z0-9_-]{24}$");
    }

    /**
     * The fields are assigned before the checks run. A failed check throws out of the constructor,
     * so no instance is returned.
     */
    public RevocationKey(String id, String key, String grant, long expiry) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(grant, "grant");
        this.id = id;
        this.key = key;
        this.grant = grant;
        this.expiry = expiry;
        this.ownerId = id;
        kotlin.text.Regex hexPattern = RevocationKey.keyPattern;
        if (!hexPattern.matches(id)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!hexPattern.matches(key)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!RevocationKey.grantPattern.matches(grant)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Example: 0 and 4294967295 pass, while -1 and 4294967296 throw.
        if (0 > expiry || expiry >= 0x100000000L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    // The finding plugin's names: the account, and the revision the grant was issued at.
    public final String getAccount() {
        return this.id;
    }

    /**
     * Another name for id, just like getAccount and ownerId.
     */
    public final String getBackendIdentifier() {
        return this.id;
    }

    public final long getRevision() {
        return this.expiry;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RevocationKey)) {
            return false;
        }
        RevocationKey revocationKey = (RevocationKey) other;
        return Intrinsics.areEqual(this.id, revocationKey.id) && Intrinsics.areEqual(this.key, revocationKey.key) && Intrinsics.areEqual(this.grant, revocationKey.grant) && this.expiry == revocationKey.expiry;
    }

    @Override
    public final int hashCode() {
        // id.hashCode() is called directly because a null id could not have passed the keyPattern
        // check. key and grant are folded next, and expiry is added last without a multiply.
        return Long.hashCode(this.expiry) + HashUtil.accumulateString(this.grant, HashUtil.accumulateString(this.key, this.id.hashCode() * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // Every instance prints the same fixed text, and none of the four fields appear.
        return "Finding revocation";
    }
}
