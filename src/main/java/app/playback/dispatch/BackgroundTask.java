/*
 * Runs one of many small jobs chosen by taskId, casting receiver and payload to the types that
 * branch expects, so each id must be paired with matching objects or the cast fails with
 * ClassCastException. Ids 0 to 4 forward media3 video events to a listener, and ids 7, 25, 26 and
 * 28 answer Flutter method results and event sinks. The other ids drive link, session, search,
 * hotspot, proxy, notification, recording and work-runtime steps, and any id outside 0 to 28 falls
 * through to a GATT peer connect. Several branches post further work to a handler, and the task
 * keeps no state beyond its three final fields.
 */
package app.playback.dispatch;

import app.ble.channel.GattCallbackHandler3;
import app.ble.channel.PeerConnector;
import app.ble.dispatch.MainThreadResult;
import adapter.MultiTaskWorker;
import app.channel.ChannelHandler;
import app.discovery.ActionEntry;
import app.discovery.AwareConnectionManager;
import app.discovery.AwareLink;
import app.discovery.ChannelBinding;
import app.discovery.ChunkCloser;
import app.discovery.DeferredAction;
import app.discovery.DiscoveryManager;
import app.discovery.EngineManager;
import app.discovery.FeedbackController;
import app.discovery.FindingFeedbackPulse;
import app.discovery.FindingPlugin;
import app.discovery.HexFormatter;
import app.discovery.HotspotSessionBase;
import app.discovery.LaunchMode;
import app.discovery.LocalHotspotSession;
import app.discovery.LocalProxy;
import app.discovery.MessageConstants;
import app.discovery.NavigationChannelHandler;
import app.discovery.CaptureRequest;
import app.discovery.NotificationBridge;
import app.discovery.PeerSession;
import app.discovery.PlaylistRangingSession;
import app.discovery.ProxyRecordingUtils;
import app.discovery.RelayTask;
import app.discovery.ResultCallbackAdapter;
import app.discovery.ResultDispatcher;
import app.discovery.RateLimiter;
import app.discovery.PermissionRequest;
import app.discovery.SignalTask;
import app.discovery.UwbMethodHandler;
import app.discovery.UwbRawReading;
import app.dispatch.VideoMessenger;
import app.mp4.recording.CaptureFrame;
import app.mp4.recording.RecordingState;
import app.plugin.core.ComponentHolder;
import app.sqlite.TaskRunner;
import app.sqlite.ValueFactory;
import app.tasks.TaskRunnable;

import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;

import fr.talremex.nonetchat.DiscoveryService;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

import org.json.JSONObject;

