/*
 * Holds the state of one Wi-Fi Aware transfer, from attach through discovery, data-path request
 * and TCP socket setup to shutdown. attach() registers an AwareAttachCallback. Once a peer is
 * known, requestDataPath asks ConnectivityManager for an Aware network; the publisher first binds
 * a server socket on a system-chosen port. startPeerLink then uses the stored network and link
 * properties. The publisher hands its server socket and link-local addresses to the connect
 * executor, while the subscriber connects to the peer's link-local address. onSocketAccepted wraps
 * the socket streams in a MultiTaskWorker, and closeWith tears everything down once and queues
 * callers' callbacks.
 */
package app.discovery;

import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.WifiAwareManager;
import android.net.wifi.aware.WifiAwareNetworkSpecifier;
import android.net.wifi.aware.WifiAwareSession;
import android.os.Build;
import android.os.Looper;
import android.system.OsConstants;

import app.playback.dispatch.BackgroundTask;
import adapter.MultiTaskWorker;
import app.tasks.TaskRunnable;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AwareLink {
    /**
     * closeRequested makes teardown run only once, closed lets later closeWith calls answer at
     * once, and the atomic closing flag is what onSocketAccepted checks from other threads.
     */
    public boolean closeRequested;
    public boolean closed;
    public WifiAwareSession awareSession;
    public final AwareConnectionManager host;
    public final String passphrase;
    public final AtomicBoolean closing;
    /**
     * Holds closeWith callbacks that arrive while a close is underway; this class only adds to it.
     */
    public final ArrayList pendingCallbacks;
    /**
     * Both latches start at one and can be released from several paths; a countDown on a latch
     * already at zero has no effect, so releasing twice does no harm.
     */
    public final CountDownLatch attachDoneLatch;
    public final CountDownLatch sessionLatch;
    public final ExecutorService closeExecutor;
    public final ExecutorService readExecutor;
    /**
     * Has one worker thread and a queue bounded at 24: with one task running and 24 waiting, the
     * next submission is rejected by the default abort policy with a RejectedExecutionException.
     */
    public final ThreadPoolExecutor sendExecutor;
    /** The names ShutdownTask reads the two single-thread executors by. */
    public final ExecutorService connector;
    public final ExecutorService reader;
    /**
     * The UTF-8 form of serviceName, used both as publish service info and as the message payload
     * the publisher sends to the peer.
     */
    public final byte[] serviceNameBytes;
    public final LinkedHashSet listeners;
    public final String serviceName;
    public final boolean publisher;
    public PeerHandle peerHandle;
    public DiscoverySession discoverySession;
    public AwareNetworkCallback networkCallback;
    public Network network;
    public LinkProperties linkProperties;
    /**
     * These socket-related fields are volatile, so a write on one thread is seen by reads on other
     * threads without locking.
     */
    public volatile ServerSocket serverSocket;
    public volatile Socket socket;
    public volatile MultiTaskWorker streams;
    public volatile Inet6Address peerAddress;
    /**
     * Must lie between 1 and 65535, and peerAddress must be link-local, before a subscriber will
     * try to connect.
     */
    public int peerPort;
    /**
     * Once set, startPeerLink returns early, so at most one connect task is submitted.
     */
    public boolean connecting;
    public boolean connected;
    /** Set once the publisher has sent its port and link-local address to Dart. */
    public boolean ready;

    public AwareLink(AwareConnectionManager awareConnectionManager,
                     String serviceName, boolean publisher, String passphrase) {
        this.host = awareConnectionManager;
        this.serviceName = serviceName;
        this.publisher = publisher;
        this.passphrase = passphrase;
        this.closing = new AtomicBoolean(false);
        this.pendingCallbacks = new ArrayList();
        this.attachDoneLatch = new CountDownLatch(1);
        this.sessionLatch = new CountDownLatch(1);
        this.closeExecutor = Executors.newSingleThreadExecutor(
                new NamedThreadFactory(1));
        this.readExecutor = Executors.newSingleThreadExecutor(
                new NamedThreadFactory(2));
        // These are aliases, not extra threads: connector is closeExecutor and reader is
        // readExecutor.
        this.connector = this.closeExecutor;
        this.reader = this.readExecutor;
        this.sendExecutor = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue(24),
                new NamedThreadFactory(3));
        byte[] bytes = serviceName.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        this.serviceNameBytes = bytes;
        this.listeners = new LinkedHashSet();
    }

    public static final void requestDataPath(AwareLink link, PeerHandle peerHandle) {
        // Does nothing when the link is no longer active or a request was already made, so
        // repeated discovery events do not issue duplicate network requests.
        if (!link.host.isActiveTransfer(link) || link.networkCallback != null) {
            return;
        }
        DiscoverySession discoverySession = link.discoverySession;
        if (discoverySession == null) {
            return;
        }
        try {
            if (link.publisher) {
                ServerSocket serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                // Sixteen zero bytes form the IPv6 wildcard address, and port 0 lets the system
                // pick a free port, so the publisher listens on all interfaces.
                InetAddress byAddress = InetAddress.getByAddress(new byte[16]);
                serverSocket.bind(new InetSocketAddress(byAddress, 0));
                link.serverSocket = serverSocket;
            }
            NetworkSpecifier specifier;
            // From API 29 the specifier can carry the publisher's port and TCP protocol to the
            // peer; older versions only take the passphrase.
            if (Build.VERSION.SDK_INT >= 29) {
                WifiAwareNetworkSpecifier.Builder builder = new WifiAwareNetworkSpecifier.Builder(discoverySession, peerHandle).setPskPassphrase(link.passphrase);
                if (link.publisher) {
                    builder.setPort(link.serverSocket.getLocalPort());
                    builder.setTransportProtocol(OsConstants.IPPROTO_TCP);
                }
                specifier = builder.build();
            } else {
                specifier = discoverySession.createNetworkSpecifierPassphrase(peerHandle, link.passphrase);
            }
            NetworkRequest request = new NetworkRequest
                    .Builder()
                    .addTransportType(5)
                    .setNetworkSpecifier(specifier)
                    .build();
            link.networkCallback = new AwareNetworkCallback(link);
            // If no network is found within 30000 ms, the request times out and the callback is
            // told the network is unavailable.
            link.host.connectivityManager.requestNetwork(request, link.networkCallback, 30000);
            if (link.publisher) {
                // The publisher sends its service name bytes to the peer as message id 1, after
                // the network request is registered.
                discoverySession.sendMessage(peerHandle, 1, link.serviceNameBytes);
            }
        } catch (Exception e) {
            // Any failure, including binding the server socket, is reported as CONNECTION. If it
            // happens before networkCallback is assigned, a later call can try again.
            link.reportError("CONNECTION");
        }
    }

    public final void closeWith(Function1 callback) {
        // Calls from any other looper are reposted through host.handler, and this call returns
        // without doing anything else.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            this.host.handler.post(new BackgroundTask(9, this, callback));
            return;
        }
        // An already closed link answers TRUE at once. Otherwise the callback is queued, and only
        // the first request goes on to tear down.
        if (this.closed) {
            callback.invoke(Boolean.TRUE);
            return;
        }
        this.pendingCallbacks.add(callback);
        if (this.closeRequested) {
            return;
        }
        this.closeRequested = true;
        this.closing.set(true);
        // Iterates a copy, so the listener set can change while each task is completed with false
        // without breaking the loop.
        Iterator it = kotlin.collections.CollectionsKt.toList(this.listeners).iterator();
        while (it.hasNext()) {
            ((AwareSendTask) it.next()).complete(false);
        }
        AwareNetworkCallback awareNetworkCallback = this.networkCallback;
        if (awareNetworkCallback != null) {
            // Each release step swallows its own exception, so one failure never skips the later
            // steps, and each field is cleared either way.
            try {
                this.host.connectivityManager.unregisterNetworkCallback(awareNetworkCallback);
            } catch (Exception e) {
            }
        }
        this.networkCallback = null;
        try {
            DiscoverySession discoverySession = this.discoverySession;
            if (discoverySession != null) {
                discoverySession.close();
            }
        } catch (Exception e) {
        }
        this.discoverySession = null;
        try {
            WifiAwareSession wifiAwareSession = this.awareSession;
            if (wifiAwareSession != null) {
                wifiAwareSession.close();
            }
        } catch (Exception e) {
        }
        this.awareSession = null;
        // The rest of the shutdown runs in ShutdownTask on a new daemon thread, off the main
        // looper; a daemon thread does not keep the process from exiting.
        Thread thread = new Thread(new ShutdownTask(this,0), "nonet-aware-close");
        thread.setDaemon(true);
        thread.start();
    }

    public final void onSocketAccepted(Socket socket) {
        try {
            // The socket is stored even when closing is set, and is then closed straight away.
            this.socket = socket;
            if (this.closing.get()) {
                socket.close();
                return;
            }
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            // A read that blocks longer than 90 seconds throws SocketTimeoutException instead of
            // hanging.
            socket.setSoTimeout(90000);
            InputStream inputStream = socket.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            OutputStream outputStream = socket.getOutputStream();
            Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
            MultiTaskWorker secureStorageWorker = new MultiTaskWorker(inputStream, outputStream);
            this.streams = secureStorageWorker;
            this.host.handler.post(new ShutdownTask(this,1));
            this.readExecutor.execute(new BackgroundTask(10, this, secureStorageWorker));
        } catch (Throwable t) {
            // Checked exceptions such as IOException are rethrown unchanged, not wrapped.
            throw sneakyThrow(t);
        }
    }

    public final void reportError(String reason) {
        this.host.handler.post(new BackgroundTask(8, this, reason));
    }

    public final void startPeerLink() {
        try {
            // Each missing prerequisite makes this return quietly without setting connecting, so
            // it can be called again when more state arrives.
            if (!this.host.isActiveTransfer(this) || this.connecting) {
                return;
            }
            Network network = this.network;
            if (network == null) {
                return;
            }
            LinkProperties linkProperties = this.linkProperties;
            if (linkProperties == null) {
                // If no link properties are stored, they are fetched from ConnectivityManager; the
                // fetched value is not saved to the field.
                linkProperties = this.host.connectivityManager.getLinkProperties(network);
                if (linkProperties == null) {
                    return;
                }
            }
            if (this.publisher) {
                ServerSocket serverSocket = this.serverSocket;
                if (serverSocket == null) {
                    return;
                }
                // Keeps only IPv6 link-local addresses: for example, a list of fe80::1 and an IPv4
                // address becomes just fe80::1. With none left, the method returns.
                Iterable linkAddresses = linkProperties.getLinkAddresses();
                Intrinsics.checkNotNullExpressionValue(linkAddresses, "getLinkAddresses(...)");
                ArrayList addresses = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(linkAddresses, 10));
                Iterator it = linkAddresses.iterator();
                while (it.hasNext()) {
                    addresses.add(((LinkAddress) it.next()).getAddress());
                }
                ArrayList ipv6Addresses = new ArrayList();
                for (Object address : addresses) {
                    if (address instanceof Inet6Address) {
                        ipv6Addresses.add(address);
                    }
                }
                ArrayList linkLocalAddresses = new ArrayList();
                Iterator it2 = ipv6Addresses.iterator();
                while (it2.hasNext()) {
                    Object next = it2.next();
                    if (((Inet6Address) next).isLinkLocalAddress()) {
                        linkLocalAddresses.add(next);
                    }
                }
                if (linkLocalAddresses.isEmpty()) {
                    return;
                }
                // connecting is set before the hand-off, so a second call cannot queue another
                // task.
                this.connecting = true;
                this.closeExecutor.execute(new TaskRunnable(this, serverSocket, linkLocalAddresses, 1));
                return;
            }
            Inet6Address inet6Address = this.peerAddress;
            if (inet6Address == null) {
                return;
            }
            int port = this.peerPort;
            // Rejects ports outside 1 to 65535, such as 0 or 70000, and any address that is not
            // link-local.
            if (1 > port || port >= 65536 || !inet6Address.isLinkLocalAddress()) {
                return;
            }
            String interfaceName = linkProperties.getInterfaceName();
            if (interfaceName == null) {
                return;
            }
            NetworkInterface byName = NetworkInterface.getByName(interfaceName);
            if (byName == null) {
                return;
            }
            // Scope the peer's link-local address to the Aware interface
            Inet6Address byAddress = Inet6Address.getByAddress((String) null, inet6Address.getAddress(), byName);
            this.connecting = true;
            // Runs on closeExecutor, the same single thread the publisher's connect task uses.
            this.closeExecutor.execute(new SocketConnectTask(this, network, byAddress, port));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void attach() {
        try {
            // On any failure, including a null awareManager, both latches are released before the
            // exception is rethrown, so waiters do not block forever.
            this.host.checkNearbyPermission();
            WifiAwareManager wifiAwareManager = this.host.awareManager;
            Intrinsics.checkNotNull(wifiAwareManager);
            wifiAwareManager.attach(new AwareAttachCallback(this), this.host.handler);
        } catch (Exception e) {
            this.attachDoneLatch.countDown();
            this.sessionLatch.countDown();
            throw e;
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable passes through unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
