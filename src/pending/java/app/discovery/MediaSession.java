/*
 * Holds the state of one playback session for a PlaybackClock owner: playback flags, position and
 * timing, the player, a pending Flutter result and callback, and error details. Only active,
 * lastError and lastUpdate are atomic; the rest are plain public fields that are read and written
 * directly.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import adapter.DispatchTask;

import kotlinx.coroutines.Job;

import tasks.Gate;

public final class MediaSession {
  public final AtomicBoolean active;
  public final boolean autoPlay, loop;
  public boolean closed, ready;
  public final AtomicReference lastError;
  public final AtomicLong lastUpdate;
  public final LinkedHashMap listeners;
  public g0.p_2 player;
  public final Gate latch;
  public DispatchTask trackInfo;
  public long position, timestamp;
  public final PlaybackClock owner;
  public SessionState currentState;
  public String status;
  public Job pendingCallback;
  public Integer errorCode;
  public MethodChannel.Result pendingResult;

  public MediaSession(LinkedHashMap listeners, boolean loop, boolean autoPlay, PlaybackClock owner) {
    this.listeners = listeners;
    this.loop = loop;
    this.autoPlay = autoPlay;
    this.owner = owner;
    this.active = new AtomicBoolean(true);
    this.lastError = new AtomicReference(null);
    this.lastUpdate = new AtomicLong(0);
    this.latch = new Gate();
    this.status = "prepared";
    // A new session starts active, with status "prepared", no last error, lastUpdate 0 and
    // timestamp -1, while position stays 0.
    this.timestamp = -1L;
  }}
