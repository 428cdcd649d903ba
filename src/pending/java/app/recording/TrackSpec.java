/*
 * Immutable track description; the id must be positive and the timescale between 1 and 0xFFFFFFFF,
 * checked through TrackIndex.validate.
 */
package app.recording;

public final class TrackSpec {
  public final int trackId;
  public final long timescale;
  public final boolean keyframeOnly;

  public TrackSpec(int trackId, long timescale, boolean keyframeOnly) {
    TrackIndex.validate(trackId > 0 && timescale > 0 && timescale <= 0xFFFF_FFFFL);
    this.trackId = trackId;
    this.timescale = timescale;
    this.keyframeOnly = keyframeOnly;
  }
}
