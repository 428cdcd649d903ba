// Stands in for the url_launcher Flutter plugin: its Pigeon API, only for the codec getter the app calls.
package io.flutter.plugins.urllauncher;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public final class UrlLauncherApi {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** The minified getter of the API's message codec; the plugin's own types are not served, so the standard codec. */
        public MessageCodec<Object> c() {
            return StandardMessageCodec.INSTANCE;
        }
    }
}
