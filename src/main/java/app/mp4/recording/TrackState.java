/*
 * Mutable bookkeeping for one TrackConfig: a deque of pending SampleEntry items plus position,
 * byte, time and remaining counters; lastSampleTime starts at -1 while the other counters start at
 * zero.
 */
package app.mp4.recording;

import java.util.ArrayDeque;

public final class TrackState { public final TrackConfig trackConfig; public final ArrayDeque<SampleEntry> pending = new ArrayDeque<>(); public long position; public long totalBytes; public long startTime; public long endTime; public long lastSampleTime = -1; public long remaining; public TrackState(TrackConfig trackConfig) { this.trackConfig = trackConfig; } }
