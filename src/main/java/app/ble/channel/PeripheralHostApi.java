package app.ble.channel;

import java.util.List;

import app.dispatch.Callback;

/**
 * Exposes the shared PeripheralPigeonSetup instance as a constant to implementers.
 */
public interface PeripheralHostApi {
   PeripheralPigeonSetup instance = PeripheralPigeonSetup.instance;

   /** updateCharacteristic: stores the value and notifies the subscribed centrals (or only deviceId). */
   void sendMessage(String characteristicId, byte[] value, String deviceId, Callback callback);

   /** getSubscribedClients: the ids of the centrals subscribed to the characteristic. */
   List readCharacteristic(String characteristicId);

   void stopAdvertising();

   void addService(PeripheralService service);

   /** removeService: removes the service with this uuid from the GATT server. */
   void removeDevice(String serviceId);

   /** getServices: the uuids of the services the GATT server holds. */
   List getConnectedDevices();

   void startAdvertising(List services, String localName, Long timeout, ServiceSpec manufacturerData, PeripheralPlatformConfig platformConfig);
}
