/*
 * Immutable value holder for two nullable Boolean flags about what goes into the scan response.
 * Equality and hashing are both field by field, and toString gives a readable form.
 */
package ble;

import parcel.ObjectHelper;

public final class PeripheralAndroidOptions {
	public final Boolean addManufacturerDataInScanResponse;
	public final Boolean addServicesInScanResponse;

	public PeripheralAndroidOptions(Boolean addManufacturerDataInScanResponse, Boolean addServicesInScanResponse) {
		super();
		this.addManufacturerDataInScanResponse = addManufacturerDataInScanResponse;
		this.addServicesInScanResponse = addServicesInScanResponse;
	}

	@Override
	public final boolean equals(Object o) {
		// Requires an exact class match rather than instanceof. Null is rejected before the
		// identity shortcut, so equals(null) is false.
		if (o == null || !o.getClass().equals(PeripheralAndroidOptions.class))
			return false;
		if (this == o)
		return true;
		PeripheralAndroidOptions other = (PeripheralAndroidOptions)o;
		if (!ObjectHelper.equal(addManufacturerDataInScanResponse, other.addManufacturerDataInScanResponse))
		return false;
		if (!ObjectHelper.equal(addServicesInScanResponse, other.addServicesInScanResponse))
		return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int multiplier = 31;
		int r = 0;
		// Seeds the hash with the class's own hash, then folds in each field times 31 in
		// declaration order, with int wraparound; with two fields r = 31*(31*C + h1) + h2.
		r = r * multiplier + PeripheralAndroidOptions.class.hashCode();
		r = r * multiplier + ObjectHelper.hash(addManufacturerDataInScanResponse);
		r = r * multiplier + ObjectHelper.hash(addServicesInScanResponse);
		return r;
	}

	@Override
	public final String toString() {
		return "PeripheralAndroidOptions(addManufacturerDataInScanResponse=" + addManufacturerDataInScanResponse +
			", addServicesInScanResponse=" + addServicesInScanResponse + ')';
	}
}
