/*
 * Manages one Wi-Fi Aware link from end to end. attach creates the Aware session, and the attach
 * callback starts publishing or subscribing. requestPeerNetwork then asks ConnectivityManager for
 * a network to the discovered peer, and linkLocalConnect launches socket work once link-local IPv6
 * addressing is known. The publisher listens on its own ServerSocket, whose port goes into the
 * network specifier; the subscriber connects to peerAddress and peerPort. Native objects are
 * touched on the main handler and socket work on the single-thread executors, while closeAsync
 * tears everything down once.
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

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import adapter.DispatchTask;
import adapter.MultiTaskWorker;
import app.dispatch2.DispatchRunnable;

/**
 * Possède une session Aware, son réseau Wi-Fi local et un unique socket stream.
 */
public final class AwareConnection {
    /**
     * Write tasks registered on this connection. closeAsync casts every entry to AwareWriteTask
     * and calls finish(false) on it, so only that type may be added.
     */
    public final LinkedHashSet listeners;

    public final AwareController plugin;
    public final java.lang.String serviceName;
    public final boolean publisher;
    public final java.lang.String passphrase;
    /**
     * Becomes true when closing starts. onSocketAccepted checks it so that a socket arriving after
     * close is closed at once.
     */
    public final AtomicBoolean closed;

    public final ArrayList pendingCallbacks;
    public boolean closeStarted;
    public boolean finished;

    /**
     * Both latches start at one. attachedLatch is released on every attach outcome, and failLatch
     * on every attach failure and when a stale session is dropped. Extra countDown calls on a
     * released latch have no effect.
     */
    public final CountDownLatch attachedLatch;
    public final CountDownLatch failLatch;
    public final ExecutorService workerExecutor;
    public final ExecutorService ioExecutor;
    /**
     * One worker thread with room for at most 24 waiting tasks. Under the default rejection
     * policy, a further task makes execute throw RejectedExecutionException.
     */
    public final ThreadPoolExecutor socketExecutor;
    /**
     * UTF-8 bytes of serviceName, sent as service-specific info when publishing and as the message
     * to the peer after the network request.
     */
    public final byte[] serviceNameBytes;

    public WifiAwareSession session;
    public DiscoverySession discoverySession;
    public PeerHandle peerHandle;

    public AwareNetworkCallback networkCallback;
    public Network network;
    public LinkProperties linkProperties;
    public volatile Inet6Address peerAddress;
    public int peerPort;
    public boolean linkChecked;
    /** Set once the publisher has sent its port and link-local address to Dart. */
    public boolean parametersSent;
    public boolean started;

    /** ServerSocket local du rôle éditeur mobile, créé avant la requête réseau. */
    public volatile ServerSocket serverSocket;
    /** Socket TCP connectée ou acceptée. */
    public volatile Socket socket;
    /** Flux d'entrée/sortie de la socket courante. */
    public volatile MultiTaskWorker channel;


