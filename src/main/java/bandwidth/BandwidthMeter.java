package bandwidth;

import android.content.Context;

import androidx.media3.common.util.Clock;

/**
 * The state of a bandwidth meter that DispatchTask (app.playback.dispatch) kind 22 resets on a
 * network type change. Nothing in the tree constructs that kind: this is its payload type only;
 * the estimate table and the sample report are the subclass's.
 */
public abstract class BandwidthMeter {
    public Context context;
    public Clock clock;
    public boolean resetOnNetworkTypeChange;
    public int networkType;
    public String countryCode;
    public long bitrateEstimate;
    public int streamCount;
    public long sampleStartTimeMs;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedMs;
    public final SlidingPercentile percentile = new SlidingPercentile();

    /** The starting estimate for a network type, in bits per second. */
    public abstract long initialBitrateEstimate(int networkType);

    /** Reports one bandwidth sample: elapsed milliseconds, bytes and the estimate. */
    public abstract void reportSample(int elapsedMs, long bytes, long bitrateEstimate);
}
