// Stands in for the shared_preferences Flutter plugin: its Pigeon API, only for the codec getter the app calls.
package io.flutter.plugins.sharedpreferences;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public final class SharedPreferencesAsyncApi {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** The minified getter of the API's message codec; the plugin's own types are not served, so the standard codec. */
        public MessageCodec<Object> k() {
            return StandardMessageCodec.INSTANCE;
        }
    }
}
