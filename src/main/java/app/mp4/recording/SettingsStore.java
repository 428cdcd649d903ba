package app.mp4.recording;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

/**
 * Listens to a preview's player on its looper: every batch of player events refreshes the
 * preview's state, and a player error fails the preview.
 */
public final class SettingsStore implements Player.Listener {
    public final PreviewPlayer previewPlayer;

    public SettingsStore(PreviewPlayer previewPlayer) {
        this.previewPlayer = previewPlayer;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        previewPlayer.failed = true;
        previewPlayer.updateState();
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        if (!previewPlayer.released) {
            previewPlayer.updateState();
        }
    }
}
