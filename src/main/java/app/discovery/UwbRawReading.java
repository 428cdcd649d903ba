package app.discovery;

/**
 * One UWB ranging result of the peer: distance in meters, azimuth and elevation in degrees when
 * the radio measures them, and the elapsed-realtime stamp of the measurement in nanoseconds.
 */
public final class UwbRawReading {
    public final Double distance;
    public final Double azimuth;
    public final Double elevation;
    public final Long observedNanos;

    public UwbRawReading(double distance, Double azimuth, Double elevation, long observedNanos) {
        this.distance = distance;
        this.azimuth = azimuth;
        this.elevation = elevation;
        this.observedNanos = observedNanos;
    }
}
