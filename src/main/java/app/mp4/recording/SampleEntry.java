/*
 * An immutable record of one sample entry: its timestamp, index and BackgroundTask format.
 */
package app.mp4.recording;

import app.playback.dispatch.BackgroundTask;

public final class SampleEntry { public final long timestamp; public final int index; public final BackgroundTask format; public SampleEntry(long timestamp, int index, BackgroundTask format) { this.timestamp = timestamp; this.index = index; this.format = format; } }
