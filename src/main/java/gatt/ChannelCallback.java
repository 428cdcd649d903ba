/*
 * A GATT request callback (read or descriptor write) that a GattServiceHolder keeps as its
 * readCallback and notifyCallback. The holder only keeps it; no member is called on it from this tree.
 */
package gatt;

public interface ChannelCallback {
}
