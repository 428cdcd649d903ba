package playbackaudio;

import android.content.BroadcastReceiver;

/**
 * An audio broadcast receiver of a player: DispatchTask (app.playback.dispatch) kind 17
 * unregisters it and kind 18 tells its host's controller of the event (state 3, not playing)
 * while its config is enabled. Nothing in the tree constructs those kinds: this is their payload
 * type only; the broadcast handling is the subclass's.
 */
public abstract class AudioReceiver extends BroadcastReceiver {
    public Config config;
    public Host host;

    public static final class Config {
        public boolean enabled;
    }

    public static final class Host {
        public Controller controller;
    }

    public interface Controller {
        void setState(int reason, boolean playing);
    }
}
