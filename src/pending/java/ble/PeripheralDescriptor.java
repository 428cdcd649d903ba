/*
 * Immutable descriptor record holding a UUID string, a byte-array value and a permissions list. It
 * is compared and hashed field by field in the order uuid, value, permissions.
 */
package ble;

import parcel.ObjectHelper;

import java.util.Arrays;
import java.util.List;

public final class PeripheralDescriptor {
	public final String uuid;
	public final byte[] value;
	public final List permissions;

	public PeripheralDescriptor(String uuid, byte[] value, List permissions) {
		super();
		this.uuid = uuid;
		this.value = value;
		this.permissions = permissions;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == null || !o.getClass().equals(PeripheralDescriptor.class))
			return false;
		if (this == o)
		return true;
		PeripheralDescriptor other = (PeripheralDescriptor)o;
		if (!ObjectHelper.equal(uuid, other.uuid))
		return false;
		if (!ObjectHelper.equal(value, other.value))
		return false;
		if (!ObjectHelper.equal(permissions, other.permissions))
		return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int multiplier = 31;
		int r = 0;
		// Uses the same 31-multiplier scheme as the other records, seeded with this class's hash
		// so records of different types start from different seeds.
		r = r * multiplier + PeripheralDescriptor.class.hashCode();
		r = r * multiplier + ObjectHelper.hash(uuid);
		r = r * multiplier + ObjectHelper.hash(value);
		r = r * multiplier + ObjectHelper.hash(permissions);
		return r;
	}

	@Override
	public final String toString() {
		return "PeripheralDescriptor(uuid=" + uuid + ", value=" + Arrays.toString(value) +
			", permissions=" + permissions + ')';
	}
}
