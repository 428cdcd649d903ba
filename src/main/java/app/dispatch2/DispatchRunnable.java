/*
 * Packs a receiver, an argument, an extra object and an integer kind into one Runnable, so that
 * many unrelated callbacks can be posted to handlers and executors through a single class. run()
 * switches on kind and casts the three slots to the types that branch expects. The branches cover
 * font loading, Wi-Fi Aware socket setup and events, file export, PCM playback start and pacing,
 * recording confirmation, event-sink delivery, cancellable future completion, work scheduling,
 * fragment transition hooks, BLE result fan-out and renderer helpers. Some branches chain: export
 * posts kind 7 to the plugin's handler. Work start (kind 19) goes through the processor's public
 * startWork, which registers its own completion listener; kind 18 is the other version's form of it.
 */
package app.dispatch2;


import app.dispatch.IndexedFunction;

import app.discovery.AwareConnection;
import app.discovery.AwareController;
import app.discovery.AwareNetworkCallback;
import app.discovery.CompletionResult;
import app.discovery.PendingReply;
import app.discovery.RadioPlugin;
import app.discovery.PlaybackSession;
import app.discovery.PlaybackTask;
import app.discovery.SocketRelay;
import app.discovery.TalkiePcmPlugin;
import app.discovery.WifiHotspotSession;

import app.mp4.recording.RecordingPolicy;
import app.mp4.recording.PlatformConfirmation;

import app.sqlite.TaskRunner;

import app.dispatch.ActionDispatcher;

import ble.bridge.PluginTask;

import app.scheduler.ExecutionListener;
import app.scheduler.PluginSet;
import app.scheduler.WorkerRunner;

import androidx.work.WorkerParameters;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkLauncherImpl;

import app.font.FontLoader;






import androidx.work.Logger;
import app.work.ResultCompleter;

import kotlin.Pair;
import kotlin.Result;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

import kotlin.io.CloseableKt;

import app.events.EventSinkHolder;
import app.events.ServiceInfo;

import app.future.ResultFuture;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.source.MediaSource;
import com.google.common.collect.ImmutableList;

import app.audio.PlaybackRegistry;

import app.handlers.PlaybackRelease;


import androidx.work.impl.model.WorkSpec;
import app.model.WorkSpecId;
import app.model.WorkSpecs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import runtime.Outcome;

import android.bluetooth.BluetoothGatt;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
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

import androidx.fragment.app.SpecialEffectsController.Operation;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransition;
import androidx.fragment.app.FragmentTransitionImpl;

import ble.BleController;
import ble.DeviceHolder;
import ble.DiscoveryHolder;
import ble.PlaybackHolder;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

public final class DispatchRunnable implements Runnable {
    public final Object receiver;
    public final Object argument;
    public final Object extra;
    /**
     * Values 0 to 27 select a named branch. Any other value falls to the default branch, which
     * reads the slots as a video file renderer, an I420 buffer and a frame.
     */
    public final int kind;

