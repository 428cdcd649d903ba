/*
 * Immutable value pairing two Boolean flags, compared, hashed and printed field by field;
 * PeripheralPlatformConfig holds one as its android field.
 */
package app.ble.channel;

import app.work.ParcelWriter;

public final class PeripheralAndroidOptions {
    /**
     * Boxed Boolean, so each flag can be null as a third state beside true and false.
     */
    public final Boolean addManufacturerDataInScanResponse;
    public final Boolean addServicesInScanResponse;

    public PeripheralAndroidOptions(Boolean addManufacturerDataInScanResponse, Boolean addServicesInScanResponse) {
        this.addManufacturerDataInScanResponse = addManufacturerDataInScanResponse;
        this.addServicesInScanResponse = addServicesInScanResponse;
    }

    @Override
    public final boolean equals(Object obj) {
        // Only an object whose runtime class is exactly this one can be equal; null or any other
        // class returns false.
        if (obj != null && obj.getClass().equals(PeripheralAndroidOptions.class)) {
            // The same reference skips the field checks and counts as equal.
            if (this != obj) {
                PeripheralAndroidOptions peripheralAndroidOptions = (PeripheralAndroidOptions) obj;
                if (!ParcelWriter.equal(this.addManufacturerDataInScanResponse, peripheralAndroidOptions.addManufacturerDataInScanResponse) || !ParcelWriter.equal(this.addServicesInScanResponse, peripheralAndroidOptions.addServicesInScanResponse)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Seeds with the class hash times 31, then folds in each flag in order: ((C*31 +
        // h(first))*31) + h(second), so swapping the two flag values generally changes the hash.
        return ((ParcelWriter.hashCodeOf(this.addManufacturerDataInScanResponse) + (PeripheralAndroidOptions.class.hashCode() * 31)) * 31) + ParcelWriter.hashCodeOf(this.addServicesInScanResponse);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PeripheralAndroidOptions(addManufacturerDataInScanResponse=");
        sb.append(this.addManufacturerDataInScanResponse);
        sb.append(", addServicesInScanResponse=");
        sb.append(this.addServicesInScanResponse);
        sb.append(")");
        return sb.toString();
    }
}
