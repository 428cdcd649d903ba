// Stands in for the Flutter embedding: a FragmentActivity that hosts a Flutter engine and draws nothing of its own.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * On create it takes the engine from provideFlutterEngine (or makes its own) and attaches the engine's plugins to
 * itself; it forwards permission and activity results to the plugins' listeners; on destroy it detaches them and
 * destroys the engine only when shouldDestroyEngineWithHost() says so.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine engine = provideFlutterEngine(this);
        if (engine == null) {
            engine = new FlutterEngine(this);
            ownsEngine = true;
        }
        flutterEngine = engine;
        engine.getPlugins().attachToActivity(this);
    }

    /** The engine to host; null makes the activity create its own. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /** Whether the engine goes with this activity; by default only an engine the activity made itself. */
    public boolean shouldDestroyEngineWithHost() {
        return ownsEngine;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterEngine != null) {
            flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) {
            flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        FlutterEngine engine = flutterEngine;
        if (engine != null) {
            engine.getPlugins().detachFromActivity(this, isChangingConfigurations());
            flutterEngine = null;
            if (shouldDestroyEngineWithHost()) {
                engine.destroy();
            }
        }
        super.onDestroy();
    }
}
