/*
 * Wraps the Android-specific options in one platform-level record. Equality and hashing go through
 * that single nested field, seeded with this class's hash.
 */
package ble;

import parcel.ObjectHelper;

public final class PeripheralPlatformConfig {
	public final PeripheralAndroidOptions android;

	public PeripheralPlatformConfig(PeripheralAndroidOptions android) {
		super();
		this.android = android;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == null || !o.getClass().equals(PeripheralPlatformConfig.class))
			return false;
		if (this == o)
		return true;
		PeripheralPlatformConfig other = (PeripheralPlatformConfig)o;
		if (!ObjectHelper.equal(android, other.android))
		return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int multiplier = 31;
		int r = 0;
		r = r * multiplier + PeripheralPlatformConfig.class.hashCode();
		r = r * multiplier + ObjectHelper.hash(android);
		return r;
	}

	@Override
	public final String toString() {
		// Nests the options' own toString, e.g.
		// PeripheralPlatformConfig(android=PeripheralAndroidOptions(addManufacturerDataInScanResponse=true,
		// addServicesInScanResponse=false)).
		return "PeripheralPlatformConfig(android=" + android + ')';
	}
}
