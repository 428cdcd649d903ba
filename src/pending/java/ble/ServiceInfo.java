package ble;

import java.util.List;

/** A discovered GATT service: its uuid and its characteristics (CharacteristicInfo). */
public final class ServiceInfo {
    public final String uuid;
    public final List characteristics;

    public ServiceInfo(String uuid, List characteristics) {
        this.uuid = uuid;
        this.characteristics = characteristics;
    }
}
