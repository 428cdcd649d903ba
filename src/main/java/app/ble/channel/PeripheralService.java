package app.ble.channel;

import java.util.List;

/** A GATT service that the peripheral side offers: its uuid, whether it is primary, and its characteristics. */
public final class PeripheralService {
    public final String uuid;
    public final Boolean primary;
    /** PeripheralCharacteristic items. */
    public final List characteristics;

    public PeripheralService(String uuid, Boolean primary, List characteristics) {
        this.uuid = uuid;
        this.primary = primary;
        this.characteristics = characteristics;
    }
}
