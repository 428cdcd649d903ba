package ble;

/** A discovered descriptor: its uuid. */
public final class DescriptorInfo {
    public final String uuid;

    public DescriptorInfo(String uuid) {
        this.uuid = uuid;
    }
}
