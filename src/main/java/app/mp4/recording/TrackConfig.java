/*
 * Immutable per-track settings: a positive track id, a duration from 1 to 0xffffffff, and an
 * enabled flag.
 */
package app.mp4.recording;

public final class TrackConfig { public final int trackId; public final long duration; public final boolean enabled; public TrackConfig(int trackId, long duration, boolean enabled) { FragmentWriter.require(trackId > 0 && duration > 0 && duration <= 0xffffffffL); this.trackId = trackId; this.duration = duration; this.enabled = enabled; } }
