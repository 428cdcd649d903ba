/*
 * Runs one of 27 numbered tasks, plus a default error reply, from a single Runnable so that each
 * can be posted to a handler or executor as one object. Each instance holds a kind and three
 * untyped values; run switches on the kind, casts the values to the types that branch expects and
 * does that branch's work. The tasks cover Wi-Fi Aware sockets and events, file export, hotspot
 * proxies, Flutter channel replies, future completion, work-run bookkeeping, fragment transition
 * endings and audio-track release. The only hand-off shown here between branches is kind 6, which
 * posts a kind 7 instance to the main handler with the copy's outcome. Any throwable from a branch
 * leaves run unchanged through rethrow.
 */
package app.tasks;

import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.source.MediaSource;
import com.google.common.collect.ImmutableList;
import app.audio.SharedExecutor;
import app.ble.channel.ConnectionState;
import app.ble.channel.GattCallbackHandler3;
import app.ble.channel.PigeonChannelConfig;
import app.ble.channel.ReleaseListener;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import androidx.emoji2.text.EmojiCompat;
import kotlinx.coroutines.JobKt;
import app.discovery.AwareConnectionManager;
import app.discovery.AwareLink;
import app.discovery.AwareNetworkCallback;
import app.discovery.HexFormatter;
import app.discovery.LocalProxy;
import app.discovery.PendingReply;
import app.discovery.ProxyRecordingUtils;
import app.discovery.RadioPlugin;
import app.discovery.ResultCallbackAdapter;
import app.discovery.ResultDispatcher;
import app.discovery.WifiHotspotSession;
import app.events.EventChannelHandler;
import app.events.ServiceDetails;
import app.functions.Callback;
import app.futures.PendingResult;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import kotlin.io.CloseableKt;
import app.items.ItemAdapter;
import app.items.ItemBinding;
import app.items.ItemCache;
import app.items.ItemEntry;
import app.items.ItemHolder;
import app.items.ItemState;
import app.mp4.recording.PlatformConfirmation;
import app.mp4.recording.RecordingPolicy;
import app.nearby.parcel.CollectionUtil;
import app.playback.dispatch.BackgroundTask;
import app.playback.dispatch.DispatchTask;
import kotlin.jvm.internal.Ref;
import app.refs.ListenerHolder;
import kotlin.ResultKt;
import kotlin.Result.Failure;
import kotlin.Pair;
import app.sqlite.TaskRunner;
import androidx.work.Logger;
import app.work.ParcelWriter;
import app.work.model.WorkRequest;
import androidx.work.impl.model.WorkSpec;
import app.work.processing.WorkCallback;
import androidx.work.impl.StartStopToken;
import app.work.processing.WorkProcessor;
import app.work.processing.WorkRunner;
import androidx.work.impl.WorkLauncherImpl;

import androidx.fragment.app.SpecialEffectsController.Operation;
import androidx.fragment.app.FragmentTransition;
import androidx.fragment.app.FragmentTransitionImpl;

import android.bluetooth.BluetoothGatt;
import android.media.AudioTrack;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

