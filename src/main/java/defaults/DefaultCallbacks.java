/*
 * The GATT events a GattServiceHolder built from a Context starts with: none are handled.
 */
package defaults;

import gatt.GattEvents;

public final class DefaultCallbacks implements GattEvents {
    public static final DefaultCallbacks DEFAULT = new DefaultCallbacks();

    private DefaultCallbacks() {
    }
}
