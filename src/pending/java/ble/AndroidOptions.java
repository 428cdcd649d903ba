/*
 * Value object for the Android scan settings: a permission flag, scan mode, report delay, callback
 * types, match mode, number of matches and a legacy flag. All fields are nullable and final.
 * Equality, hash and text form cover all seven fields, so two option sets are interchangeable
 * exactly when every field matches through NullSafe.
 */
package ble;

import app.parcel.NullSafe;

import java.util.List;

public final class AndroidOptions {

    public final Boolean requestLocationPermission;
    public final ScanMode scanMode;
    public final Long reportDelayMillis;
    /**
     * A raw List with no fixed element type. It takes part in equals, hashCode and toString like
     * the other fields.
     */
    public final List callbackType;
    public final MatchMode matchMode;
    public final NumOfMatches numOfMatches;
    public final Boolean legacy;

    public AndroidOptions(Boolean requestLocationPermission, ScanMode scanMode, Long reportDelayMillis, List callbackType, MatchMode matchMode, NumOfMatches numOfMatches, Boolean legacy) {
        this.requestLocationPermission = requestLocationPermission;
        this.scanMode = scanMode;
        this.reportDelayMillis = reportDelayMillis;
        this.callbackType = callbackType;
        this.matchMode = matchMode;
        this.numOfMatches = numOfMatches;
        this.legacy = legacy;
    }

    @Override
    public final boolean equals(Object obj) {
        // Returns false for null or for any object whose runtime class is not exactly
        // AndroidOptions, before the identity shortcut.
        if (obj == null || !obj.getClass().equals(AndroidOptions.class)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Compares the fields in declaration order through NullSafe.equal, stopping at the first
        // mismatch.
        return NullSafe.equal(this.requestLocationPermission, ((AndroidOptions) obj).requestLocationPermission) && NullSafe.equal(this.scanMode, ((AndroidOptions) obj).scanMode) && NullSafe.equal(this.reportDelayMillis, ((AndroidOptions) obj).reportDelayMillis) && NullSafe.equal(this.callbackType, ((AndroidOptions) obj).callbackType) && NullSafe.equal(this.matchMode, ((AndroidOptions) obj).matchMode) && NullSafe.equal(this.numOfMatches, ((AndroidOptions) obj).numOfMatches) && NullSafe.equal(this.legacy, ((AndroidOptions) obj).legacy);
    }

    @Override
    public final int hashCode() {
        // This is a Horner chain seeded with the class hash C: each step multiplies the running
        // total by 31 and adds the next field's hash, from requestLocationPermission through
        // legacy. If every field hashed to 0, the result would be C*31^7. For C=1 that is
        // 27512614111, which wraps in int arithmetic to 1742810335.
        return NullSafe.hash(this.legacy) + ((NullSafe.hash(this.numOfMatches) + ((NullSafe.hash(this.matchMode) + ((NullSafe.hash(this.callbackType) + ((NullSafe.hash(this.reportDelayMillis) + ((NullSafe.hash(this.scanMode) + ((NullSafe.hash(this.requestLocationPermission) + (AndroidOptions.class.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Prints all seven fields in declaration order. A null field appears as the text null,
        // because string concatenation is used.
        return "AndroidOptions(requestLocationPermission=" + this.requestLocationPermission + ", scanMode=" + this.scanMode + ", reportDelayMillis=" + this.reportDelayMillis + ", callbackType=" + this.callbackType + ", matchMode=" + this.matchMode + ", numOfMatches=" + this.numOfMatches + ", legacy=" + this.legacy + ")";
    }
}
