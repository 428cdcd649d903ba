/*
 * The GATT-server event source that a GattServiceHolder is built with (its gattCallback). The holder
 * only keeps it; no member is called on it from this tree.
 */
package gatt;

public interface GattEvents {
}
