// Stands in for the Flutter embedding: the activity callbacks that plugins listen to.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    /** Returns true when it handled the result; later listeners then do not get it. */
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /** Returns true when it handled the result; later listeners then do not get it. */
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
