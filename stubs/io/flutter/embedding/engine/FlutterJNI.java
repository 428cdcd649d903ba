// Stands in for the Flutter embedding: the engine's native bridge, only for the static hook the app calls.
package io.flutter.embedding.engine;

import android.util.Log;

public final class FlutterJNI {
    private FlutterJNI() {
    }

    /** The minified static hook that the app's trace logging calls with a formatted message; here it logs it. */
    public static void a(String message) {
        Log.d("FlutterJNI", message);
    }
}
