/*
 * Value holder for four optional filter lists: by service, by name prefix, by manufacturer data
 * and by service data. Equality, hashing and the text form cover all four in that order.
 */
package app.ble.channel;

import app.work.ParcelWriter;

import java.util.List;

public final class UniversalScanFilter {
    /**
     * Any of the lists may be null; null goes straight to areEqual and hashCodeOf, and nothing
     * here swaps it for an empty list.
     */
    public final List withServices;
    public final List withNamePrefix;
    public final List withManufacturerData;
    public final List withServiceData;

    public UniversalScanFilter(List withServices, List withNamePrefix, List withManufacturerData, List withServiceData) {
        this.withServices = withServices;
        this.withNamePrefix = withNamePrefix;
        this.withManufacturerData = withManufacturerData;
        this.withServiceData = withServiceData;
    }

    @Override
    public boolean equals(Object other) {
        // The exact class check comes first, then the identity shortcut, then a list-by-list
        // comparison that stops at the first unequal list.
        if (other == null || !other.getClass().equals(UniversalScanFilter.class)) return false;
        if (this == other) return true;
        UniversalScanFilter that = (UniversalScanFilter)other;
        return ParcelWriter.areEqual(this.withServices, that.withServices) && ParcelWriter.areEqual(this.withNamePrefix, that.withNamePrefix) && ParcelWriter.areEqual(this.withManufacturerData, that.withManufacturerData) && ParcelWriter.areEqual(this.withServiceData, that.withServiceData);
    }

    @Override
    public int hashCode() {
        // Seeds from the class hash, then applies result*31 plus the field hash for each list in
        // declaration order; changing that order changes every hash value.
        int result = UniversalScanFilter.class.hashCode();
        result = result * 31 + ParcelWriter.hashCodeOf(this.withServices);
        result = result * 31 + ParcelWriter.hashCodeOf(this.withNamePrefix);
        result = result * 31 + ParcelWriter.hashCodeOf(this.withManufacturerData);
        result = result * 31 + ParcelWriter.hashCodeOf(this.withServiceData);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UniversalScanFilter(");
        sb.append("withServices=");
        sb.append(this.withServices);
        sb.append(", ");
        sb.append("withNamePrefix=");
        sb.append(this.withNamePrefix);
        sb.append(", ");
        sb.append("withManufacturerData=");
        sb.append(this.withManufacturerData);
        sb.append(", ");
        sb.append("withServiceData=");
        sb.append(this.withServiceData);
        sb.append(")");
        return sb.toString();
    }
}