/**
 * Instances are immutable once built, so one can be posted and run on another thread without
 * further setup, though the objects it points to may still change.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Kinds 0 to 26 each select a branch of run; any other value reaches the default branch, which
     * treats the three values as a MethodChannel.Result, an error code and a message.
     */
    public final int kind;
    /**
     * The meaning of first, second and third depends on kind; a value of the wrong type fails with
     * ClassCastException only when run casts it.
     */
    public final Object first;
    public final Object second;
    public final Object third;


    /**
     * Kind comes last in the argument list even though it decides how the three values before it
     * are read.
     */
    public TaskRunnable(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Flushes and releases the AudioTrack; then, even if either call throws, it notifies the
     * listener on the handler and drops one reference from the shared executor count.
     */
    private final void releaseAudioTrack() {
        final AudioTrack audioTrack = (AudioTrack) this.first;
        final Handler handler = (Handler) this.second;
        final ReleaseListener listener = (ReleaseListener) this.third;
        try {
            audioTrack.flush();
            audioTrack.release();
        } finally {
            // The DispatchTask is posted only while the handler's looper thread is alive, since a
            // message posted to a looper whose thread has ended would never run.
            if (handler.getLooper().getThread().isAlive()) {
                handler.post(new DispatchTask(28, listener));
            }
            // The lock covers the count and the executor field together, so a decrement and the
            // shutdown it may trigger happen as one step. Example: with refCount 2 the count
            // becomes 1 and the executor is kept; with refCount 1 it becomes 0, and the executor
            // is shut down and its field cleared.
            synchronized (SharedExecutor.lock) {
                final int count = SharedExecutor.refCount - 1;
                SharedExecutor.refCount = count;
                if (count == 0) {
                    final ExecutorService executor = SharedExecutor.executor;
                    // Dereferences the executor so that a null one fails here with
                    // NullPointerException before shutdown is called.
                    executor.getClass();
                    executor.shutdown();
                    SharedExecutor.executor = null;
                }
            }
        }
    }

    /**
     * The whole switch sits inside one try, so any throwable from a branch, checked or not,
     * reaches the caller through rethrow without being wrapped.
     */
    @Override
    public final void run() {
        try {
            final int taskKind = kind;
            // Only kind 15 reads this flag. It starts as true, so a run whose result cannot be
            // read counts as needing a reschedule.
            boolean rescheduleResult = true;
            switch (taskKind) {
                case 0: {
                    final EmojiCompat.MetadataRepoLoader entry = (EmojiCompat.MetadataRepoLoader) first;
                    final EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) second;
                    final ThreadPoolExecutor executor = (ThreadPoolExecutor) third;
                    try {
                        // EmojiCompatInitializer's background loader (package-private; the default
                        // font config's loader is reachable only through the config's protected
                        // getter) loads through its public load, which runs this same load on a
                        // background executor of its own, so the one handed in is shut down.
                        executor.shutdown();
                        // Returns right after the load call; completion is left to the callback.
                        entry.load(callback);
                        return;
                    } catch (Throwable t) {
                        // A throw from either the shutdown or the load is handed to the callback
                        // as a failure. Shutting down the ThreadPoolExecutor a second time has no
                        // further effect.
                        callback.onFailed(t);
                        executor.shutdown();
                        return;
                    }
                }
                // Waits up to 30 seconds in total for one incoming connection whose local and peer
                // addresses pass matchesLinkLocalScope against the address snapshot and the link's
                // expected peer. A connection that fails the check is closed, and waiting resumes
                // with the time that is left.
                case 1: {
                    final AwareLink thisState = (AwareLink) this.first;
                    final ServerSocket server = (ServerSocket) this.second;
                    final ArrayList snapshot = (ArrayList) this.third;
                    try {
                        // The deadline is absolute, so time spent on rejected connections comes
                        // out of the same 30 second budget rather than restarting it.
                        final long deadline = SystemClock.elapsedRealtime() + 30000L;
                        Socket socket = null;
                        // Checking the closing flag before each accept lets a shutdown of the link
                        // end the wait between attempts. A loop that ends this way leaves socket
                        // null, which becomes the cancelled error below.
                        while (!thisState.closing.get() && socket == null) {
                            final long remaining = deadline - SystemClock.elapsedRealtime();
                            if (remaining <= 0L) {
                                throw new IOException("Aware accept deadline");
                            }
                            // Each accept gets only the time that remains. Example: with 12000 ms
                            // already spent, remaining is 18000, so accept gives up after 18 s
                            // with a SocketTimeoutException, which the catch below reports. The
                            // cap keeps the value within 30000 before the int cast.
                            server.setSoTimeout((int) (remaining > 30000L ? 30000L : remaining));
                            final Socket candidate = server.accept();
                            final InetAddress candidateLocal = candidate.getLocalAddress();
                            final InetAddress peer = candidate.getInetAddress();
                            if (ProxyRecordingUtils.matchesLinkLocalScope(candidateLocal, peer, snapshot, thisState.peerAddress)) {
                                socket = candidate;
                            }
                            else {
                                candidate.close();
                            }
                        }
                        if (socket == null) {
                            throw new IOException("Aware cancelled");
                        }
                        // The server socket is closed and its field cleared before the accepted
                        // socket goes to onSocketAccepted.
                        server.close();
                        thisState.serverSocket = null;
                        thisState.onSocketAccepted(socket);
                    }
                    catch (final Exception error) {
                        // Failures that happen while the link is being closed on purpose are
                        // dropped; any other failure, including the accept timeout or the
                        // deadline, is reported as a CONNECTION error.
                        if (!thisState.closing.get()) {
                            thisState.reportError("CONNECTION");
                        }
                    }
                    return;
                }
                // Sends the payload to the Dart side as a "packet" event tagged with the link's
                // service name. A link that is no longer the manager's active transfer only
                // releases the waiting thread, by counting down the latch.
                case 2: {
                    final AwareLink thisState2 = (AwareLink) this.first;
                    final CountDownLatch latch = (CountDownLatch) this.second;
                    final byte[] payload = (byte[]) this.third;
                    final AwareConnectionManager awareConnectionManager = thisState2.host;
                    if (!awareConnectionManager.isActiveTransfer(thisState2)) {
                        latch.countDown();
                    }
                    else {
                        final Map packet = MapsKt.mapOf(new Pair[] { new Pair("type", "packet"), new Pair("token", thisState2.serviceName), new Pair("bytes", payload) });
                        // The TaskRunner built around the latch is invoked directly when the
                        // manager is already closed, and is passed as the channel's result
                        // callback otherwise.
                        final TaskRunner taskRunner = new TaskRunner(2, latch);
                        if (awareConnectionManager.closed) {
                            taskRunner.invoke();
                        }
                        else {
                            awareConnectionManager.channel.invokeMethod("event", packet, new ResultCallbackAdapter(taskRunner));
                        }
                    }
                    return;
                }
                case 3: {
                    // All the work for this kind is done by AwareNetworkCallback.applyCapabilities
                    // with the link, network and capabilities.
                    AwareNetworkCallback.applyCapabilities((AwareLink) this.first, (Network) this.second, (NetworkCapabilities) this.third);
                    return;
                }
                // Handles new link properties for the manager's active link: it stores the network
                // and properties, and on the publishing side, once a server socket is open, sends
                // a single "parameters" event with the server port and a link-local IPv6 address.
                // startPeerLink is then called whenever the link is active, whether or not an
                // event was sent.
                case 4: {
                    final AwareLink thisState3 = (AwareLink) this.first;
                    final Network network = (Network) this.second;
                    final LinkProperties linkProperties = (LinkProperties) this.third;
                    if (thisState3.host.isActiveTransfer(thisState3)) {
                        thisState3.network = network;
                        thisState3.linkProperties = linkProperties;
                        // The ready flag limits the parameters event to one send. While no
                        // link-local IPv6 address is found, ready stays false, so a later update
                        // can try again.
                        if (thisState3.publisher && !thisState3.ready) {
                            final ServerSocket serverSocket = thisState3.serverSocket;
                            if (serverSocket != null) {
                                final int port = serverSocket.getLocalPort();
                                final LinkProperties linkProperties2 = thisState3.linkProperties;
                                final Iterable<LinkAddress> linkAddresses = (linkProperties2 != null) ? linkProperties2.getLinkAddresses() : null;
                                if (linkAddresses != null) {
                                    // collectionSizeOrDefault supplies the initial capacity: the
                                    // iterable's size when it is a Collection, otherwise 10.
                                    final Collection<InetAddress> addresses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(linkAddresses, 10));
                                    final Iterator<LinkAddress> iterator = linkAddresses.iterator();
                                    while (iterator.hasNext()) {
                                        final LinkAddress linkAddress = iterator.next();
                                        addresses.add(linkAddress.getAddress());
                                    }
                                    final Collection<Inet6Address> ipv6Addresses = new ArrayList<>();
                                    final Iterator<InetAddress> iterator2 = addresses.iterator();
                                    while (iterator2.hasNext()) {
                                        final InetAddress element = iterator2.next();
                                        if (element instanceof Inet6Address) {
                                            ipv6Addresses.add((Inet6Address) element);
                                        }
                                    }
                                    Inet6Address inet6Address = null;
                                    // The first link-local IPv6 address in link-address order is
                                    // chosen; global or unique-local IPv6 addresses and every IPv4
                                    // address are skipped.
                                    for (final Inet6Address candidate : ipv6Addresses) {
                                        if (candidate.isLinkLocalAddress()) {
                                            inet6Address = candidate;
                                            break;
                                        }
                                    }
                                    final Inet6Address inet6Address2 = inet6Address;
                                    if (inet6Address2 != null) {
                                        // Ready is set before the event is sent, so even when a
                                        // closed host drops the event below, no second attempt is
                                        // made for this link.
                                        thisState3.ready = true;
                                        final Pair[] array = new Pair[3];
                                        array[0] = new Pair("type", "parameters");
                                        array[1] = new Pair("token", thisState3.serviceName);
                                        final Pair[] array2 = new Pair[2];
                                        array2[0] = new Pair("port", port);
                                        final byte[] address = inet6Address2.getAddress();
                                        // The address bytes are joined with empty separator,
                                        // prefix and postfix and no limit (-1), each byte
                                        // formatted by the HexFormatter(4) transform.
                                        array2[1] = new Pair("ipv6", ArraysKt.joinToString(address, "", "", "", -1, "...", new HexFormatter(4)));
                                        array[2] = new Pair("parameters", MapsKt.mapOf(array2));
                                        final Map parameters = MapsKt.mapOf(array);
                                        // Events go to the channel only while the host is open; a
                                        // reply from Dart is not handled, since the adapter is
                                        // given a null callback.
                                        if (!thisState3.host.closed) {
                                            thisState3.host.channel.invokeMethod("event", parameters, new ResultCallbackAdapter(null));
                                        }
                                    }
                                }
                            }
                        }
                        thisState3.startPeerLink();
                    }
                    return;
                }
                case 5: {
                    ((MethodChannel.Result)this.first).success(MapsKt.mapOf(new Pair[] { new Pair("hash", (String)this.second), new Pair("size", (Long)this.third) }));
                    return;
                }
                // Copies an allowed local file into the destination Uri through the content
                // resolver. On any failure it tries to delete the partly written document, then
                // posts a kind 7 task to the main handler with the outcome.
                case 6: {
                    final RadioPlugin thisState4 = (RadioPlugin) this.first;
                    final PendingReply request = (PendingReply) this.second;
                    final Uri destination2 = (Uri) this.third;
                    final Ref.BooleanRef result = new Ref.BooleanRef();
                    try {
                        final File file = thisState4.requireAllowedFile(request.file);
                        // Mode "wt" opens the destination for writing and truncates any earlier
                        // content, so a shorter export leaves no stale bytes at the end.
                        final OutputStream stream = thisState4.context.getContentResolver().openOutputStream(destination2, "wt");
                        if (stream == null) {
                            throw new IOException("Destination unavailable");
                        }
                        try {
                            final FileInputStream in = new FileInputStream(file);
                            try {
                                final byte[] buffer = new byte[8192];
                                boolean finished = false;
                                // The done flag is checked before each 8192-byte read, so a cancel
                                // takes effect between chunks, and the loop ends with "Export
                                // cancelled" instead of a flushed copy.
                                while (!request.done) {
                                    final int read = in.read(buffer);
                                    if (read < 0) {
                                        stream.flush();
                                        finished = true;
                                        break;
                                    }
                                    stream.write(buffer, 0, read);
                                }
                                if (!finished) {
                                    throw new IOException("Export cancelled");
                                }
                            }
                            catch (final Throwable t2) {
                                // CloseableKt.closeFinally closes the input stream while the
                                // original throwable is rethrown, attaching any failure from close
                                // to it as suppressed; in.close below runs only when the copy
                                // finished.
                                try {
                                    throw t2;
                                }
                                finally {
                                    CloseableKt.closeFinally(in, t2);
                                }
                            }
                            in.close();
                        }
                        catch (final Throwable t3) {
                            // The same pattern for the output stream: on failure it is closed in
                            // finally, and on success the plain close below runs once.
                            try {
                                throw t3;
                            }
                            finally {
                                CloseableKt.closeFinally(stream, t3);
                            }
                        }
                        stream.close();
                        // The flag becomes true only after both streams have closed without error,
                        // so a failure during the final flush or close still counts as a failed
                        // export.
                        result.element = true;
                    }
                    catch (final Exception ignored) {
                        try {
                            // Deleting the document can itself fail, for example when the provider
                            // does not support deletion; that failure is ignored and the export is
                            // still reported as failed.
                            DocumentsContract.deleteDocument(thisState4.context.getContentResolver(), destination2);
                        }
                        catch (final Exception ex) {}
                    }
                    final Handler mainHandler = thisState4.mainHandler;
                    // The outcome goes back through the main handler, so kind 7 answers the
                    // Flutter result on that handler's thread.
                    mainHandler.post(new TaskRunnable(thisState4, request, result, 7));
                    return;
                }
                // Answers the export request only if it is still the plugin's pending file-picker
                // request, clearing that field first. A request that has since been replaced gets
                // no reply from here.
                case 7: {
                    final RadioPlugin thisState5 = (RadioPlugin) this.first;
                    final PendingReply request2 = (PendingReply) this.second;
                    final Ref.BooleanRef result2 = (Ref.BooleanRef) this.third;
                    if (thisState5.pendingFilePicker == request2) {
                        thisState5.pendingFilePicker = null;
                        if (result2.element) {
                            request2.result.success(Boolean.TRUE);
                            return;
                        }
                        // A failed or cancelled copy is reported under a single IO_ERROR code with
                        // no details.
                        request2.result.error("IO_ERROR", "Export unavailable", null);
                        return;
                    }
                    return;
                }
                case 8: {
                    final LocalProxy thisState6 = (LocalProxy) this.first;
                    final ResultDispatcher callback = (ResultDispatcher) this.second;
                    final ServerSocket server2 = (ServerSocket) this.third;
                    // Once the proxy has been stopped, its port is not delivered, so a proxy that
                    // is shutting down reports nothing.
                    if (!thisState6.stopped.get()) {
                        callback.deliver(server2.getLocalPort());
                    }
                    return;
                }
                // For the current hotspot session without a connection, finds the first IPv4 link
                // address whose subnet contains the gateway and starts one LocalProxy to the
                // gateway's port over that network.
                case 9: {
                    final WifiHotspotSession thisState7 = (WifiHotspotSession) this.first;
                    final LinkProperties linkProperties3 = (LinkProperties) this.second;
                    final Network network2 = (Network) this.third;
                    if (thisState7.plugin.isCurrent(thisState7) && thisState7.connection == null) {
                        final List<LinkAddress> linkAddresses2 = linkProperties3.getLinkAddresses();
                        if (!linkAddresses2.isEmpty()) {
                            // The label lets a byte mismatch in the inner loop skip to the next
                            // link address.
                            candidates:
                            for (final LinkAddress address2 : linkAddresses2) {
                                final InetAddress address3 = address2.getAddress();
                                Inet4Address inet4Address;
                                if (address3 instanceof Inet4Address) {
                                    inet4Address = (Inet4Address)address3;
                                }
                                else {
                                    inet4Address = null;
                                }
                                if (inet4Address == null) {
                                    continue;
                                }
                                final Inet4Address target = thisState7.gatewayAddress;
                                int prefixLength = address2.getPrefixLength();
                                // Only prefix lengths 1 to 32 are compared; an address with any
                                // other prefix length is passed over.
                                if (1 <= prefixLength && prefixLength < 33) {
                                    // The gateway must lie in this address's subnet
                                    for (int i = 0; i < 4; ++i) {
                                        // Each byte is compared under a mask covering up to 8
                                        // remaining prefix bits. Example with prefix 20: bytes 0
                                        // and 1 use mask 0xFF, leaving 4 bits; byte 2 uses (255 <<
                                        // 4) & 0xFF = 0xF0, leaving 0; byte 3 uses mask 0, so it
                                        // always matches.
                                        final int available = Math.min(prefixLength, 8);
                                        final int mask = 255 << 8 - available & 0xFF;
                                        if ((target.getAddress()[i] & mask) != (mask & inet4Address.getAddress()[i])) {
                                            continue candidates;
                                        }
                                        prefixLength -= available;
                                    }
                                    final Inet4Address gateway = thisState7.gatewayAddress;
                                    final int port2 = thisState7.port;
                                    final Handler mainHandler2 = thisState7.plugin.handler;
                                    final TaskRunner success = new TaskRunner(10, thisState7);
                                    final LocalProxy instance = new LocalProxy(network2, gateway, port2, mainHandler2, success);
                                    // The connection is stored before the proxy starts, so a later
                                    // properties update sees it as non-null and does not start a
                                    // second proxy.
                                    thisState7.connection = instance;
                                    final ResultDispatcher resultCallback = new ResultDispatcher(3, thisState7, instance);
                                    // The proxy's own pool runs its startup, keeping socket work
                                    // off the thread that runs this task.
                                    instance.pool.execute(new BackgroundTask(19, instance, resultCallback));
                                    break;
                                }
                            }
                        }
                    }
                    return;
                }
                // Decides whether recording stays enabled: the policy must report enabled, the
                // call must be on the main thread, the platform recorder must be available, and
                // the policy must still report enabled after that. Any RuntimeException in these
                // checks counts as disabled.
                case 10: {
                    final RecordingPolicy thisState8 = (RecordingPolicy) this.first;
                    final AtomicBoolean settled = (AtomicBoolean) this.second;
                    final PlatformConfirmation complete = (PlatformConfirmation) this.third;
                    final app.platform.MainThread platformRecorder = thisState8.nativeRecording;
                    boolean enabled = false;
                    try {
                        if (thisState8.isEnabled()) {
                            if (app.platform.MainThread.isOnMainThread() && platformRecorder.isAvailable() && thisState8.isEnabled()) {
                                enabled = true;
                            }
                        }
                    }
                    catch (final RuntimeException ex2) {
                        enabled = false;
                    }
                    if (!enabled) {
                        try {
                            // Disabling is attempted whenever recording is not enabled; a
                            // RuntimeException or Error from disable is swallowed so the
                            // confirmation below still runs.
                            thisState8.disable();
                        }
                        catch (final RuntimeException | Error ex3) {}
                    }
                    // compareAndSet settles the confirmation at most once, so if another path has
                    // already set settled, this result is dropped.
                    if (settled.compareAndSet(false, true)) {
                        complete.accept(enabled);
                    }
                    return;
                }
                case 11: {
                    final EventChannelHandler thisState9 = (EventChannelHandler) this.first;
                    final String operationId = (String) this.second;
                    final Object result3 = this.third;
                    // With no active event sink, the error event is dropped rather than queued.
                    final EventChannel.EventSink sink = thisState9.sink;
                    if (sink != null) {
                        // The error code is the handler's prefix with "Error" appended; the
                        // operation id is the message and the third value the details.
                        sink.error(thisState9.prefix + "Error", operationId, result3);
                    }
                    return;
                }
                case 12: {
                    final EventChannelHandler thisState10 = (EventChannelHandler) this.first;
                    final String eventType = (String) this.second;
                    final ServiceDetails service = (ServiceDetails) this.third;
                    // Like kind 11, the event is sent only while a sink is attached.
                    final EventChannel.EventSink sink2 = thisState10.sink;
                    if (sink2 != null) {
                        final HashMap<String, Object> map = new HashMap<>();
                        map.put("id", eventType);
                        // The "service" key is added only when service details are present, so a
                        // null service yields a map holding just "id".
                        if (service != null) {
                            final Object value = service.get("service.");
                            map.put("service", value);
                        }
                        sink2.success(map);
                        return;
                    }
                    return;
                }
                case 13: {
                    final AtomicBoolean cancelled = (AtomicBoolean) this.first;
                    final CallbackToFutureAdapter.Completer results = (CallbackToFutureAdapter.Completer) this.second;
                    final kotlin.jvm.functions.Function0 onError = (kotlin.jvm.functions.Function0) this.third;
                    // If cancelled is already set, nothing is run and the completer is never
                    // completed from here.
                    if (!cancelled.get()) {
                        try {
                            onError.invoke();
                            // The future is completed with null after onError returns; a throw
                            // from onError fails the future with that throwable.
                            results.set(null);
                        }
                        catch (final Throwable t5) {
                            results.setException(t5);
                        }
                    }
                    return;
                }
                case 14: {
                    final AtomicBoolean cancelled2 = (AtomicBoolean) this.first;
                    final CallbackToFutureAdapter.Completer results2 = (CallbackToFutureAdapter.Completer) this.second;
                    final kotlin.jvm.functions.Function0 task = (kotlin.jvm.functions.Function0) this.third;
                    // Same pattern as kind 13, except that the future completes with the task's
                    // return value.
                    if (!cancelled2.get()) {
                        try {
                            Object invoke = task.invoke();
                            results2.set(invoke);
                        }
                        catch (final Throwable t6) {
                            results2.setException(t6);
                        }
                    }
                    return;
                }
                case 15: {
                    final WorkProcessor thisState11 = (WorkProcessor) this.first;
                    final PendingResult workFuture = (PendingResult) this.second;
                    final WorkRunner runner = (WorkRunner) this.third;
                    // Runs as a work run's completion listener, on the main executor (kind 16's public
                    // startWork adds the processor's own listener instead). An
                    // interrupted or failed run is treated as needing a reschedule.
                    try {
                        // Waits for the run's future, which is already done when this runs as its
                        // listener, and unboxes the Boolean it holds.
                        rescheduleResult = (Boolean) workFuture.future.get();
                    }
                    catch (final InterruptedException | ExecutionException e) {
                        rescheduleResult = true;
                    }
                    synchronized (thisState11.lock) {
                        final WorkRequest request3 = CollectionUtil.generationalId(runner.spec);
                        final String workId = request3.id;
                        final WorkRunner remove = thisState11.lookup(workId);
                        // The entry is removed only if it still maps to this runner, so a newer
                        // runner started under the same work id is left in place.
                        if (remove == runner) {
                            thisState11.remove(workId);
                        }
                        final Logger logger = Logger.get();
                        final String name = WorkProcessor.TAG;
                        final String name2 = WorkProcessor.class.getSimpleName();
                        logger.debug(name, name2 + " " + workId + " executed; reschedule = " + rescheduleResult);
                        // The listeners are told of the outcome while the processor's lock is
                        // held, in the order they are stored.
                        for (final WorkCallback listener : thisState11.listeners) {
                            listener.onExecuted(request3, rescheduleResult);
                        }
                    }
                    return;
                }
                case 16: {
                    // WorkLauncherImpl.startWork's posted start. The Processor's own start path (its
                    // spec lookup, enqueued-work map and worker wrapper are private) runs through its
                    // public startWork, which registers the completion listener itself.
                    final WorkLauncherImpl thisState12 = (WorkLauncherImpl) this.first;
                    final StartStopToken entry = (StartStopToken) this.second;
                    // The token passed in selects which work to start.
                    thisState12.getProcessor().startWork(entry);
                    return;
                }
                case 17: {
                    final GattCallbackHandler3 thisState13 = (GattCallbackHandler3) this.first;
                    final BluetoothGatt gatt = (BluetoothGatt) this.second;
                    final String result4 = (String) this.third;
                    // Callbacks for a gatt other than the handler's current one are ignored, so a
                    // stale connection cannot produce a response.
                    if (!thisState13.isCurrent(gatt)) {
                        return;
                    }
                    final GattCallbackHandler3 handler = thisState13;
                    if (handler != null) {
                        handler.respond(result4, true, null, null, null, new HexFormatter(22));
                    }
                    return;
                }
                case 18: {
                    Object outcome = this.first;
                    final PigeonChannelConfig thisState14 = (PigeonChannelConfig) this.second;
                    final ListenerHolder listeners2 = (ListenerHolder) this.third;
                    // A successful outcome is turned into a failure when the config has a stored
                    // error; an outcome that is already a failure is passed on unchanged.
                    if (!(outcome instanceof Failure)) {
                        final Throwable error3 = thisState14.error;
                        if (error3 != null) {
                            outcome = ResultKt.createFailure(error3);
                        }
                    }
                    // Each listener gets the same outcome. A throw from one listener is caught, so
                    // the remaining listeners still run.
                    for (final Callback callback : (Iterable<Callback>) listeners2.listeners) {
                        try {
                            callback.onResult(outcome);
                        }
                        catch (final Throwable failure) {
                            ResultKt.createFailure(failure);
                        }
                    }
                    return;
                }
                case 19: {
                    final ViewGroup container = (ViewGroup) this.first;
                    final View view = (View) this.second;
                    final androidx.fragment.app.SpecialEffectsController.Effect effect = (androidx.fragment.app.SpecialEffectsController.Effect) this.third;
                    // The container's view transition for this view is ended before the effect is
                    // cancelled.
                    container.endViewTransition(view);
                    // The animation effect (a private fragment class) reports itself complete to
                    // its operation through its public cancel, whose onCancel clears the ended
                    // animation, ends the view transition and completes the effect.
                    effect.cancel(container);
                    return;
                }
                case 20: {
                    final Operation inTransition = (Operation) this.first;
                    final Operation outTransition = (Operation) this.second;
                    final TransitionEffect removeFragment = (TransitionEffect) this.third;
                    final androidx.fragment.app.Fragment inFragment = inTransition.getFragment();
                    final androidx.fragment.app.Fragment outFragment = outTransition.getFragment();
                    final boolean isPop = removeFragment.isPop();
                    final FragmentTransitionImpl impl = FragmentTransition.PLATFORM_IMPL;
                    // The enter-transition callback of outFragment on a pop, of inFragment
                    // otherwise (the getter is package-private: the public
                    // callSharedElementStartEnd does that lookup and ends the shared elements on it).
                    if (isPop) {
                        FragmentTransition.callSharedElementStartEnd(inFragment, outFragment, true, removeFragment.getLastInViews(), false);
                    }
                    else {
                        FragmentTransition.callSharedElementStartEnd(inFragment, outFragment, false, removeFragment.getLastInViews(), false);
                    }
                    return;
                }
                case 21: {
                    // MediaPeriodQueue's queue report to the analytics collector (the collector's
                    // period-queue tracker has no public form): the built queue and the reading
                    // period go to the collector's public updateMediaPeriodQueueInfo, which updates
                    // that tracker.
                    final AnalyticsCollector collector = (AnalyticsCollector) this.first;
                    final ImmutableList.Builder request4 = (ImmutableList.Builder) this.second;
                    final MediaSource.MediaPeriodId layout = (MediaSource.MediaPeriodId) this.third;
                    // The builder is built here, on the thread that runs this task, and the
                    // resulting list is what the collector receives.
                    final ImmutableList routes = request4.build();
                    collector.updateMediaPeriodQueueInfo(routes, layout);
                    return;
                }
                case 22: {
                    // See releaseAudioTrack for the release order and the shared executor count.
                    releaseAudioTrack();
                    return;
                }
                case 23: {
                    // Kinds 23 to 25 pass their three values unchanged, in order, to a static
                    // method of the renderer class.
                    EglRenderer.f((EglRenderer)this.first, (CountDownLatch)this.second, (EglRenderer.FrameListener)this.third);
                    return;
                }
                case 24: {
                    EglRenderer.b((EglRenderer)this.first, (CountDownLatch)this.second, (EglRenderer.RenderListener)this.third);
                    return;
                }
                case 25: {
                    VideoFileRenderer.d((VideoFileRenderer)this.first, (VideoFrame.I420Buffer)this.second, (VideoFrame)this.third);
                    return;
                }
                case 26: {
                    final ItemBinding binding = (ItemBinding) this.first;
                    final String requestId = (String) this.second;
                    final ItemEntry itemEntry = (ItemEntry)this.third;
                    // The binding's owner state must be an ItemState; the requested id is recorded
                    // as current before the cache is touched.
                    final ItemState state = (ItemState) binding.owner.state;
                    final ItemAdapter adapter = state.adapter;
                    state.currentId = requestId;
                    final ItemHolder holder = itemEntry.holder();
                    // A holder is stored in the adapter's cache under the entry's key, and the
                    // adapter is marked dirty, only when the entry has one.
                    if (holder != null) {
                        final ItemCache cache = adapter.cache;
                        final int key = itemEntry.key();
                        cache.store.entries.put(key, holder);
                        adapter.dirty = true;
                    }
                    // Refresh runs whether or not a holder was cached, so the new current id is
                    // shown either way.
                    adapter.refresh();
                    return;
                }
                default: {
                    // Reached for every kind outside 0 to 26; the call replies with the given code
                    // and message and no details.
                    final MethodChannel.Result result5 = (MethodChannel.Result) this.first;
                    final String code = (String) this.second;
                    final String message = (String) this.third;
                    // A null result is skipped, so no reply is sent and nothing fails.
                    if (result5 != null) {
                        result5.error(code, message, null);
                    }
                }
            }
        }
        catch (final Throwable t9) {
            throw rethrow(t9);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The type parameter is inferred as RuntimeException at the call site, so checked
        // throwables pass the compiler. The cast is erased at runtime and never fails; the return
        // type exists only so that callers can write throw rethrow(t).
        throw (T) thrown;
    }
}
