/*
 * Interface constant that gives implementers direct access to the shared codec holder.
 */
package app.ble.channel;

public interface PeripheralDefaults {
    PeripheralCodecHolder codecHolder = PeripheralCodecHolder.INSTANCE;
}