    public AwareConnection(final AwareController plugin, final java.lang.String serviceName, final boolean publisher, final java.lang.String passphrase) {
        this.plugin = plugin;
        this.serviceName = serviceName;
        this.publisher = publisher;
        this.passphrase = passphrase;
        this.closed = new AtomicBoolean(false);
        this.pendingCallbacks = new ArrayList();
        this.attachedLatch = new CountDownLatch(1);
        this.failLatch = new CountDownLatch(1);
        this.workerExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
        this.ioExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
        this.socketExecutor = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(24),
                new NamedThreadFactory(3));
        final byte[] bytes = serviceName.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        this.serviceNameBytes = bytes;
        this.listeners = new LinkedHashSet();
    }

    /**
     * Demande le réseau Wi-Fi Aware vers le pair découvert.
     */
    public static final void requestPeerNetwork(final AwareConnection awareConnection, final PeerHandle peerHandle) {
        // Only the current link may request a network, and only once: a non-null networkCallback
        // means a request is already out.
        if (awareConnection.plugin.isCurrentLink(awareConnection) && awareConnection.networkCallback == null) {
            final DiscoverySession discovery = awareConnection.discoverySession;
            if (discovery == null) return;
            try {
                if (awareConnection.publisher) {
                    final ServerSocket serverSocket = new ServerSocket();
                    serverSocket.setReuseAddress(true);
                    final byte[] bArr = new byte[16];
                    final InetAddress byAddress = InetAddress.getByAddress(bArr);
                    // Port 0 lets the system choose a free port. The publisher must bind before
                    // building the specifier, because that chosen port is written into it.
                    serverSocket.bind(new InetSocketAddress(byAddress, 0));
                    awareConnection.serverSocket = serverSocket;
                }
                NetworkSpecifier build;
                // From API 29 the specifier builder can also carry the publisher's TCP port. Older
                // releases fall back to the passphrase-only specifier from the discovery session.
                if (Build.VERSION.SDK_INT >= 29) {
                    final WifiAwareNetworkSpecifier.Builder pskPassphrase = new WifiAwareNetworkSpecifier.Builder(discovery, peerHandle).setPskPassphrase(awareConnection.passphrase);
                    if (awareConnection.publisher) {
                        final ServerSocket serverSocket2 = awareConnection.serverSocket;
                        Intrinsics.checkNotNull(serverSocket2);
                        pskPassphrase.setPort(serverSocket2.getLocalPort());
                        pskPassphrase.setTransportProtocol(OsConstants.IPPROTO_TCP);
                    }
                    build = pskPassphrase.build();
                } else {
                    build = discovery.createNetworkSpecifierPassphrase(peerHandle, awareConnection.passphrase);
                }
                final NetworkRequest build2 = new NetworkRequest.Builder().addTransportType(5).setNetworkSpecifier(build).build();
                final AwareNetworkCallback awareNetworkCallback = new AwareNetworkCallback(awareConnection);
                // Stored before requestNetwork, so a repeated discovery event sees the field set
                // and issues no second request.
                awareConnection.networkCallback = awareNetworkCallback;
                // The last argument is a timeout in milliseconds, so the request gives up if no
                // network appears within 30 seconds.
                awareConnection.plugin.connectivityManager.requestNetwork(build2, awareNetworkCallback, 30000);
                if (awareConnection.publisher) {
                    // Only the publisher messages the peer, with message id 1 and the service name
                    // bytes, and only after the network request is registered.
                    discovery.sendMessage(peerHandle, 1, awareConnection.serviceNameBytes);
                }
            } catch (final Exception ignored) {
                // Any failure here, including a bind error on the server socket, is reported as
                // CONNECTION through the main handler.
                awareConnection.fail("CONNECTION");
            }
        }
    }

    /**
     * Ferme les objets natifs sur le thread principal puis termine la fermeture
     * sur un thread dédié. Le callback est appelé immédiatement si la fermeture
     * est déjà terminée.
     */
    public final void closeAsync(final Function1 function1) {
        // All native teardown happens on the main thread. From any other thread the callback is
        // wrapped in a DispatchTask, posted to the main handler, and this call returns.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            this.plugin.mainHandler.post(new DispatchTask(11, this, function1));
            return;
        }
        // Once a close has finished, later callers are answered at once with true.
        if (this.finished) {
            function1.invoke(true);
            return;
        }
        this.pendingCallbacks.add(function1);
        // A caller arriving while a close is in progress only queues its callback, so the teardown
        // below runs once.
        if (this.closeStarted) {
            return;
        }
        this.closeStarted = true;
        // Set before anything is closed, so socket code on other threads starts dropping new
        // sockets right away.
        this.closed.set(true);
        // Iterates over a copy, so the listener set may change during finish calls without
        // breaking the loop.
        for (final Object listener : CollectionsKt.toList(this.listeners)) {
            ((AwareWriteTask) listener).finish(false);
        }
        final AwareConnection connection = this;
        final AwareNetworkCallback callback = connection.networkCallback;
        // The network callback, discovery session and Aware session are each closed in their own
        // try block, so one failure does not skip the rest; each field is then cleared.
        if (callback != null) {
            try {
                this.plugin.connectivityManager.unregisterNetworkCallback(callback);
            } catch (final Exception ignored) {
            }
        }
        this.networkCallback = null;
        try {
            final DiscoverySession discovery = this.discoverySession;
            if (discovery != null) {
                discovery.close();
            }
        } catch (final Exception ignored) {
        }
        this.discoverySession = null;
        try {
            WifiAwareSession wifiSession = this.session;
            if (wifiSession != null) {
                wifiSession.close();
            }
        } catch (final Exception ignored) {
        }
        this.session = null;
        // The remaining close work runs in AwareCloser on a separate daemon thread, so the main
        // thread returns at once and the thread does not keep the process alive.
        final java.lang.Thread thread = new Thread(new AwareCloser(this, 0), "nonet-aware-close");
        thread.setDaemon(true);
        thread.start();
    }

    public final void onSocketAccepted(final Socket socket) {
        try {
            // The socket is recorded before the closed check, so the field holds it even when it
            // is closed straight away.
            this.socket = socket;
            if (this.closed.get()) {
                socket.close();
                return;
            }
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            // Reads block at most 90 seconds before throwing SocketTimeoutException.
            socket.setSoTimeout(90000);
            final InputStream inputStream = socket.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            final OutputStream outputStream = socket.getOutputStream();
            Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
            final MultiTaskWorker multiTaskWorker = new MultiTaskWorker(inputStream, outputStream);
            this.channel = multiTaskWorker;
            this.plugin.mainHandler.post(new AwareCloser(this, 1));
            this.ioExecutor.execute(new DispatchTask(12, this, multiTaskWorker));
        } catch (final Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Signale un échec sur le thread principal.
     */
    public final void fail(final java.lang.String string) {
        // Only queues the code; the failure handling runs later on the main thread, so any thread
        // may call this.
        this.plugin.mainHandler.post(new DispatchTask(10, this, string));
    }

    /**
     * Ouvre le socket seulement quand les propriétés de lien contiennent
     * explicitement une adresse IPv6 locale non globale.
     */
    public final void linkLocalConnect() {
        try {
            // Does nothing for a stale link, or once socket work has already been launched.
            if (!this.plugin.isCurrentLink(this) || this.linkChecked) return;
            final Network network = this.network;
            if (network == null) return;
            LinkProperties linkProperties = this.linkProperties;
            if (linkProperties == null) {
                // Without cached link properties, asks ConnectivityManager directly. The value
                // fetched here is not stored back.
                linkProperties = this.plugin.connectivityManager.getLinkProperties(network);
                if (linkProperties == null) return;
            }
            if (!this.publisher) {
                final Inet6Address peerAddress = this.peerAddress;
                if (peerAddress == null) return;
                final int peerPort = this.peerPort;
                // The subscriber needs a port in 1..65535 and a link-local peer address. For
                // example, port 0 or 65536 returns early and leaves linkChecked false, so a later
                // call can retry.
                if (1 <= peerPort && peerPort < 65536 && peerAddress.isLinkLocalAddress()) {
                    final String interfaceName = linkProperties.getInterfaceName();
                    if (interfaceName == null) return;
                    final NetworkInterface byName = NetworkInterface.getByName(interfaceName);
                    if (byName == null) return;
                    // Rebuilds the peer address with the Aware interface as its scope, since a
                    // link-local IPv6 address cannot be reached without knowing its interface.
                    final Inet6Address byAddress2 = Inet6Address.getByAddress(null, peerAddress.getAddress(), byName);
                    this.linkChecked = true;
                    this.workerExecutor.execute(new AwareTask(this, network, byAddress2, peerPort, 0));
                    return;
                }
                return;
            } else {
                final ServerSocket serverSocket = this.serverSocket;
                if (serverSocket == null) return;
                // The publisher keeps only the link-local IPv6 addresses of the link. For example,
                // a link holding one link-local and one global address keeps just the link-local
                // one.
                final Iterable<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                Intrinsics.checkNotNullExpressionValue(linkAddresses, "getLinkAddresses(...)");
                final ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(linkAddresses, 10));
                final Iterator<LinkAddress> it = linkAddresses.iterator();
                while (it.hasNext()) {
                    final LinkAddress linkAddress = it.next();
                    arrayList.add(linkAddress.getAddress());
                }
                final ArrayList arrayList2 = new ArrayList();
                for (final Object next : arrayList) {
                    if (next instanceof Inet6Address) {
                        arrayList2.add(next);
                    }
                }
                final ArrayList arrayList3 = new ArrayList();
                for (final Object next : arrayList2) {
                    if (((Inet6Address) next).isLinkLocalAddress()) {
                        arrayList3.add(next);
                    }
                }
                // With no link-local address yet, returns without setting linkChecked, so a later
                // link update can try again.
                if (arrayList3.isEmpty()) return;
                this.linkChecked = true;
                this.workerExecutor.execute(new DispatchRunnable(this, serverSocket, arrayList3, 1));
            }
        } catch (final Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Attache une session Aware.
     */
    public final void attach() {
        try {
            // Checks the permission before attaching. Any exception, including a null
            // awareManager, releases both latches so that waiters are not stuck, and is then
            // rethrown.
            this.plugin.checkNearbyPermission();
            WifiAwareManager awareManager = this.plugin.awareManager;
            Intrinsics.checkNotNull(awareManager);
            awareManager.attach(new WifiAwareAttachCallback(this), this.plugin.mainHandler);
        } catch (final Exception wifiException) {
            this.attachedLatch.countDown();
            this.failLatch.countDown();
            throw wifiException;
        }
    }

    // Relance une exception vérifiée sans la déclarer.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Throws the given throwable unchanged. The unchecked cast lets checked exceptions through
        // without a throws clause, and the RuntimeException return type lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
