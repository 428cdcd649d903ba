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

import kotlinx.coroutines.sync.Mutex;

public final class FeedbackSession {
  public final AtomicBoolean active;
  public final boolean autoPlay, loop;
  public boolean closed, ready;
  public final AtomicReference lastError;
  public final AtomicLong lastUpdate;
  public final LinkedHashMap listeners;
  public concurrency.CoroutineSlot player;
  public final Mutex latch;
  public DispatchTask trackInfo;
  public long position, timestamp;
  public final PlaybackClock mediaViewer;
  public FeedbackPulsePlayer currentState;
  public String status;
  public Job pendingCallback;
  public Integer errorCode;
  public MethodChannel.Result pendingResult;

  public FeedbackSession(LinkedHashMap listeners, boolean loop, boolean autoPlay, PlaybackClock owner) {
    this.listeners = listeners;
    this.loop = loop;
    this.autoPlay = autoPlay;
    this.mediaViewer = owner;
    this.active = new AtomicBoolean(true);
    this.lastError = new AtomicReference(null);
    this.lastUpdate = new AtomicLong(0);
    this.latch = kotlinx.coroutines.sync.MutexKt.Mutex(false);
    this.status = "prepared";
    // A new session starts active, with status "prepared", no last error, lastUpdate 0 and
    // timestamp -1, while position stays 0.
    this.timestamp = -1L;
  }

  /** Set by startJob to ask the running loop for one more pass. */
  public boolean allowRetry;
  /** The tracker sequence of the prepare or update that pendingResult answers. */
  public long revision;

  // The names the finding plugin reads a feedback record by.
  public LinkedHashMap getValues() { return listeners; }
  public PlaybackClock getOptions() { return mediaViewer; }
  public String getOutcome() { return status; }
  public void setOutcome(String outcome) { status = outcome; }

  // The names the feedback loop and its steps read the session by: the session is on while
  // active, lastError holds the pulse asked for, lastUpdate the end of the running tone loop,
  // errorCode its band and currentState its player.
  public AtomicBoolean getFeedback() { return active; }
  public AtomicReference<FeedbackPulse> getRequestedOwner() { return (AtomicReference<FeedbackPulse>) lastError; }
  public long getPendingGeneration() { return revision; }
  public PlaybackClock getTracker() { return mediaViewer; }
  public String getPendingStatus() { return status; }
  public Job getRequest() { return pendingCallback; }
  public void setRequest(Job job) { pendingCallback = job; }
  public Mutex getGate() { return latch; }
  public boolean getPulsesEnabled() { return loop; }
  public FeedbackPulsePlayer getSession() { return currentState; }
  public void setSession(FeedbackPulsePlayer player) { currentState = player; }
  public AtomicLong getUntil() { return lastUpdate; }
  public Integer getPlatformId() { return errorCode; }
  public AtomicLong getPulseUntil() { return lastUpdate; }
  public FeedbackPulsePlayer getPulsePlayer() { return currentState; }
  public void setPulsePlayer(FeedbackPulsePlayer player) { currentState = player; }
  public void setPlatformId(Integer band) { errorCode = band; }

  public boolean getResumed() { return ready; }
  public void setResumed(boolean value) { ready = value; }

  /** The retire step's name for close. */
  public void stopOutput() { close(); }

  /** Stops the tone loop, if one is playing. */
  public void close() {
    FeedbackPulsePlayer player = currentState;
    if (player != null) {
      player.release();
    }
  }
}
