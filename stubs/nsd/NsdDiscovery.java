// Stands in for the service browser of a Flutter NSD (network service discovery) plugin, not in
// this repository, under the name a third version of it uses: its NsdManager and channel.
package nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import callbacks.ServiceCallback;

import io.flutter.plugin.common.MethodChannel;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public final class NsdDiscovery {
    public final NsdManager nsdManager;
    public final MethodChannel channel;

    public NsdDiscovery(NsdManager nsdManager, MethodChannel channel) {
        this.nsdManager = nsdManager;
        this.channel = channel;
    }

    /** Tells Dart about a resolved service. */
    public static void onResolved(ServiceCallback key, NsdDiscovery discovery, NsdServiceInfo info) {
        Map<String, Object> event = new HashMap<>();
        event.put("name", key.name);
        event.put("type", key.type);
        InetAddress host = info.getHost();
        event.put("host", host == null ? null : host.getHostAddress());
        event.put("port", info.getPort());
        discovery.channel.invokeMethod("discoveryServiceResolved", event);
    }
}
