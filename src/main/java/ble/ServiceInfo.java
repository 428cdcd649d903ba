package ble;

import java.util.List;

import app.ble.channel.GattService;

/** A discovered GATT service: its uuid and its characteristics (CharacteristicInfo). */
public final class ServiceInfo extends GattService {
    public ServiceInfo(String uuid, List characteristics) {
        super(uuid, characteristics);
    }
}
