/*
 * Compares a GATT characteristic, descriptor or bare UUID against one stored UUID and answers a
 * Boolean, so it can serve as a Kotlin one-argument predicate.
 */
package filters;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

import kotlin.jvm.functions.Function1;

/** Whether a characteristic, descriptor or uuid has this filter's uuid (kind 11 filters characteristics). */
public final class UuidFilter implements Function1 {
    public final int kind;
    public final UUID uuid;

    public UuidFilter(int kind, UUID uuid) {
        this.kind = kind;
        this.uuid = uuid;
    }

    @Override
    public Object invoke(Object value) {
        // Anything that is neither a characteristic nor a descriptor is cast to UUID: a null value
        // compares unequal, while any other type throws ClassCastException.
        UUID other = value instanceof BluetoothGattCharacteristic ? ((BluetoothGattCharacteristic) value).getUuid()
                : value instanceof BluetoothGattDescriptor ? ((BluetoothGattDescriptor) value).getUuid()
                : (UUID) value;
        return Boolean.valueOf(uuid.equals(other));
    }
}
