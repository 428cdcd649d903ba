/*
 * Hosts the Flutter UI on an engine from EngineManager that is kept alive when the activity goes
 * away; the host is marked attached and the last exit acknowledged before the engine is
 * returned. On creation it applies the screen-security setting from DeviceState. Pausing or losing
 * focus ends the active playback session when it belongs to this activity, and resuming tells
 * Flutter that the radios may have changed.
 */
package fr.talremex.nonetchat;

import app.discovery.EngineManager;
import app.discovery.DiscoveryManager;
import app.discovery.DeviceState;
import app.discovery.PlaybackSession;
import app.discovery.TalkiePcmPlugin;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterFragmentActivity {
    public final String sessionId = UUID.randomUUID().toString();

    public final boolean applyScreenSecurity(boolean secure) {
        // A finishing or destroyed activity returns false without touching the window.
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        // From API 33 only the recents screenshot is toggled and true is always returned; older
        // versions set or clear window flag 8192 and return false if reading the flag back
        // disagrees with the request.
        if (Build.VERSION.SDK_INT >= 33) {
            setRecentsScreenshotEnabled(!secure);
        } else {
            Window window = getWindow();
            if (secure) {
                window.addFlags(8192);
            } else {
                window.clearFlags(8192);
            }
            if (((getWindow().getAttributes().flags & 8192) != 0) != secure) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        applyScreenSecurity(DeviceState.isScreenSecurityEnabled(this));
    }

    @Override
    public final void onPause() {
        PlaybackSession playbackSession;
        TalkiePcmPlugin talkiePcmPlugin = EngineManager.activeHost;
        if (talkiePcmPlugin != null && (playbackSession = talkiePcmPlugin.session) != null && playbackSession.activity == this) {
            talkiePcmPlugin.finishSession(playbackSession, null);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        MethodChannel methodChannel = EngineManager.channel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("radiosChanged", null);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        TalkiePcmPlugin talkiePcmPlugin;
        PlaybackSession playbackSession;
        if (!hasFocus && (talkiePcmPlugin = EngineManager.activeHost) != null && (playbackSession = talkiePcmPlugin.session) != null && playbackSession.activity == this) {
            talkiePcmPlugin.finishSession(playbackSession, null);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final FlutterEngine provideFlutterEngine(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        EngineManager.engineState.hostAttached = true;
        new DiscoveryManager(context).acknowledgeLastExit();
        return EngineManager.start(context);
    }

    @Override
    public final boolean shouldDestroyEngineWithHost() {
        return false;
    }
}