    /**
     * Stores the slots without checking them. A mismatch between kind and slot types shows up only
     * when run() casts, as a ClassCastException.
     */
    public DispatchRunnable(Object receiver, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                FontRequestConfig config = (FontRequestConfig) this.receiver;
                ResultCompleter completer = (ResultCompleter) this.argument;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.extra;
                try {
                    // A null holder means no font provider is available for this context. It is
                    // turned into an exception so the catch below reports it the same way as any
                    // other failure.
                    FontRequestHolder holder = FontLoader.create(config.context);
                    if (holder == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontProvider provider = (FontProvider) holder.loader;
                    FontProviderHolder fontProviderHolder = (FontProviderHolder) provider;
                    // The executor is stored under the holder's own lock before load is called, so
                    // it is in place when loading begins.
                    synchronized (fontProviderHolder.lock) {
                        fontProviderHolder.executor = executor;
                    }
                    ((FontProvider) holder.loader).load(new FontResultCallback(completer, executor));
                } catch (Throwable th) {
                    // Any failure, including the missing provider, fails the completer and shuts
                    // the executor down, so the executor is not left running after a failed start.
                    completer.onFailed(th);
                    executor.shutdown();
                }
                return;
            }
            case 1: {
                AwareConnection connection = (AwareConnection) this.receiver;
                ServerSocket serverSocket = (ServerSocket) this.argument;
                ArrayList arrayList = (ArrayList) this.extra;
                try {
                    // The deadline is an absolute time 30 seconds ahead on the monotonic clock.
                    // Rejected peers therefore share one overall budget instead of each restarting
                    // the wait.
                    long elapsedRealtime = SystemClock.elapsedRealtime() + 30000;
                    Socket socket = null;
                    while (true) {
                        AtomicBoolean atomicBoolean = connection.closed;
                        // The loop ends when the connection is closed or when an accepted socket
                        // passes the peer check.
                        if (atomicBoolean.get() || socket != null) {
                            break;
                        }
                        // Remaining wait for this accept. For example, if 12000 ms have passed
                        // while two peers were rejected, the next accept waits at most 18000 ms.
                        long elapsedRealtime2 = elapsedRealtime - SystemClock.elapsedRealtime();
                        if (elapsedRealtime2 <= 0) {
                            throw new IOException("Aware accept deadline");
                        }
                        // Caps the timeout at 30000 ms before the cast to int.
                        if (elapsedRealtime2 > 30000) {
                            elapsedRealtime2 = 30000;
                        }
                        // When the timeout passes, accept throws an IOException, which lands in
                        // the catch below like the deadline case.
                        serverSocket.setSoTimeout((int) elapsedRealtime2);
                        Socket accept = serverSocket.accept();
                        InetAddress localAddress = accept.getLocalAddress();
                        Intrinsics.checkNotNullExpressionValue(localAddress, "getLocalAddress(...)");
                        InetAddress inetAddress = accept.getInetAddress();
                        Intrinsics.checkNotNullExpressionValue(inetAddress, "getInetAddress(...)");
                        // A connection whose local and remote addresses fail isExpectedPeer
                        // against the list is closed, and the wait continues with the remaining
                        // time.
                        if (app.discovery.ProxyRecordingUtils.matchesLinkLocalScope(localAddress, inetAddress, arrayList, connection.peerAddress)) {
                            socket = accept;
                        } else {
                            accept.close();
                        }
                    }
                    // Still null here only when the loop ended because the connection was closed.
                    if (socket == null) {
                        throw new IOException("Aware cancelled");
                    }
                    // Once a peer is accepted, the listening socket is closed and cleared so no
                    // further connections are taken.
                    serverSocket.close();
                    connection.serverSocket = null;
                    connection.onSocketAccepted(socket);
                } catch (Exception e) {
                    // Failures after the connection was closed stay silent. Only a connection that
                    // is still open reports a CONNECTION failure.
                    if (!connection.closed.get()) {
                        connection.fail("CONNECTION");
                    }
                }
                return;
            }
            case 2: {
                AwareConnection connection = (AwareConnection) this.receiver;
                CountDownLatch latch = (CountDownLatch) this.argument;
                byte[] bytes = (byte[]) this.extra;
                AwareController controller = connection.plugin;
                // A connection that is no longer the controller's current one drops the packet. It
                // still counts the latch down, so whoever waits on it is released.
                if (!controller.isCurrentLink(connection)) {
                    latch.countDown();
                    return;
                }
                Map event = MapsKt.mapOf(
                        new Pair("type", "packet"),
                        new Pair("token", connection.serviceName),
                        new Pair("bytes", bytes)
                );
                // The handle wraps the latch. When the controller is detached the handle is
                // invoked at once instead of sending the event.
                TaskRunner handle = new TaskRunner(2, latch);
                if (controller.stopped) {
                    handle.invoke();
                    return;
                } else {
                    // Sends the packet map to Flutter as method "event", with the reply routed
                    // through CompletionResult to the same handle.
                    controller.channel.invokeMethod("event", event, new CompletionResult(handle));
                    return;
                }
            }
            case 3: {
                // Capability changes are handled by the static AwareNetworkCallback helper with
                // the same three values.
                AwareNetworkCallback.onCapabilities((AwareConnection) this.receiver, (Network) this.argument, (NetworkCapabilities) this.extra);
                return;
            }
            case 4: {
                AwareConnection connection = (AwareConnection) this.receiver;
                Network network = (Network) this.argument;
                LinkProperties linkProperties = (LinkProperties) this.extra;
                // Network updates for a connection that is no longer current are ignored entirely,
                // including the refresh.
                if (connection.plugin.isCurrentLink(connection)) {
                    connection.network = network;
                    connection.linkProperties = linkProperties;
                    // Only a publisher that has not yet sent its parameters and still holds a
                    // listening socket announces its port and address.
                    if (connection.publisher && !connection.parametersSent) {
                        ServerSocket serverSocket2 = connection.serverSocket;
                        if (serverSocket2 != null) {
                            int localPort = serverSocket2.getLocalPort();
                            LinkProperties linkProperties2 = connection.linkProperties;
                            if (linkProperties2 != null) {
                                Iterable<LinkAddress> linkAddresses = linkProperties2.getLinkAddresses();
                                if (linkAddresses != null) {
                                    // Collects every link address, then keeps only the IPv6 ones
                                    // for the link-local search below.
                                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(linkAddresses, 10));
                                    for (LinkAddress linkAddress : linkAddresses) {
                                        arrayList.add(linkAddress.getAddress());
                                    }
                                    ArrayList arrayList2 = new ArrayList();
                                    for (Object obj : arrayList) {
                                        if (obj instanceof Inet6Address) {
                                            arrayList2.add(obj);
                                        }
                                    }
                                    // First link-local IPv6 address, if any
                                    Inet6Address linkLocal = null;
                                    for (Object obj : arrayList2) {
                                        if (((Inet6Address) obj).isLinkLocalAddress()) {
                                            linkLocal = (Inet6Address) obj;
                                            break;
                                        }
                                    }
                                    // With no link-local IPv6 address, parametersSent stays false,
                                    // so a later link update can try again.
                                    if (linkLocal != null) {
                                        // The flag is set before sending, so the parameters event
                                        // goes out at most once per connection.
                                        connection.parametersSent = true;
                                        byte[] address = linkLocal.getAddress();
                                        Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                                        // The ipv6 value is the address bytes joined with no
                                        // separator, each byte formatted by IndexedFunction(5).
                                        Map event = MapsKt.mapOf(
                                                new Pair("type", "parameters"),
                                                new Pair("token", connection.serviceName),
                                                new Pair("parameters", MapsKt.mapOf(
                                                        new Pair("port", localPort),
                                                        new Pair("ipv6", ArraysKt.joinToString(address, "", "", "", -1, "...", new IndexedFunction(5)))
                                                ))
                                        );
                                        // Sent only while the controller is attached, and with no
                                        // handle for the reply.
                                        if (!connection.plugin.stopped) {
                                            connection.plugin.channel.invokeMethod("event", event, new CompletionResult(null));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Refresh runs for every current connection, whether or not parameters were
                    // sent.
                    connection.linkLocalConnect();
                }
                return;
            }
            // Answers a Flutter call with a map of the hash string and the size taken from the two
            // slots.
            case 5: {
                ((MethodChannel.Result) this.receiver).success(MapsKt.mapOf(
                        new Pair("hash", (String) this.argument),
                        new Pair("size", (Long) this.extra)
                ));
                return;
            }
            case 6: {
                RadioPlugin forwardingPlugin = (RadioPlugin) this.receiver;
                PendingReply fileResultHolder = (PendingReply) this.argument;
                Uri uri = (Uri) this.extra;
                // Becomes true only after a full copy. It is passed to kind 7 on the handler,
                // which replies to Flutter.
                BooleanRef succeeded = new BooleanRef();
                try {
                    File file = forwardingPlugin.requireAllowedFile(fileResultHolder.file);
                    Context context = forwardingPlugin.context;
                    // A missing context throws here and is caught below like any other export
                    // failure.
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    ContentResolver contentResolver = context.getContentResolver();
                    // Mode "wt" opens the destination for writing with truncation, so old bytes
                    // past the new length are not left behind.
                    String mode = "wt";
                    OutputStream fileOutputStream = contentResolver.openOutputStream(uri, mode);
                    if (fileOutputStream == null) {
                        throw new IOException("Destination unavailable");
                    }
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        try {
                            // Copies in 8 KB chunks. The done flag is checked before every
                            // read, so a cancel takes effect within one chunk.
                            byte[] buffer = new byte[8192];
                            while (true) {
                                if (fileResultHolder.done) {
                                    throw new IOException("Export cancelled");
                                }
                                int read = fileInputStream.read(buffer);
                                // A negative read means end of input. The output is flushed before
                                // the streams are closed.
                                if (read < 0) {
                                    fileOutputStream.flush();
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                        } catch (Throwable th) {
                            // Closes the input with the original error attached, then rethrows so
                            // the outer handler also closes the output.
                            CloseableKt.closeFinally(fileInputStream, th);
                            throw th;
                        }
                        fileInputStream.close();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    fileOutputStream.close();
                    // Set only after both streams have closed without error.
                    succeeded.element = true;
                } catch (Exception unused) {
                    // Any failure, including a cancel, deletes the partly written document. Errors
                    // from the delete are ignored so the result is still posted.
                    try {
                        Context context2 = forwardingPlugin.context;
                        if (context2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        DocumentsContract.deleteDocument(context2.getContentResolver(), uri);
                    } catch (Exception unused2) {
                    }
                }
                // Always posted, so the pending Flutter result is settled on the handler's thread
                // whether the copy worked or not.
                forwardingPlugin.mainHandler.post(new DispatchRunnable(forwardingPlugin, fileResultHolder, succeeded, 7));
                return;
            }
            case 7: {
                RadioPlugin plugin = (RadioPlugin) this.receiver;
                PendingReply holder = (PendingReply) this.argument;
                BooleanRef succeeded = (BooleanRef) this.extra;
                PendingReply pending = plugin.pendingFilePicker;
                // If pendingFilePicker now points to a different holder or to none, this outcome is
                // stale and is dropped without replying.
                if (pending != holder) {
                    return;
                }
                // Cleared before replying, so a new export can start from within the reply.
                plugin.pendingFilePicker = null;
                if (succeeded.element) {
                    holder.result.success(Boolean.TRUE);
                } else {
                    holder.result.error("IO_ERROR", "Export unavailable", null);
                }
                return;
            }
            case 8: {
                SocketRelay socketRelay = (SocketRelay) this.receiver;
                ActionDispatcher portCallback = (ActionDispatcher) this.argument;
                ServerSocket serverSocket3 = (ServerSocket) this.extra;
                // The port is reported only while the relay is open. A relay closed before this
                // runs reports nothing.
                if (!socketRelay.stopped.get()) {
                    portCallback.invoke(serverSocket3.getLocalPort());
                }
                return;
            }
            case 9: {
                WifiHotspotSession request = (WifiHotspotSession) this.receiver;
                LinkProperties linkProperties3 = (LinkProperties) this.argument;
                Network network2 = (Network) this.extra;
                // Updates for a request that is no longer current are ignored.
                if (!request.plugin.isCurrent(request)) {
                    return;
                }
                // A request keeps at most one relay. Once one exists, later link updates do
                // nothing.
                if (request.connection != null) {
                    return;
                }
                List<LinkAddress> linkAddresses3 = linkProperties3.getLinkAddresses();
                Intrinsics.checkNotNullExpressionValue(linkAddresses3, "getLinkAddresses(...)");
                if (!linkAddresses3.isEmpty()) {
                    addresses:
                    for (LinkAddress linkAddress2 : linkAddresses3) {
                        InetAddress address2 = linkAddress2.getAddress();
                        // Only IPv4 link addresses can match the IPv4 target; others are skipped.
                        Inet4Address candidate = address2 instanceof Inet4Address ? (Inet4Address) address2 : null;
                        if (candidate == null) {
                            continue;
                        }
                        Inet4Address target = request.gatewayAddress;
                        int prefix = linkAddress2.getPrefixLength();
                        Intrinsics.checkNotNullParameter(target, "target");
                        // Prefixes outside 1 to 32 fail this test, so that address is skipped and
                        // the next one is tried.
                        if (1 <= prefix && prefix < 33) {
                            // Compare the target with this address under the link's prefix mask, byte by byte
                            for (int i = 0; i < 4; i++) {
                                int min = Math.min(prefix, 8);
                                int mask = 255 << 8 - min & 0xff;
                                if ((target.getAddress()[i] & mask) != (candidate.getAddress()[i] & mask)) {
                                    continue addresses;
                                }
                                // Consumes up to 8 prefix bits per byte, so later bytes get
                                // smaller masks, down to 0.
                                prefix -= min;
                            }
                            // Every byte matched, so the target is on this link's subnet. A relay
                            // is built over the given network using the first matching address
                            // only.
                            Inet4Address relayTarget = request.gatewayAddress;
                            int port = request.port;
                            Handler handler = request.plugin.handler;
                            app.discovery.LocalProxy socketRelay2 = new app.discovery.LocalProxy(network2, relayTarget, port, handler, new TaskRunner(10, request));
                            // Stored before the relay starts, so a second update arriving
                            // meanwhile sees a relay and stops at the check above.
                            request.connection = socketRelay2;
                            app.discovery.ResultDispatcher onReady = new app.discovery.ResultDispatcher(3, request, socketRelay2);
                            // Starts the relay on its own pool through BackgroundTask kind 19,
                            // with onReady as the ResultDispatcher kind 3 callback.
                            socketRelay2.pool.execute(new app.playback.dispatch.BackgroundTask(19, socketRelay2, onReady));
                            return;
                        }
                    }
                    // No address matched. The relay stays null, so a later link update may still
                    // succeed.
                    return;
                }
                return;
            }
            case 10: {
                PlaybackSession session = (PlaybackSession) this.receiver;
                BooleanRef released = (BooleanRef) this.argument;
                TalkiePcmPlugin plugin = (TalkiePcmPlugin) this.extra;
                TalkiePcmPlugin talkiePcmPlugin = TalkiePcmPlugin.instance;
                // Runs on the main handler after PlaybackTask kind 1 has tried to release the track.
                session.scheduled = false;
                ArrayList pendingResults = session.waiters;
                boolean z = released.element;
                // When the track was released and this session is still the plugin's, the plugin drops
                // the session. It also clears the static instance if that instance is this plugin.
                if (z && plugin.session == session) {
                    plugin.session = null;
                    if (TalkiePcmPlugin.instance == plugin) {
                        TalkiePcmPlugin.instance = null;
                    }
                }
                // Iterates a copy and clears the list first, so results added while replying go to
                // the emptied list instead of disturbing this loop. Every waiting result gets the
                // same boolean.
                Iterator it2 = CollectionsKt.toList(pendingResults).iterator();
                pendingResults.clear();
                while (it2.hasNext()) {
                    ((MethodChannel.Result) it2.next()).success(z);
                }
                // The plugin's executor is shut down only once neither a recorder nor a session
                // remains.
                if (plugin.channel == null) {
                    if (plugin.session == null) {
                        plugin.executor.shutdown();
                        return;
                    }
                }
                return;
            }
            case 11: {
                PlaybackSession session = (PlaybackSession) this.receiver;
                TalkiePcmPlugin plugin = (TalkiePcmPlugin) this.argument;
                MethodChannel.Result result = (MethodChannel.Result) this.extra;
                TalkiePcmPlugin talkiePcmPlugin3 = TalkiePcmPlugin.instance;
                BooleanRef started = new BooleanRef();
                // A session already closed skips track creation and reports false.
                if (!session.stopping) {
                    try {
                        // Uses 16000 Hz, CHANNEL_OUT_MONO (4) and ENCODING_PCM_16BIT (2). A
                        // non-positive minimum signals an error, and no track is built.
                        int minBufferSize = AudioTrack.getMinBufferSize(16000, 4, 2);
                        if (minBufferSize > 0) {
                            // Media usage, speech content, stream transfer mode, and a buffer no
                            // smaller than 640 bytes even if the reported minimum is lower.
                            AudioTrack build = new AudioTrack.Builder()
                                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build())
                                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(16000).setEncoding(2).setChannelMask(4).build())
                                    .setBufferSizeInBytes(Math.max(minBufferSize, 640))
                                    .setTransferMode(1).build();
                            Intrinsics.checkNotNullExpressionValue(build, "build(...)");
                            // The track is kept on the session even if it did not initialise.
                            session.track = build;
                            // STATE_INITIALIZED is 1. Closed is checked again so a session closed
                            // during the build is not started.
                            if (build.getState() == 1 && !session.stopping) {
                                build.play();
                                started.element = true;
                            }
                        }
                    } catch (RuntimeException unused4) {
                    }
                }
                // The outcome goes back to the main handler through PluginTask kind 4 together
                // with the Flutter result.
                plugin.mainHandler.post(new PluginTask(started, plugin, session, result, 4));
                return;
            }
            case 12: {
                TalkiePcmPlugin plugin = (TalkiePcmPlugin) this.receiver;
                PlaybackSession session = (PlaybackSession) this.argument;
                Integer sampleCount = (Integer) this.extra;
                TalkiePcmPlugin talkiePcmPlugin = TalkiePcmPlugin.instance;
                // A missing sample count or a session that is no longer current ends playback
                // through finish.
                if (plugin.isActiveSession(session) && sampleCount != null) {
                    long elapsedRealtime2 = SystemClock.elapsedRealtime();
                    // Samples at 16 kHz, rounded up to whole milliseconds
                    long scaled = sampleCount.intValue() * 1000L;
                    long rate = 16000;
                    // The deadline is the play time in ms, rounded up, plus 20 ms. For example,
                    // 1000 samples give (1000000 + 15999) / 16000 = 63 ms, so deadline = now + 83.
                    session.deadline = (scaled + rate - 1L) / rate + elapsedRealtime2 + 20L;
                    // Checked again before queuing, and the next PlaybackTask kind 3 runs on the
                    // plugin's executor only while a track exists.
                    if (plugin.isActiveSession(session) && session.track != null) {
                        plugin.executor.execute(new PlaybackTask(session, plugin, 3));
                        return;
                    }
                }
                plugin.finishSession(session, null);
                return;
            }
            case 13: {
                RecordingPolicy gate = (RecordingPolicy) this.receiver;
                AtomicBoolean delivered = (AtomicBoolean) this.argument;
                PlatformConfirmation confirmation = (PlatformConfirmation) this.extra;
                app.platform.MainThread helper = gate.nativeRecording;
                // Confirmed only if the gate is enabled, on the main thread, the helper is
                // ready and the gate is still active afterwards.
                boolean confirmed = false;
                try {
                    if (gate.isEnabled()) {
                        Objects.requireNonNull(helper);
                        if (app.platform.MainThread.isOnMainThread() && helper.isAvailable() && gate.isEnabled()) {
                            confirmed = true;
                        }
                    }
                } catch (RuntimeException unused) {
                    // A RuntimeException from any of these checks counts as not confirmed.
                    confirmed = false;
                }
                if (!confirmed) {
                    try {
                        // An unconfirmed gate is released. Errors from release are swallowed so
                        // the confirmation is still delivered.
                        gate.disable();
                    } catch (RuntimeException | Error unused5) {
                    }
                }
                // compareAndSet means the confirmation is accepted at most once across every path
                // that shares this flag.
                if (delivered.compareAndSet(false, true)) {
                    confirmation.accept(confirmed);
                }
                return;
            }
            case 14: {
                EventSinkHolder holder = (EventSinkHolder) this.receiver;
                String message = (String) this.argument;
                Object details = this.extra;
                EventChannel.EventSink sink = holder.sink;
                // With no sink attached, the error is dropped. The error code is the holder's name
                // followed by "Error".
                if (sink != null) {
                    sink.error(holder.name + "Error", message, details);
                }
                return;
            }
            case 15: {
                EventSinkHolder holder = (EventSinkHolder) this.receiver;
                String id = (String) this.argument;
                ServiceInfo serviceInfo = (ServiceInfo) this.extra;
                EventChannel.EventSink sink = holder.sink;
                if (sink != null) {
                    Intrinsics.checkNotNullParameter(id, "id");
                    HashMap hashMap = new HashMap();
                    hashMap.put("id", id);
                    // The service entry is added only when service info exists. Its keys are built
                    // by toMap with the prefix "service.".
                    if (serviceInfo != null) {
                        hashMap.put("service", serviceInfo.toMap("service."));
                    }
                    sink.success(hashMap);
                    return;
                }
                return;
            }
            case 16: {
                AtomicBoolean cancelled = (AtomicBoolean) this.receiver;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.argument;
                Function0 requestCallback = (Function0) this.extra;
                // When the flag is already set, the callback never runs and the completer is left
                // untouched.
                if (!cancelled.get()) {
                    try {
                        requestCallback.invoke();
                        // Success completes with null. Any Throwable from the callback becomes the
                        // completer's exception instead.
                        completer.set(null);
                        return;
                    } catch (Throwable th5) {
                        completer.setException(th5);
                        return;
                    }
                }
                return;
            }
            case 17: {
                AtomicBoolean cancelled = (AtomicBoolean) this.receiver;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.argument;
                Function0 function0 = (Function0) this.extra;
                if (!cancelled.get()) {
                    try {
                        // Like kind 16, but the function's return value becomes the completer's
                        // result.
                        completer.set(function0.invoke());
                        return;
                    } catch (Throwable th6) {
                        completer.setException(th6);
                        return;
                    }
                }
                return;
            }
            case 18: {
                WorkerRunner workerRunner = (WorkerRunner) this.receiver;
                ResultFuture listenableFuture = (ResultFuture) this.argument;
                PluginSet wrapper = (PluginSet) this.extra;
                Objects.requireNonNull(workerRunner);
                // Defaults to true, so an interrupted or failed future still reports reschedule =
                // true.
                boolean reschedule = true;
                try {
                    reschedule = (Boolean) listenableFuture.delegate.get();
                } catch (InterruptedException | ExecutionException unused6) {
                }
                synchronized (workerRunner.lock) {
                    WorkSpecId id = WorkSpecs.generationalIdOf(wrapper.spec);
                    String workSpecId = id.workSpecId;
                    // The runner is removed only if it is still this wrapper, so a newer runner
                    // registered for the same id is kept.
                    if (workerRunner.getRunner(workSpecId) == wrapper) {
                        workerRunner.removeRunner(workSpecId);
                    }
                    Logger.get().debug(WorkerRunner.TAG, WorkerRunner.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
                    Iterator it3 = workerRunner.listeners.iterator();
                    // Listeners are notified with the generational id while the lock is still
                    // held.
                    while (it3.hasNext()) {
                        ((ExecutionListener) it3.next()).onExecuted(id, reschedule);
                    }
                }
                return;
            }
            case 19: {
                // WorkLauncherImpl.startWork's posted start. The Processor's own start path (its
                // spec lookup, enqueued-work map and worker wrapper are private) runs through its
                // public startWork, which registers the completion listener itself.
                WorkLauncherImpl task = (WorkLauncherImpl) this.receiver;
                StartStopToken startRequest = (StartStopToken) this.argument;
                task.getProcessor().startWork(startRequest, (WorkerParameters.RuntimeExtras) this.extra);
                return;
            }
            case 20: {
                ViewGroup viewGroup = (ViewGroup) this.receiver;
                View view = (View) this.argument;
                androidx.fragment.app.SpecialEffectsController.Effect controller = (androidx.fragment.app.SpecialEffectsController.Effect) this.extra;
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                Intrinsics.checkNotNullParameter(controller, "this$0");
                // Ends the view transition on the container before completing the effect on its
                // operation.
                viewGroup.endViewTransition(view);
                // (The animation effect and its info are private to fragment: the public cancel
                // runs its onCancel, which completes the effect on its operation.)
                controller.cancel(viewGroup);
                return;
            }
            case 21: {
                Operation inOperation = (Operation) this.receiver;
                Operation outOperation = (Operation) this.argument;
                TransitionEffect effect = (TransitionEffect) this.extra;
                Fragment inFragment = inOperation.getFragment();
                Fragment outFragment = outOperation.getFragment();
                boolean isPop = effect.isPop();
                FragmentTransitionImpl transitionImpl = FragmentTransition.PLATFORM_IMPL;
                Intrinsics.checkNotNullParameter(inFragment, "inFragment");
                Intrinsics.checkNotNullParameter(outFragment, "outFragment");
                // Calls getEnterTransitionCallback on outFragment when the effect's isPop flag is
                // set, and on inFragment otherwise (the getter is package-private: the public
                // callSharedElementStartEnd does that lookup and ends the shared elements on it).
                if (isPop) {
                    FragmentTransition.callSharedElementStartEnd(inFragment, outFragment, true, effect.getLastInViews(), false);
                    return;
                } else {
                    FragmentTransition.callSharedElementStartEnd(inFragment, outFragment, false, effect.getLastInViews(), false);
                    return;
                }
            }
            case 22: {
                BleController controller = (BleController) this.receiver;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.argument;
                String address = (String) this.extra;
                int state = BleController.STATE;
                // Does nothing unless the controller reports this GATT as connected.
                if (!controller.isConnected(bluetoothGatt)) {
                    return;
                }
                DeviceHolder listener = controller.listener;
                if (listener != null) {
                    // Notifies the listener for the address with true and three nulls, passing
                    // IndexedFunction(23).
                    listener.dispatch(address, true, null, null, null, new IndexedFunction(23));
                    return;
                }
                return;
            }
            case 23: {
                Object value = this.receiver;
                DiscoveryHolder discovery = (DiscoveryHolder) this.argument;
                Outcome callbacks = (Outcome) this.extra;
                int state = BleController.STATE;
                Object result = value;
                // A value that is not a Result.Failure is replaced by ResultKt.createFailure of
                // the discovery error whenever that error is set.
                if (!(result instanceof Result.Failure)) {
                    Throwable error = discovery.error;
                    if (error != null) {
                        result = kotlin.ResultKt.createFailure(error);
                    }
                }
                Iterator it5 = ((Iterable) callbacks.value).iterator();
                while (it5.hasNext()) {
                    // Each callback gets the same result. A throw from one callback is passed
                    // to ResultKt.createFailure and the loop goes on, so later callbacks still run.
                    try {
                        ((Function1) it5.next()).invoke(result);
                    } catch (Throwable th9) {
                        kotlin.ResultKt.createFailure(th9);
                    }
                }
                return;
            }
            case 24: {
                // MediaPeriodQueue's queue report to the analytics collector (the collector's
                // period-queue tracker has no public form): the built queue and the reading period
                // go to the collector's public updateMediaPeriodQueueInfo, which updates that
                // tracker.
                AnalyticsCollector collector = (AnalyticsCollector) this.receiver;
                ImmutableList.Builder source = (ImmutableList.Builder) this.argument;
                MediaSource.MediaPeriodId itemHolder = (MediaSource.MediaPeriodId) this.extra;
                ImmutableList itemList = source.build();
                collector.updateMediaPeriodQueueInfo(itemList, itemHolder);
                return;
            }
            case 25: {
                AudioTrack audioTrack = (AudioTrack) this.receiver;
                Handler handler = (Handler) this.argument;
                PlaybackHolder playbackHolder = (PlaybackHolder) this.extra;
                try {
                    audioTrack.flush();
                    // The finally block runs even if flush or release throws, so the release post
                    // and the count decrement always happen.
                    audioTrack.release();
                } finally {
                    // Posts PlaybackRelease kind 29 only while the handler's thread is alive,
                    // since a dead looper cannot run it.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new PlaybackRelease(29, playbackHolder));
                    }
                    synchronized (PlaybackRegistry.lock) {
                        int remaining = PlaybackRegistry.count - 1;
                        PlaybackRegistry.count = remaining;
                        // The last release shuts the shared executor down and clears it, so the
                        // count and executor reset together under the lock.
                        if (remaining == 0) {
                            ExecutorService executorService2 = PlaybackRegistry.executor;
                            Objects.requireNonNull(executorService2);
                            executorService2.shutdown();
                            PlaybackRegistry.executor = null;
                        }
                    }
                }
                return;
            }
            case 26: {
                // Delegates to EglRenderer.f with the latch and frame listener from the slots.
                EglRenderer.f((EglRenderer) this.receiver, (CountDownLatch) this.argument, (EglRenderer.FrameListener) this.extra);
                return;
            }
            case 27: {
                // Delegates to EglRenderer.b with the latch and render listener from the slots.
                EglRenderer.b((EglRenderer) this.receiver, (CountDownLatch) this.argument, (EglRenderer.RenderListener) this.extra);
                return;
            }
            default: {
                // Every unlisted kind ends here and delegates to VideoFileRenderer.d with the
                // buffer and frame.
                VideoFileRenderer.d((VideoFileRenderer) this.receiver, (VideoFrame.I420Buffer) this.argument, (VideoFrame) this.extra);
                return;
            }
        }
    }
}
