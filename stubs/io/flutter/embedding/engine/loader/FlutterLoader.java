// Stands in for the Flutter embedding: loads the Flutter runtime and finds the app's Dart bundle (here nothing to load).
package io.flutter.embedding.engine.loader;

import android.content.Context;

public final class FlutterLoader {
    private boolean started;

    public void startInitialization(Context applicationContext) {
        started = true;
    }

    /** Completes startInitialization; args (Flutter shell flags) may be null. */
    public void ensureInitializationComplete(Context applicationContext, String[] args) {
        if (!started) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
    }

    /** The asset folder of the Dart bundle. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
