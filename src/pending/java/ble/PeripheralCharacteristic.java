/*
 * Immutable description of one characteristic: a UUID string, three raw lists and a byte-array
 * value. equals, hashCode and toString cover all five fields in declaration order. Equality and
 * hashing both hand each field, the array included, to ObjectHelper.
 */
package ble;

import parcel.ObjectHelper;

import java.util.Arrays;
import java.util.List;

public final class PeripheralCharacteristic {
	public final String uuid;
	public final List properties;
	public final List permissions;
	public final List descriptors;
	public final byte[] value;

	public PeripheralCharacteristic(String uuid, List properties, List permissions, List descriptors, byte[] value) {
		super();
		this.uuid = uuid;
		this.properties = properties;
		this.permissions = permissions;
		this.descriptors = descriptors;
		// The array reference is stored as passed, not copied, so later writes by the caller show
		// through this object.
		this.value = value;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == null || !o.getClass().equals(PeripheralCharacteristic.class))
			return false;
		if (this == o)
		return true;
		PeripheralCharacteristic other = (PeripheralCharacteristic)o;
		if (!ObjectHelper.equal(uuid, other.uuid))
		return false;
		if (!ObjectHelper.equal(properties, other.properties))
		return false;
		if (!ObjectHelper.equal(permissions, other.permissions))
		return false;
		if (!ObjectHelper.equal(descriptors, other.descriptors))
		return false;
		if (!ObjectHelper.equal(value, other.value))
		return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int multiplier = 31;
		int r = 0;
		r = r * multiplier + PeripheralCharacteristic.class.hashCode();
		r = r * multiplier + ObjectHelper.hash(uuid);
		r = r * multiplier + ObjectHelper.hash(properties);
		r = r * multiplier + ObjectHelper.hash(permissions);
		r = r * multiplier + ObjectHelper.hash(descriptors);
		r = r * multiplier + ObjectHelper.hash(value);
		return r;
	}

	@Override
	public final String toString() {
		// Arrays.toString prints the byte contents; concatenating a byte[] directly would print
		// only its type and identity hash.
		return "PeripheralCharacteristic(uuid=" + uuid + ", properties=" + properties +
			", permissions=" + permissions + ", descriptors=" + descriptors + ", value=" +
			Arrays.toString(value) + ')';
	}
}
