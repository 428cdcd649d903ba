package bandwidth;

/**
 * What a NetworkTypeUpdate's weak reference holds: the bandwidth meter to update.
 */
public final class MeterRef {
    public final BandwidthMeter meter;

    public MeterRef(BandwidthMeter meter) {
        this.meter = meter;
    }
}
