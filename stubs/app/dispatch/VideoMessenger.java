/*
 * Stand-in for the PDF view plugin's platform view under the name BackgroundTask kind 23 uses (the
 * plugin is not served, and nothing in the app registers it): a document view that renders
 * nothing and keeps the last layout it was given.
 */
package app.dispatch;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class VideoMessenger {
    /** Set once the platform view is disposed. */
    public boolean disposed;
    /** Set while the host activity is paused. */
    public boolean paused;
    /** The view that shows the document; null until one is attached. */
    public View view;
    /** The layout last applied (page, zoom, offsets, as Dart sent them). */
    public final Map<Object, Object> layout = new HashMap<>();

    public void updateLayout(Map<?, ?> map) {
        layout.clear();
        layout.putAll(map);
    }
}
