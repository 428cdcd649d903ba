/*
 * Method-call handler of the push-to-talk PCM channel (com.nonetchat/talkie_pcm). Kind 9 routes to
 * TalkiePcmPlugin: it only reads the arguments, hands the work to the plugin's executor chain and
 * lets that chain answer.
 *   startSession  {sessionId}         builds and plays the track (DispatchRunnable kind 11), replies
 *                                     true once the started session is still the active one
 *   write         {sessionId, bytes}  writes 16-bit PCM (PluginTask kind 3), replies the samples
 *                                     written (AwareTask kind 1)
 *   drain         {sessionId}         waits until the head position reaches what was written
 *                                     (PlaybackTask kinds 2 and 3), replies true, or false when the
 *                                     session ends first
 *   finishSession {sessionId}         releases the track (PlaybackTask kind 1), replies true
 */
package workers;

import android.app.Activity;

import app.discovery.PlaybackSession;
import app.discovery.PlaybackTask;
import app.discovery.TalkiePcmPlugin;
import app.dispatch2.DispatchRunnable;
import ble.bridge.PluginTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MethodCallRouter implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final Object target;

    public MethodCallRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.kind) {
            default:
                onPcmCall((TalkiePcmPlugin) this.target, call, result);
                return;
        }
    }

    private static void onPcmCall(TalkiePcmPlugin plugin, MethodCall call, MethodChannel.Result result) {
        String sessionId = call.argument("sessionId");
        PlaybackSession current = plugin.session;
        // Calls for another id than the current session's see no session.
        PlaybackSession session = current != null && current.id.equals(sessionId) ? current : null;
        switch (call.method) {
            case "startSession": {
                Activity activity = plugin.activity;
                if (sessionId == null || !TalkiePcmPlugin.ID_PATTERN.matches(sessionId)) {
                    result.error("INVALID", null, null);
                    return;
                }
                if (current != null || plugin.channel == null || activity == null || !plugin.isActivityResumed(activity)) {
                    result.error("UNAVAILABLE", null, null);
                    return;
                }
                PlaybackSession created = new PlaybackSession(activity, sessionId);
                plugin.session = created;
                TalkiePcmPlugin.instance = plugin;
                plugin.executor.execute(new DispatchRunnable(created, plugin, result, 11));
                return;
            }
            case "write": {
                byte[] bytes = call.argument("bytes");
                if (session == null || !plugin.isActiveSession(session)) {
                    result.success(0);
                    return;
                }
                // One write at a time; AwareTask kind 1 clears the flag when it answers.
                if (bytes == null || bytes.length == 0 || bytes.length % 2 != 0 || session.writing) {
                    result.error("INVALID", null, null);
                    return;
                }
                session.writing = true;
                plugin.executor.execute(new PluginTask(session, bytes, plugin, result, 3));
                return;
            }
            case "drain": {
                if (session == null || !plugin.isActiveSession(session)) {
                    result.success(Boolean.FALSE);
                    return;
                }
                if (session.pendingResult != null) {
                    result.error("BUSY", null, null);
                    return;
                }
                session.pendingResult = result;
                plugin.executor.execute(new PlaybackTask(session, plugin, 2));
                return;
            }
            case "finishSession":
                // Like finishSession for a session that is no longer current: nothing to stop.
                if (session == null) {
                    result.success(Boolean.TRUE);
                    return;
                }
                plugin.finishSession(session, result);
                return;
            default:
                result.notImplemented();
        }
    }
}
