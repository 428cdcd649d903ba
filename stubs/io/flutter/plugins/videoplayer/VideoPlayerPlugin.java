// Stands in for the video_player Flutter plugin, only for the static hook the app calls.
package io.flutter.plugins.videoplayer;

import io.flutter.plugin.common.BinaryMessenger;

public final class VideoPlayerPlugin {
    /**
     * The minified body the app's dispose handlers call with the player's messenger and name; the plugin's own
     * teardown is not served, so nothing is done.
     */
    public static void a(BinaryMessenger messenger, String name) {
    }
}
