/*
 * Holds mutable state for one beacon notice preview. A session starts open and not started. The
 * confirmation callback in CallbackTask sets started and timeoutTask on success, or clears open on
 * failure.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import adapter.DispatchTask;

public final class PreviewSession {
    public boolean started;
    public boolean open;
    public final java.util.ArrayList<io.flutter.plugin.common.MethodChannel.Result> pendingCalls;
    public final LinkedHashMap<String, Object> results;
    public final ServiceRegistration channel;
    public DispatchTask timeoutTask;

    public PreviewSession(LinkedHashMap<String, Object> result, ServiceRegistration channel) {
        this.results = result;
        this.channel = channel;
        this.open = true;
        this.pendingCalls = new ArrayList<>();
    }
}
