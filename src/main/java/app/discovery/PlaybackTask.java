/*
 * Runs one AudioTrack step for a PlaybackSession on the plugin's single-thread executor. Each step
 * that yields a value posts it back to the main thread through mainHandler. Reads are skipped once
 * the session is stopping. Any RuntimeException from the track is swallowed, so main-thread
 * handlers receive null or an unset flag rather than an exception. Kind 0 runs on the main thread,
 * where TaskRunnable posts it, and is the only kind that enqueues further executor work: it chains
 * a kind 3 head-position read.
 */
package app.discovery;

import android.media.AudioTrack;

public final class PlaybackTask implements Runnable {
    public final int kind;
    public final PlaybackSession session;
    public final TalkiePcmPlugin plugin;

    public PlaybackTask(PlaybackSession playbackSession, TalkiePcmPlugin talkiePcmPlugin, int kind) {
        this.kind = kind;
        this.session = playbackSession;
        this.plugin = talkiePcmPlugin;
    }

    // 0: continue or finish a pending session, 1: release the track,
    // 2: report the buffer size, otherwise: report the playback head position.
    @Override // java.lang.Runnable
    public final void run() {
        boolean scheduled;
        boolean hasTrack;
        boolean hasTrack2;
        switch (this.kind) {
            case 0:
                PlaybackSession session = this.session;
                TalkiePcmPlugin plugin = this.plugin;
                TalkiePcmPlugin talkiePcmPlugin = TalkiePcmPlugin.instance;
                if (session.pendingResult != null) {
                    // pendingResult is read again after isActiveSession. Polling continues with a
                    // kind 3 read only while the session is still the plugin's active one.
                    // Otherwise finishSession runs with no caller result, which answers the
                    // pending result with FALSE.
                    if (plugin.isActiveSession(session) && session.pendingResult != null) {
                        plugin.executor.execute(new PlaybackTask(session, plugin, 3));
                    } else {
                        plugin.finishSession(session, null);
                    }
                    break;
                }
                break;
            case 1:
                PlaybackSession session2 = this.session;
                TalkiePcmPlugin plugin2 = this.plugin;
                TalkiePcmPlugin talkiePcmPlugin2 = TalkiePcmPlugin.instance;
                // closed.element is set only after release has run and the track has been cleared. A
                // RuntimeException from release skips the assignment, and that state is what gets
                // posted.
                kotlin.jvm.internal.Ref.BooleanRef closed = new kotlin.jvm.internal.Ref.BooleanRef();
                try {
                    AudioTrack audioTrack = session2.track;
                    if (audioTrack != null) {
                        // pause and flush failures are caught separately so that release still
                        // runs.
                        try {
                            audioTrack.pause();
                            audioTrack.flush();
                        } catch (RuntimeException ignored) {
                        }
                        audioTrack.release();
                    }
                    // With track null, every later buffer-size or position read on this session
                    // yields null.
                    session2.track = null;
                    closed.element = true;
                } catch (RuntimeException ignored2) {
                }
                // Both the close outcome and the session go to the main thread, where they are
                // handled.
                plugin2.mainHandler.post(new app.dispatch2.DispatchRunnable(session2, closed, plugin2, 10));
                break;
            case 2:
                PlaybackSession session3 = this.session;
                TalkiePcmPlugin plugin3 = this.plugin;
                TalkiePcmPlugin talkiePcmPlugin3 = TalkiePcmPlugin.instance;
                Integer bufferSize = null;
                try {
                    // stopping is volatile because finishSession sets it on the main thread while
                    // this runs on the executor. Once it is set, a read queued earlier returns
                    // null instead of querying a track that a kind 1 task is about to release.
                    if (!session3.stopping) {
                        AudioTrack audioTrack2 = session3.track;
                        if (audioTrack2 != null) {
                            hasTrack2 = true;
                        } else {
                            hasTrack2 = false;
                        }
                        if (hasTrack2) {
                            bufferSize = Integer.valueOf(audioTrack2.getBufferSizeInFrames());
                        }
                    }
                } catch (RuntimeException ignored3) {
                }
                plugin3.mainHandler.post(new app.dispatch2.DispatchRunnable(plugin3, session3, bufferSize, 12));
                break;
            default:
                PlaybackSession session4 = this.session;
                TalkiePcmPlugin plugin4 = this.plugin;
                TalkiePcmPlugin talkiePcmPlugin4 = TalkiePcmPlugin.instance;
                Long position = null;
                try {
                    if (!session4.stopping) {
                        AudioTrack audioTrack3 = session4.track;
                        if (audioTrack3 != null) {
                            hasTrack = true;
                        } else {
                            hasTrack = false;
                        }
                        if (hasTrack) {
                            // The head position is an unsigned 32-bit frame count.
                            position = Long.valueOf(audioTrack3.getPlaybackHeadPosition() & 4294967295L);
                        }
                    }
                } catch (RuntimeException ignored4) {
                }
                // scheduled is true only when a position was read and has reached threshold. For
                // example, threshold 48000 with head 48000 gives true, 47999 gives false, and a
                // null position always gives false.
                if (position != null && position.longValue() >= session4.threshold) {
                    scheduled = true;
                } else {
                    scheduled = false;
                }
                plugin4.mainHandler.post(new TaskRunnable(session4, plugin4, position, scheduled));
                break;
        }
    }
}
