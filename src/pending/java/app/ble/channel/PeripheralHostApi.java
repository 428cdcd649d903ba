package app.ble.channel;

/**
 * Exposes the shared PeripheralPigeonSetup instance as a constant to implementers.
 */
public interface PeripheralHostApi {
   PeripheralPigeonSetup instance = PeripheralPigeonSetup.instance;
}
