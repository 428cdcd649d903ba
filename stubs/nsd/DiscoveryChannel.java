// Stands in for the event sender of a Flutter NSD (network service discovery) plugin, not in this
// repository: tells Dart about one service through the browser's method channel.
package nsd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nsd.platform.NsdBrowser;

public final class DiscoveryChannel {
    private DiscoveryChannel() {
    }

    /** mask is the caller's default-argument mask; it changes nothing here. */
    public static void emit(NsdBrowser browser, String method, ServiceKey key, List<?> args, int mask) {
        Map<String, Object> event = new HashMap<>();
        if (key != null) {
            event.put("name", key.name);
            event.put("type", key.type);
        }
        event.put("args", args);
        browser.channel.invokeMethod(method, event);
    }
}
