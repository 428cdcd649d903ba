/*
 * Optional that always reports a present Pair, with equals, hashCode and toString all based on
 * that value.
 */
package app.nearby.parcel;

import android.util.Pair;

import app.util.PigeonUtils;

public final class PresentOptional extends Optional<Pair> {
    public final Pair value;

    public PresentOptional(Pair value) {
        this.value = value;
    }

    public final Pair get() {
        return this.value;
    }

    public final boolean isPresent() {
        return true;
    }

    public final boolean equals(Object object) {
        if (object instanceof PresentOptional) {
            PresentOptional value2 = (PresentOptional)object;
            // Matches only another PresentOptional. value must be non-null here and in hashCode
            // and toString, since each calls a method on it.
            return this.value.equals(value2.value);
        }
        return false;
    }

    public final int hashCode() {
        // A fixed constant is added to the Pair's hash, so equal values give equal hashes.
        return 0x598DF91C + this.value.hashCode();
    }

    public final String toString() {
        return PigeonUtils.concat("Optional.of(", this.value.toString(), ")");
    }
}
