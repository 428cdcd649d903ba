/*
 * Tears down native state tied to one FlutterEngine. Before a restart it closes the recording
 * gate, stops current media, releases all findings and finishes any playback session. Before
 * destruction it clears EngineManager's shared statics, but only if they still point at this
 * engine.
 */
package app.discovery;

import android.content.Context;

import fr.talremex.nonetchat.SystemDiscoveryReceiver;

import io.flutter.embedding.engine.FlutterEngine;

public final class EngineLifecycleHandler implements FlutterEngine.EngineLifecycleListener {
    public final LocalMediaPlugin connection;
    public final FindingPlugin state;
    public final TalkiePcmPlugin channelBridge;
    public final FlutterEngine engine;

    public EngineLifecycleHandler(LocalMediaPlugin localMediaPlugin, FindingPlugin findingPlugin, TalkiePcmPlugin channelBridge, FlutterEngine flutterEngine) {
        this.connection = localMediaPlugin;
        this.state = findingPlugin;
        this.channelBridge = channelBridge;
        this.engine = flutterEngine;
    }

    @Override // io.flutter.embedding.engine.FlutterEngine.EngineLifecycleListener
    public void onPreEngineRestart() {
        // A failure while closing the gate is swallowed so the remaining teardown steps still run.
        try {
            RecordingBinding recordingOwner = this.connection.session;
            if (recordingOwner != null) {
                app.mp4.recording.RecordingPolicy gate = recordingOwner.ownershipGate;
                if (gate != null) {
                    gate.disable();
                }
            }
        } catch (Throwable th) {
        }
        MediaOwner mediaOwner = this.connection.owner;
        if (mediaOwner != null) {
            // The owner's token identifies which media to stop. With no owner, nothing is stopped.
            this.connection.stopMedia(mediaOwner.token);
        }
        this.state.releaseAll();
        TalkiePcmPlugin channelBridge = this.channelBridge;
        PlaybackSession playbackSession = channelBridge.session;
        if (playbackSession != null) {
            channelBridge.finishSession(playbackSession, null);
        }
    }

    @Override // io.flutter.embedding.engine.FlutterEngine.EngineLifecycleListener
    public void onEngineWillDestroy() {
        // An older engine destroyed after start created a newer one fails this check. So it
        // cannot wipe the newer engine's channel and receiver.
        if (EngineManager.engine == this.engine) {
            EngineManager.engine = null;
            EngineManager.engineState.retained = false;
            EngineManager.channel = null;
            EngineManager.activeHost = null;
            EngineManager.wakePending = false;
            EngineManager.sleepPending = false;
            SystemDiscoveryReceiver systemDiscoveryReceiver = EngineManager.receiver;
            if (systemDiscoveryReceiver != null) {
                Context context = EngineManager.appContext;
                if (context != null) {
                    // The receiver is unregistered through the stored application context, so
                    // appContext is cleared only after this step.
                    context.unregisterReceiver(systemDiscoveryReceiver);
                }
            }
            EngineManager.receiver = null;
            EngineManager.appContext = null;
            // complete(FALSE) is applied only while isCompleted() is false, matching how
            // setUiVisible treats the same flag.
            if (!EngineManager.stateFlag.isCompleted()) {
                EngineManager.stateFlag.complete(Boolean.FALSE);
            }
        }
    }
}
