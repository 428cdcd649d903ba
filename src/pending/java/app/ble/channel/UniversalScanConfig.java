/*
 * Value holder for scan configuration: Android-specific scan options plus a nullable
 * skipDuplicates switch, with equality, hashing and the text form built from both.
 */
package app.ble.channel;

import app.work.ParcelWriter;

public final class UniversalScanConfig {
    public final AndroidScanOptions android;
    /**
     * Boxed, so null counts as a value distinct from false for equality and hashing.
     */
    public final Boolean skipDuplicates;

    public UniversalScanConfig(AndroidScanOptions android, Boolean skipDuplicates) {
        this.android = android;
        this.skipDuplicates = skipDuplicates;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !other.getClass().equals(UniversalScanConfig.class)) return false;
        if (this == other) return true;
        UniversalScanConfig that = (UniversalScanConfig)other;
        return ParcelWriter.areEqual(this.android, that.android) && ParcelWriter.areEqual(this.skipDuplicates, that.skipDuplicates);
    }

    @Override
    public int hashCode() {
        // Seeds with the class hash, then folds in android and skipDuplicates with the factor 31,
        // in that order.
        int result = UniversalScanConfig.class.hashCode();
        result = result * 31 + ParcelWriter.hashCodeOf(this.android);
        result = result * 31 + ParcelWriter.hashCodeOf(this.skipDuplicates);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UniversalScanConfig(");
        sb.append("android=");
        sb.append(this.android);
        sb.append(", ");
        sb.append("skipDuplicates=");
        sb.append(this.skipDuplicates);
        sb.append(")");
        return sb.toString();
    }
}
