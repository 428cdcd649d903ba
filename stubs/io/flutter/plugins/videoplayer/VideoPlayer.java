// Stands in for the video_player Flutter plugin: its player, only for the dispose callback type.
package io.flutter.plugins.videoplayer;

public abstract class VideoPlayer {
    public interface DisposeHandler {
        void onDispose();
    }
}