public final class BackgroundTask
implements Runnable {
    /**
     * Selects the branch in run(); ids 0 to 28 have their own case, and every other value,
     * negatives included, takes the default GATT connect branch.
     */
    public final int taskId;
    /**
     * Object the branch acts on; each case casts it to its own type, so a mismatched id and
     * receiver fails with ClassCastException only when run.
     */
    public final Object receiver;
    /**
     * Argument for the branch, cast per case like receiver; case 7 passes it on uncast.
     */
    public final Object payload;

    /**
     * Stores id, receiver and payload as given; nothing is checked until run casts them.
     */
    public BackgroundTask(int taskId, Object receiver, Object payload) {
        this.taskId = taskId;
        this.receiver = receiver;
        this.payload = payload;
    }

    /**
     * Dispatches on taskId; early returns and breaks have the same effect, because nothing follows
     * the switch except the catch.
     */
    @Override
    public final void run() {
        try {
            switch (this.taskId) {
                case 0: {
                    // The receiver is the output listener of the video sink that the R8-merged
                    // lambda had captured.
                    ((VideoListener)this.receiver).onVideoSizeChanged((VideoSize)this.payload);
                    break;
                }
                // Ids 1 to 4 forward decoder counters, size and format to the dispatcher's
                // listener on whichever thread runs this task.
                case 1: {
                    final EventDispatcher dispatcher = (EventDispatcher)this.receiver;
                    DecoderCounters decoderCounters = (DecoderCounters)this.payload;
                    dispatcher.listener.onVideoEnabled(decoderCounters);
                    break;
                }
                case 2: {
                    final EventDispatcher dispatcher = (EventDispatcher)this.receiver;
                    VideoSize videoSize = (VideoSize)this.payload;
                    dispatcher.listener.onVideoSizeChanged(videoSize);
                    break;
                }
                case 3: {
                    EventDispatcher dispatcher = (EventDispatcher)this.receiver;
                    Format format = (Format)this.payload;
                    // No reuse evaluation travels with the format, so none is passed on.
                    dispatcher.listener.onVideoInputFormatChanged(format, null);
                    break;
                }
                case 4: {
                    EventDispatcher dispatcher = (EventDispatcher)this.receiver;
                    DecoderCounters decoderCounters = (DecoderCounters)this.payload;
                    // ensureUpdated takes and releases the counters' monitor. If another thread
                    // holds that lock, the event is not reported until it is released.
                    decoderCounters.ensureUpdated();
                    dispatcher.listener.onVideoDisabled(decoderCounters);
                    break;
                }
                case 5: {
                    F4.f_2 task = (F4.f_2)this.receiver;
                    F4.e_2 entry = (F4.e_2)this.payload;
                    // Runs the entry's own step first, then records the entry on the task before
                    // running the task's e, so e sees the new entry in f.
                    entry.b.run();
                    task.f = entry;
                    task.e.run();
                    break;
                }
                case 6: {
                    F4.h_2 scheduler = (F4.h_2)this.receiver;
                    F4.f_2 task = (F4.f_2)this.payload;
                    // All bookkeeping happens under the scheduler's monitor. The snapshot of o is
                    // taken before task is added, so the loop below revisits only tasks that were
                    // already there, and e runs once for task itself.
                    synchronized (scheduler) {
                        HashSet snapshot = new HashSet<>(scheduler.o);
                        scheduler.p.remove(task);
                        scheduler.o.add(task);
                        F4.e_2 entry = task.f;
                        A3.b_2 holder;
                        // When the entry, its holder or the holder's k() check is missing or
                        // false, the key from the entry's a() is dropped from q; a null key is
                        // never removed.
                        if (entry == null || (holder = entry.a) == null || !((F4.d_2)holder.l).k()) {
                            F4.e_2 current = task.f;
                            if ((current != null ? current.a() : null) != null) {
                                HashMap pending = scheduler.q;
                                F4.e_2 latest = task.f;
                                pending.remove(latest != null ? latest.a() : null);
                            }
                        }
                        scheduler.e(task);
                        for (F4.f_2 other : (HashSet<F4.f_2>)snapshot) {
                            scheduler.e(other);
                        }
                    }
                    break;
                }
                case 7: {
                    MainThreadResult mainThreadResult = (MainThreadResult)this.receiver;
                    Object payload = this.payload;
                    // Hands the payload unchanged to the stored Flutter result as a success.
                    mainThreadResult.result.success(payload);
                    break;
                }
                case 8: {
                    AwareLink awareLink = (AwareLink)this.receiver;
                    String error = (String)this.payload;
                    AwareConnectionManager host = awareLink.host;
                    // Only the link the host still treats as the active transfer reports, so a
                    // stale link's failure is dropped. The event carries type failed, the service
                    // name as token and the error as code, and it is sent only while the host is
                    // open; the link is closed either way.
                    if (host.isActiveTransfer(awareLink)) {
                        Pair[] entries = new Pair[3];
                        entries[0] = new Pair("type", "failed");
                        entries[1] = new Pair("token", awareLink.serviceName);
                        entries[2] = new Pair("code", error);
                        Map event = MapsKt.mapOf(entries);
                        if (!host.closed) {
                            host.channel.invokeMethod("event", event, new ResultCallbackAdapter(null));
                        }
                        awareLink.closeWith(new HexFormatter(3));
                    }
                    break;
                }
                case 9: {
                    AwareLink awareLink = (AwareLink)this.receiver;
                    Function1 reason = (Function1)this.payload;
                    // Closes the link with whatever reason function the poster supplied.
                    awareLink.closeWith(reason);
                    break;
                }
                case 10: {
                    AwareLink awareLink = (AwareLink)this.receiver;
                    AtomicBoolean stopped = awareLink.closing;
                    MultiTaskWorker streams = (MultiTaskWorker)this.payload;
                    try {
                        // Reads length-prefixed frames until the link's closing flag is set: a
                        // 4-byte big-endian length, then that many bytes.
                        while (!stopped.get()) {
                            DataInputStream input = (DataInputStream)streams.first;
                            int frameLength = input.readInt();
                            // Lengths outside 1 to 65536 abort the loop before anything is
                            // allocated; for example, 0 or 70000 throws here.
                            if (frameLength <= 0 || frameLength > 65536) {
                                throw new IOException("Invalid Aware frame length");
                            }
                            byte[] frame = new byte[frameLength];
                            input.readFully(frame);
                            CountDownLatch latch = new CountDownLatch(1);
                            // The frame goes to the host handler together with the latch, and
                            // await blocks this reader until that latch is counted down, so frames
                            // are handed over one at a time and in order.
                            awareLink.host.handler.post(new TaskRunnable(awareLink, latch, frame, 2));
                            latch.await();
                        }
                    }
                    catch (Exception e) {
                        // Errors, including end of stream and interruption, report CONNECTION only
                        // when the link was not already closing, so a deliberate close stays
                        // silent.
                        if (!stopped.get()) {
                            awareLink.reportError("CONNECTION");
                        }
                    }
                    break;
                }
                case 11: {
                    AwareLink awareLink = (AwareLink)this.receiver;
                    Network network = (Network)this.payload;
                    // A network that arrives for a link that is no longer the active transfer is
                    // ignored. Otherwise it is stored before startPeerLink, so the start sees it.
                    if (awareLink.host.isActiveTransfer(awareLink)) {
                        awareLink.network = network;
                        awareLink.startPeerLink();
                    }
                    break;
                }
                case 12: {
                    FeedbackController feedbackController = (FeedbackController)this.receiver;
                    app.discovery.FeedbackSession sessionState = (app.discovery.FeedbackSession)this.payload;
                    // Proceeds only for the controller's current session while it is still active
                    // and not yet ready; an ineligible controller ends the session instead.
                    if (feedbackController.activeFeedback != sessionState || !sessionState.active.get() || sessionState.ready) break;
                    if (!feedbackController.isEligible()) {
                        feedbackController.endFeedback(sessionState);
                        break;
                    }
                    // The polled pulse is also stored in lastError. When no pulse is pending, the
                    // session restarts instead of scheduling another pulse.
                    app.discovery.FeedbackPulse pulse = sessionState.mediaViewer.pollPending();
                    sessionState.lastError.set(pulse);
                    if (pulse == null) {
                        feedbackController.startSession(sessionState);
                        break;
                    }
                    long now = SystemClock.elapsedRealtime();
                    // When autoPlay is on and the deadline held in position has passed, fires
                    // haptic feedback and sets the next deadline.
                    if (sessionState.autoPlay && now >= sessionState.position) {
                        try {
                            View decorView = feedbackController.decorView;
                            if (decorView != null) {
                                decorView.performHapticFeedback(4);
                            }
                        }
                        catch (Exception e) {
                            // A failure to give feedback ends the session and skips rescheduling.
                            feedbackController.endFeedback(sessionState);
                            return;
                        }
                        long sampleOffset = ProxyRecordingUtils.bandToSampleOffset(pulse.band) * 1000L;
                        long sampleRate = 44100;
                        // Converts the band's sample offset to whole milliseconds at 44100 samples
                        // per second, rounding up. An offset of 442 gives (442000 + 44099) / 44100
                        // = 11, so the next pulse is due 11 ms after now; an offset of exactly 441
                        // gives 10.
                        sessionState.position = now + (sampleOffset + sampleRate - 1) / sampleRate;
                    }
                    // Looping sessions restart once lastUpdate is at or before now, and every path
                    // that reaches this point schedules the next pulse.
                    if (sessionState.loop && sessionState.lastUpdate.get() <= now) {
                        feedbackController.startSession(sessionState);
                    }
                    feedbackController.scheduleNextPulse(sessionState);
                    break;
                }
                case 13: {
                    NavigationChannelHandler navigationChannelHandler = (NavigationChannelHandler)this.receiver;
                    CaptureRequest navigationSession = (CaptureRequest)this.payload;
                    // Active sessions continue; any other session is ended.
                    if (navigationChannelHandler.isSessionActive(navigationSession)) {
                        navigationChannelHandler.continueSession(navigationSession);
                        break;
                    }
                    navigationChannelHandler.endSession(navigationSession);
                    break;
                }
                case 14: {
                    FindingPlugin findingPlugin = (FindingPlugin)this.receiver;
                    PermissionRequest searchSession = (PermissionRequest)this.payload;
                    LinkedHashMap sessions = findingPlugin.searches;
                    String sessionId = searchSession.token();
                    RateLimiter config = searchSession.getKey();
                    // Acts only if this request is still the one mapped to its token and is
                    // unresolved; otherwise the tick is dropped.
                    if (sessions.get(sessionId) == searchSession && !searchSession.resolved) {
                        searchEnded: {
                            try {
                                // The search ends if it is inactive, its limiter is not waiting or
                                // notifications cannot be posted. It also ends if the limiter is
                                // waiting and active but no search notification is shown. An
                                // exception during these checks ends it as well.
                                if (!searchSession.active.get() || !config.isWaiting() || !findingPlugin.canNotify()) {
                                    break searchEnded;
                                }
                                if (config.isWaiting() && config.active && !findingPlugin.isSearchNotificationShown(searchSession)) {
                                    break searchEnded;
                                }
                            }
                            catch (Exception e) {
                                break searchEnded;
                            }
                            BackgroundTask timeout = searchSession.getChannelSession();
                            if (timeout != null) {
                                // Otherwise the request's channel task is re-posted after at most
                                // 10 seconds. With 25000 ms of wait left, the next check runs in
                                // 10000 ms; with 3000 ms left, it runs in 3000 ms. A null task
                                // stops the checks without ending the search.
                                findingPlugin.handler.postDelayed(timeout, Math.min(10000L, config.remainingWait()));
                            }
                            return;
                        }
                        // Reached from either break path, and ends the search with the reason
                        // searchEnded.
                        findingPlugin.endSearch(searchSession, "searchEnded");
                    }
                    break;
                }
                case 15: {
                    UwbMethodHandler uwbMethodHandler = (UwbMethodHandler)this.receiver;
                    PeerSession uwbSession = (PeerSession)this.payload;
                    // Uses the same continue-or-end rule as id 13, here for peer sessions.
                    if (uwbMethodHandler.isSessionActive(uwbSession)) {
                        uwbMethodHandler.continueSession(uwbSession);
                        break;
                    }
                    uwbMethodHandler.endSession(uwbSession);
                    break;
                }
                case 16: {
                    PlaylistRangingSession playlistRangingSession = (PlaylistRangingSession)this.receiver;
                    ChunkCloser chunkCloser = (ChunkCloser)this.payload;
                    UwbRawReading reading;
                    // Taking the pending reading and clearing the cache flag happen together under
                    // the lock, so each reading is consumed at most once. The handler itself runs
                    // outside the lock.
                    synchronized (playlistRangingSession.lock) {
                        reading = (UwbRawReading)((AtomicReference)playlistRangingSession.pendingResult).getAndSet(null);
                        ((AtomicBoolean)playlistRangingSession.cache).set(false);
                    }
                    // Nothing happens if no reading was pending or the session is not ready. A
                    // handler exception is stored in encryptionKey and all chunks are closed
                    // instead of rethrowing.
                    if (reading != null && playlistRangingSession.isReady()) {
                        try {
                            ((ChannelHandler)playlistRangingSession.uris).invoke(reading);
                        }
                        catch (Exception e) {
                            ((AtomicReference)playlistRangingSession.encryptionKey).set(e);
                            chunkCloser.closeAll();
                        }
                    }
                    break;
                }
                case 17: {
                    LocalHotspotSession localHotspotSession = (LocalHotspotSession)this.receiver;
                    Set set = (Set)this.payload;
                    LocalHotspotSession.startHotspot(localHotspotSession, set);
                    break;
                }
                case 18: {
                    HotspotSessionBase hotspotSession = (HotspotSessionBase)this.receiver;
                    String errorCode = (String)this.payload;
                    // Only the plugin's current session reports. A pending method result is
                    // cleared before it is answered, so it is answered once. With no result
                    // pending, a lost event carrying the call id as token is sent to the Flutter
                    // side instead. The session is closed in both cases.
                    if (hotspotSession.plugin.isCurrent(hotspotSession)) {
                        MethodChannel.Result result = hotspotSession.result;
                        hotspotSession.result = null;
                        if (result != null) {
                            result.error(errorCode, "Local Wi-Fi unavailable", null);
                        }
                        if (result == null) {
                            MethodChannel channel = hotspotSession.plugin.channel;
                            String callId = hotspotSession.callId;
                            channel.invokeMethod("lost", MapsKt.mapOf(new Pair("token", callId)));
                        }
                        hotspotSession.addCloseListener(new HexFormatter(3));
                    }
                    break;
                }
                case 19: {
                    LocalProxy proxy = (LocalProxy)this.receiver;
                    ResultDispatcher resultDispatcher = (ResultDispatcher)this.payload;
                    try {
                        ServerSocket serverSocket = new ServerSocket();
                        // The server socket is stored on the proxy before the stopped check.
                        // Stopped is checked again after accept and after the remote socket is
                        // created, and whatever is open at that point is closed when it is set.
                        proxy.serverSocket = serverSocket;
                        if (proxy.stopped.get()) {
                            serverSocket.close();
                            break;
                        }
                        serverSocket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0));
                        proxy.mainHandler.post(new TaskRunnable(proxy, resultDispatcher, serverSocket, 8));
                        // acceptLocalClient blocks for a client and is given the proxy secret. The
                        // listener is closed right after, so each run serves one local client.
                        Socket localSocket = ProxyRecordingUtils.acceptLocalClient(serverSocket, proxy.secret, new TaskRunner(7, proxy), new semaphore.Callback(5, proxy), new ValueFactory(16));
                        serverSocket.close();
                        proxy.serverSocket = null;
                        // A client whose address is not loopback is closed and handled like a
                        // stop, through the IOException caught below.
                        if (proxy.stopped.get() || !localSocket.getInetAddress().isLoopbackAddress()) {
                            localSocket.close();
                            throw new IOException("Local proxy closed");
                        }
                        // The outbound socket comes from the selected Network's socket factory.
                        // Connect waits up to 10 seconds, and a failure closes the local socket
                        // before the error propagates.
                        Socket remote = proxy.network.getSocketFactory().createSocket();
                        proxy.downstream = remote;
                        if (proxy.stopped.get()) {
                            remote.close();
                            localSocket.close();
                            break;
                        }
                        try {
                            remote.connect(new InetSocketAddress(proxy.target, proxy.port), 10000);
                        }
                        catch (IOException connectError) {
                            localSocket.close();
                            throw connectError;
                        }
                        // Both sockets get no-delay, keep-alive and a 90-second read timeout. Then
                        // two relay tasks on the pool copy bytes in opposite directions.
                        for (Socket socket : (List<Socket>)CollectionsKt.listOf(new Socket[]{localSocket, remote})) {
                            socket.setTcpNoDelay(true);
                            socket.setKeepAlive(true);
                            socket.setSoTimeout(90000);
                        }
                        proxy.pool.execute(new RelayTask(proxy, localSocket, remote, 0));
                        proxy.pool.execute(new RelayTask(proxy, remote, localSocket, 1));
                    }
                    catch (Exception e) {
                        // Errors after a stop are ignored; any other error posts the proxy's stop
                        // signal to the main handler.
                        if (proxy.stopped.get()) break;
                        Handler mainHandler = proxy.mainHandler;
                        TaskRunner stopSignal = proxy.stopSignal;
                        mainHandler.post(new SignalTask(stopSignal, 0));
                    }
                    break;
                }
                case 20: {
                    ((ComponentHolder)this.receiver).dispatchTask((ChannelBinding)this.payload);
                    break;
                }
                case 21: {
                    NotificationBridge bridge = (NotificationBridge)this.receiver;
                    ActionEntry entry = (ActionEntry)this.payload;
                    JSONObject labels = entry.labels;
                    Handler mainHandler = NotificationBridge.mainHandler;
                    Context context;
                    DiscoveryManager manager = new DiscoveryManager(context = bridge.context);
                    try {
                        Regex uuidPattern = MessageConstants.uuidPattern;
                        boolean eligible = manager.prefs.getBoolean("eligible", false);
                        boolean retained = EngineManager.engineState.retained;
                        boolean wifiAvailable = manager.isWifiAvailable();
                        // Picks the launch mode. Not eligible gives OPEN_APP and a retained engine
                        // gives RETAINED_UI; otherwise Wi-Fi availability gives SERVICE, and its
                        // absence gives OPEN_APP again.
                        int ordinal = (!eligible ? LaunchMode.OPEN_APP : (retained ? LaunchMode.RETAINED_UI : (wifiAvailable ? LaunchMode.SERVICE : LaunchMode.OPEN_APP))).ordinal();
                        // The mode's ordinal picks one of three branches. Any other ordinal throws
                        // NoWhenBranchMatchedException, a RuntimeException that the catch below
                        // turns into the failure path.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                String failure = labels.getString("failure");
                                bridge.rebuildNotification(entry, failure);
                            } else {
                                ContextCompat.startForegroundService(context, new Intent(context, DiscoveryService.class));
                                NotificationBridge.mainHandler.post(new DeferredAction(1));
                            }
                        } else {
                            EngineManager.start(context);
                            NotificationBridge.mainHandler.post(new DeferredAction(1));
                        }
                    }
                    catch (Exception e) {
                        // Any failure schedules a wake and rebuilds the notification with the
                        // entry's failure label.
                        manager.scheduleWake(true);
                        String failure = labels.getString("failure");
                        bridge.rebuildNotification(entry, failure);
                    }
                    break;
                }
                case 22: {
                    CaptureFrame recordingListener = (CaptureFrame)this.receiver;
                    RecordingState video = (RecordingState)this.payload;
                    // Releases the frame's lease, then lowers the recording's registered count by
                    // one.
                    recordingListener.lease.close();
                    --video.registeredCount;
                    break;
                }
                case 23: {
                    VideoMessenger videoMessenger = (VideoMessenger)this.receiver;
                    Map texture = (Map)this.payload;
                    // Disposed, detached or paused messengers skip the update. A view not yet laid
                    // out, with zero width or height, also skips it and keeps its current
                    // visibility.
                    if (videoMessenger.disposed || videoMessenger.view == null || videoMessenger.paused) break;
                    if (videoMessenger.view.getWidth() <= 0) return;
                    if (videoMessenger.view.getHeight() <= 0) return;
                    videoMessenger.updateLayout(texture);
                    // 0 is View.VISIBLE, so the view is shown only after its layout has been
                    // updated from the texture map.
                    videoMessenger.view.setVisibility(0);
                    break;
                }
                case 24: {
                    androidx.work.impl.Processor batch = (androidx.work.impl.Processor)this.receiver;
                    androidx.work.impl.model.WorkGenerationalId request = (androidx.work.impl.model.WorkGenerationalId)this.payload;
                    // WorkManager's Processor: telling each execution listener onExecuted(request,
                    // false) under its lock, as adapter.DispatchTask kind 27 does it.
                    new adapter.DispatchTask(27, batch, request).run();
                    break;
                }
                case 25: {
                    X3.a_2 stream = (X3.a_2)this.receiver;
                    byte[] data = (byte[])this.payload;
                    EventChannel.EventSink sink = stream.k;
                    // Bytes are dropped while no Flutter listener holds the sink.
                    if (sink == null) break;
                    sink.success(data);
                    break;
                }
                case 26: {
                    X3.c_2 stream = (X3.c_2)this.receiver;
                    Exception error = (Exception)this.payload;
                    EventChannel.EventSink sink = stream.k;
                    if (sink == null) break;
                    // Errors go out with code -1 and the exception message, and also only while a
                    // sink is attached.
                    sink.error("-1", error.getMessage(), error);
                    break;
                }
                case 27: {
                    // WorkManager's TimeLimiter stop (reason 3, timeout): its launcher is private, so the
                    // receiver is that launcher.
                    androidx.work.impl.WorkLauncher force = (androidx.work.impl.WorkLauncher)this.receiver;
                    androidx.work.impl.StartStopToken share = (androidx.work.impl.StartStopToken)this.payload;
                    force.stopWorkWithReason(share, 3);
                    break;
                }
                case 28: {
                    Object outcome = this.receiver;
                    MethodChannel.Result result = (MethodChannel.Result)this.payload;
                    // Answers null unless outcome is a Result.Failure, which is answered as
                    // UNAVAILABLE.
                    if (!(outcome instanceof Result.Failure)) {
                        result.success(null);
                        break;
                    }
                    result.error("UNAVAILABLE", "Bitchat advertising unavailable", null);
                    break;
                }
                default: {
                    GattCallbackHandler3 gattHandler = (GattCallbackHandler3)this.receiver;
                    String peerId = (String)this.payload;
                    // Connects only when the peer is not already known and a connector exists.
                    if (gattHandler.peers.find(peerId) != null) return;
                    PeerConnector connector = gattHandler.connector;
                    if (connector == null) return;
                    connector.connect(peerId, false, null, null, null, new HexFormatter(22));
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable from a branch is rethrown unchanged, so checked exceptions can leave
            // run() even though Runnable declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the same three fields, with taskId last; the third argument is not stored.
     */
    public BackgroundTask(Object receiver, Object payload, Object ignored, int taskId) {
        this.taskId = taskId;
        this.receiver = receiver;
        this.payload = payload;
    }

    // Rethrows checked exceptions from run() without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves as it is; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
