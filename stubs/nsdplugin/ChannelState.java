// Stands in for the service browser of a Flutter NSD (network service discovery) plugin, not in
// this repository, under the name its other version uses: its NsdManager and channel, and the
// queue that runs resolves one at a time.
package nsdplugin;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import io.flutter.plugin.common.MethodChannel;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import nsd.ServiceDescriptor;

public final class ChannelState {
    /** Resolves waiting for the current one to end: (ServiceDescriptor, NsdManager.ResolveListener) pairs. */
    public static final Queue<Pair<Object, Object>> pendingResolves = new ConcurrentLinkedQueue<>();
    /** True while a resolve is running. */
    public static final AtomicBoolean resolving = new AtomicBoolean(false);

    public final NsdManager nsdManager;
    public final MethodChannel channel;

    public ChannelState(NsdManager nsdManager, MethodChannel channel) {
        this.nsdManager = nsdManager;
        this.channel = channel;
    }

    /** Tells Dart about a resolved service, then resolves the next queued one. */
    public static void onServiceResolved(ServiceDescriptor key, ChannelState state, NsdServiceInfo info) {
        Map<String, Object> event = new HashMap<>();
        event.put("name", key.name);
        event.put("type", key.type);
        InetAddress host = info.getHost();
        event.put("host", host == null ? null : host.getHostAddress());
        event.put("port", info.getPort());
        state.channel.invokeMethod("discoveryServiceResolved", event);
        Pair<Object, Object> next = pendingResolves.poll();
        if (next == null) {
            resolving.set(false);
            return;
        }
        ServiceDescriptor nextKey = (ServiceDescriptor) next.getFirst();
        NsdServiceInfo nextInfo = new NsdServiceInfo();
        nextInfo.setServiceName(nextKey.name);
        nextInfo.setServiceType(nextKey.type);
        state.nsdManager.resolveService(nextInfo, (NsdManager.ResolveListener) next.getSecond());
    }
}
