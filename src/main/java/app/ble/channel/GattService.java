package app.ble.channel;

import java.util.List;

/** A discovered GATT service: its uuid and its characteristics. ble.ServiceInfo is one. */
public class GattService {
    public final String uuid;
    public final List characteristics;

    public GattService(String uuid, List characteristics) {
        this.uuid = uuid;
        this.characteristics = characteristics;
    }
}
