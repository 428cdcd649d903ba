/*
 * Exposes the shared codec holder instance as an interface constant.
 */
package ble;

public interface PeripheralCodecAccess {
	PeripheralCodecs codecHolder = PeripheralCodecs.INSTANCE;
}
