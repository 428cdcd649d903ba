// Stands in for the service browser of a Flutter NSD (network service discovery) plugin, not in
// this repository: its NsdManager and channel, and the queue that runs resolves one at a time.
package nsd.platform;

import android.net.nsd.NsdManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

public final class NsdBrowser {
    /** Resolves waiting for the current one to end: (ServiceKey, ResolveListener) pairs. */
    public static final Queue<Pair<Object, Object>> pendingResolves = new ConcurrentLinkedQueue<>();
    /** True while a resolve is running. */
    public static final AtomicBoolean resolving = new AtomicBoolean(false);

    public final NsdManager nsdManager;
    public final MethodChannel channel;

    public NsdBrowser(NsdManager nsdManager, MethodChannel channel) {
        this.nsdManager = nsdManager;
        this.channel = channel;
    }
}
