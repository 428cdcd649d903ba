/*
 * Stand-in for the PDF view plugin's platform view under the name adapter.DispatchTask kind 26
 * uses (the plugin is not served, and nothing in the app registers it): a document view that
 * renders nothing and keeps the last view state it was given.
 */
package app.bluetooth;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class PdfView {
    /** Set once the platform view is disposed. */
    public boolean disposed;
    /** Set while the host activity is paused. */
    public boolean paused;
    /** The view that shows the document; null until one is attached. */
    public View contentView;
    /** The view state last applied (page, zoom, offsets, as Dart sent them). */
    public final Map<Object, Object> state = new HashMap<>();

    public void applyState(Map<?, ?> map) {
        state.clear();
        state.putAll(map);
    }
}
