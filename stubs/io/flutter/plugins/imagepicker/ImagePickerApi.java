// Stands in for the image_picker Flutter plugin: its Pigeon API, only for the codec getter the app calls.
package io.flutter.plugins.imagepicker;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public final class ImagePickerApi {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** The minified getter of the API's message codec; the plugin's own types are not served, so the standard codec. */
        public MessageCodec<Object> g() {
            return StandardMessageCodec.INSTANCE;
        }
    }
}
