package app.ble.channel;

/** Manufacturer data put in an advertisement: the company identifier and its payload. */
public final class ServiceSpec {
    public final Long companyIdentifier;
    public final byte[] data;

    public ServiceSpec(Long companyIdentifier, byte[] data) {
        this.companyIdentifier = companyIdentifier;
        this.data = data;
    }
}
