// Stands in for the Flutter embedding: the platform views controller, only for the static hook the app calls.
package io.flutter.plugin.platform;

public final class PlatformViewsController {
    /** The minified body of a task the controller posts (its own lambda); with no platform views it does nothing. */
    public static void b(PlatformViewsController controller) {
    }
}
