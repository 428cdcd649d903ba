/*
 * Packs a branch number, a target and an argument into one Runnable, so many different callbacks
 * can be posted to handlers and executors as a single type. run() switches on the number and casts
 * target and argument to the pair that branch expects; a wrong pairing fails with
 * ClassCastException. Several branches post a new DispatchTask of their own kind to form a
 * repeating timer, and others block on a latch, accept sockets or take locks, so the thread that
 * runs a given task matters. Any number outside 0 to 28 falls to the default branch, which reports
 * an exception to an event sink.
 */
package adapter;

import app.bluetooth.PdfView;
import app.discovery.AwareConnection;
import app.discovery.AwareController;
import app.discovery.BeaconNoticeController;
import app.discovery.BindingHolder;
import app.discovery.CompletionResult;
import app.discovery.DiscoveryManager;
import app.discovery.DeferredTask;
import app.discovery.DeviceState;
import app.discovery.EngineManager;
import app.discovery.PlaylistRangingSession;
import app.discovery.ChunkCloser;
import app.discovery.FailureReporter;
import app.discovery.FeedbackController;
import app.discovery.FeedbackPulse;
import app.discovery.FindingPlugin;
import app.discovery.HotspotSessionBase;
import app.discovery.LaunchMode;
import app.discovery.LocalHotspotSession;
import app.discovery.FeedbackSession;
import app.discovery.NavigationChannelHandler;
import app.discovery.PreviewSession;
import app.discovery.NotificationController;
import app.discovery.NotificationEntry;
import app.discovery.UwbRawReading;
import app.discovery.CaptureRequest;
import app.discovery.RateLimiter;
import app.discovery.PermissionRequest;
import app.discovery.ServiceTask;
import app.discovery.PeerSession;
import app.discovery.SocketPumpTask;
import app.discovery.SocketRelay;
import app.discovery.ProxyRecordingUtils;
import app.plugin.core.ComponentHolder;
import app.discovery.ChannelBinding;
import app.channel.ChannelHandler;
import app.discovery.UwbMethodHandler;
import app.dispatch.ActionDispatcher;
import app.dispatch2.DispatchRunnable;
import app.playback.dispatch.EventDispatcher;
import app.playback.dispatch.VideoListener;
import app.mp4.recording.CaptureFrame;
import app.mp4.recording.RecordingState;
import ble.bridge.MainThreadResult;

import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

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
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(), and must match the runtime types of target and argument;
     * nothing checks this when the task is built.
     */
    public final int type;
    public final Object target;
    public final Object argument;

    /**
     * Always builds a branch-5 task. extra is accepted but never stored, so only owner and payload
     * reach run().
     */
    public DispatchTask(EventDispatcher owner, Format payload, DecoderReuseEvaluation extra) {
        this.type = 5;
        this.target = owner;
        this.argument = payload;
    }

    /**
     * General form, used for example by branch 14 to re-arm itself with the same target and
     * argument.
     */
    public DispatchTask(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Calls the target's accept with the argument; MediaSourceEventDispatcher builds these
            // with the event as target and a listener's b field as argument.
            case 0:
                ((Consumer) this.target).accept(this.argument);
                return;
            case 1:
                ((m0_2) this.target).E((I0.E_2) this.argument);
                return;
            case 2:
                // Forwards the new size to the output listener of the video sink that the callback
                // had captured.
                VideoSize videoSize = (VideoSize) this.argument;
                ((VideoListener) this.target).onVideoSizeChanged(videoSize);
                return;
            case 3:
                EventDispatcher listener = (EventDispatcher) this.target;
                DecoderCounters counters = (DecoderCounters) this.argument;
                listener.listener.onVideoEnabled(counters);
                return;
            case 4:
                EventDispatcher listener2 = (EventDispatcher) this.target;
                VideoSize videoSize2 = (VideoSize) this.argument;
                listener2.listener.onVideoSizeChanged(videoSize2);
                return;
            case 5:
                EventDispatcher listener3 = (EventDispatcher) this.target;
                Format format = (Format) this.argument;
                // The reuse evaluation given to the constructor is not stored, so none is passed on.
                listener3.listener.onVideoInputFormatChanged(format, null);
                return;
            case 6:
                EventDispatcher listener4 = (EventDispatcher) this.target;
                DecoderCounters counters2 = (DecoderCounters) this.argument;
                // ensureUpdated only synchronizes on the counters before the listener is told.
                counters2.ensureUpdated();
                listener4.listener.onVideoDisabled(counters2);
                return;
            case 7:
                I4.f_2 entry = (I4.f_2) this.target;
                I4.e_2 state = (I4.e_2) this.argument;
                // Order matters: state.b runs before the state is attached to the entry, and
                // entry.e runs only once entry.f points at it.
                state.b.run();
                entry.f = state;
                entry.e.run();
                return;
            case 8:
                I4.h_2 registry = (I4.h_2) this.target;
                I4.f_2 entry2 = (I4.f_2) this.argument;
                synchronized (registry) {
                    // A snapshot of o is taken before entry2 is added, so the loop at the end
                    // revisits only the entries that were already there.
                    HashSet<I4.f_2> previous = new HashSet<>(registry.o);
                    registry.p.remove(entry2);
                    registry.o.add(entry2);
                    I4.e_2 current = entry2.f;
                    A.e_2 owner = current == null ? null : current.a;
                    // When the entry has no owner, or the owner's l reports k() as false, the
                    // entry's key is dropped from q; a null key is skipped by the inner check.
                    if (owner == null || !((I4.d_2) owner.l).k()) {
                        I4.e_2 latest = entry2.f;
                        if ((latest == null ? null : latest.a()) != null) {
                            HashMap keyed = registry.q;
                            I4.e_2 latest2 = entry2.f;
                            keyed.remove(latest2 != null ? latest2.a() : null);
                        }
                    }
                    // e runs on the new entry first, then on every earlier member of o, all under
                    // the registry lock.
                    registry.e(entry2);
                    for (I4.f_2 other : previous) {
                        registry.e(other);
                    }
                }
                return;
            case 9:
                // Passes the argument straight to the wrapped delegate's success.
                MainThreadResult mainThreadResult = (MainThreadResult) this.target;
                mainThreadResult.delegate.success(this.argument);
                return;
            case 10:
                AwareConnection awareConnection = (AwareConnection) this.target;
                String code = (String) this.argument;
                AwareController awareController = awareConnection.plugin;
                // Ignored unless the connection is still the controller's current link, so a late
                // failure from a replaced connection sends nothing.
                if (awareController.isCurrentLink(awareConnection)) {
                    Map event = MapsKt.mapOf(new Pair[]{new Pair("type", "failed"), new Pair("token", awareConnection.serviceName), new Pair("code", code)});
                    // The event is only sent while the controller is not stopped, but the
                    // connection is closed in both cases.
                    if (!awareController.stopped) {
                        awareController.channel.invokeMethod("event", event, new CompletionResult(null));
                    }
                    awareConnection.closeAsync(new control.Limiter(4));
                    return;
                }
                return;
            case 11:
                ((AwareConnection) this.target).closeAsync((Function1) this.argument);
                return;
            case 12:
                AwareConnection awareConnection3 = (AwareConnection) this.target;
                AtomicBoolean atomicBoolean = awareConnection3.closed;
                MultiTaskWorker multiTaskWorker = (MultiTaskWorker) this.argument;
                try {
                    // Reads length-prefixed frames until the connection is marked closed: a 4-byte
                    // int, then that many bytes.
                    while (!atomicBoolean.get()) {
                        DataInputStream dataInputStream = (DataInputStream) multiTaskWorker.first;
                        int length = dataInputStream.readInt();
                        // Lengths outside 1 to 65536 end the loop through the catch; for example
                        // 0, a negative value or 70000 throw IOException before any buffer is
                        // allocated.
                        if (length <= 0 || length > 65536) {
                            throw new IOException("Invalid Aware frame length");
                        }
                        byte[] frame = new byte[length];
                        dataInputStream.readFully(frame);
                        // Each frame is posted to the main handler and this thread stays blocked
                        // until the latch is counted down, so the next read waits for the posted
                        // work and frames are handled in arrival order.
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        awareConnection3.plugin.mainHandler.post(new DispatchRunnable(awareConnection3, countDownLatch, frame, 2));
                        countDownLatch.await();
                    }
                    return;
                } catch (Exception ignored) {
                    // Errors after the connection is closed are silent; any other error, such as a
                    // bad length or end of stream, reports CONNECTION.
                    if (atomicBoolean.get()) {
                        return;
                    }
                    awareConnection3.fail("CONNECTION");
                    return;
                }
            case 13:
                AwareConnection awareConnection4 = (AwareConnection) this.target;
                Network network = (Network) this.argument;
                // A network arriving for a replaced connection is dropped; otherwise it is stored
                // before linkLocalConnect is called.
                if (awareConnection4.plugin.isCurrentLink(awareConnection4)) {
                    awareConnection4.network = network;
                    awareConnection4.linkLocalConnect();
                    return;
                }
                return;
            case 14:
                BeaconNoticeController beaconNoticeController = (BeaconNoticeController) this.target;
                PreviewSession noticeSession = (PreviewSession) this.argument;
                // Stale tick: either another session is current or this one is no longer active,
                // so nothing is done and no new tick is posted.
                if (beaconNoticeController.session != noticeSession || !noticeSession.open) {
                    return;
                }
                boolean stillMatching;
                try {
                    // A check that throws counts as not matching and ends the session.
                    stillMatching = beaconNoticeController.isNoticeActive(noticeSession) && beaconNoticeController.matchesNotice(noticeSession);
                } catch (Exception ignored2) {
                    stillMatching = false;
                }
                if (!stillMatching) {
                    beaconNoticeController.endSession(noticeSession);
                    return;
                }
                // Re-arms itself: a fresh branch-14 task is stored on the session and posted 10000
                // ms ahead, so the check repeats every ten seconds while it passes.
                DispatchTask dispatchTask = new DispatchTask(14, beaconNoticeController, noticeSession);
                noticeSession.timeoutTask = dispatchTask;
                // postDelayed returning false means the task was not queued, so the session is
                // ended instead of being left without a timer.
                if (!beaconNoticeController.handler.postDelayed(dispatchTask, 10000L)) {
                    beaconNoticeController.endSession(noticeSession);
                }
                return;
            case 15:
                FeedbackController feedbackController = (FeedbackController) this.target;
                FeedbackSession mediaSession = (FeedbackSession) this.argument;
                // Runs only for the controller's current session while it is active and not yet
                // ready.
                if (feedbackController.activeFeedback != mediaSession || !mediaSession.active.get() || mediaSession.ready) {
                    return;
                }
                if (!feedbackController.isEligible()) {
                    feedbackController.endFeedback(mediaSession);
                    return;
                }
                // The pulse is stored in lastError even when it is null; a null pulse starts the
                // job and skips both the haptic step and rescheduling.
                FeedbackPulse feedbackPulse = mediaSession.mediaViewer.pollPending();
                mediaSession.lastError.set(feedbackPulse);
                if (feedbackPulse == null) {
                    feedbackController.startJob(mediaSession);
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                // A haptic tick plays only when autoPlay is set and position has been reached;
                // position then moves forward by the pulse length.
                if (mediaSession.autoPlay && now >= mediaSession.position) {
                    try {
                        View view = feedbackController.decorView;
                        if (view != null) {
                            view.performHapticFeedback(4);
                        }
                    } catch (Exception ignored3) {
                        // A failing haptic call ends the feedback without scheduling again.
                        feedbackController.endFeedback(mediaSession);
                        return;
                    }
                    // count * 1000 / 44100, rounded up
                    mediaSession.position = (app.discovery.ProxyRecordingUtils.bandToSampleOffset(feedbackPulse.band) * 1000L + 44100L - 1L) / 44100L + now;
                }
                // The job also starts when looping and timestamp has passed; scheduleNext runs on
                // every path that reaches this point.
                if (mediaSession.loop && mediaSession.lastUpdate.get() <= now) {
                    feedbackController.startJob(mediaSession);
                }
                feedbackController.scheduleNext(mediaSession);
                return;
            case 16:
                NavigationChannelHandler navigationController = (NavigationChannelHandler) this.target;
                CaptureRequest pendingRequest = (CaptureRequest) this.argument;
                // While the request is active the timeout is rescheduled; otherwise the navigation
                // is ended.
                if (navigationController.isActive(pendingRequest)) {
                    navigationController.scheduleTimeout(pendingRequest);
                    return;
                } else {
                    navigationController.endNavigation(pendingRequest);
                    return;
                }
            case 17:
                FindingPlugin findingPlugin = (FindingPlugin) this.target;
                PermissionRequest requestOptions = (PermissionRequest) this.argument;
                LinkedHashMap searches = findingPlugin.searches;
                String searchKey = requestOptions.key();
                RateLimiter rateLimiter = requestOptions.limiter;
                // Only the search still registered under its key, and not finished, is processed;
                // a replaced or finished one stops here with no retry.
                if (searches.get(searchKey) != requestOptions || requestOptions.resolved) {
                    return;
                }
                boolean keepSearching;
                try {
                    // Searching continues only if running, the limiter is enabled and searching is
                    // allowed; in strict mode refreshSearch must also succeed, and because of
                    // short-circuiting it is called only then. Any exception ends the search.
                    keepSearching = requestOptions.running.get() && rateLimiter.isEnabled() && findingPlugin.isSearchAllowed()
                            && !(rateLimiter.isEnabled() && rateLimiter.active && !findingPlugin.refreshSearch(requestOptions));
                } catch (Exception ignored4) {
                    keepSearching = false;
                }
                if (!keepSearching) {
                    findingPlugin.endSearch(requestOptions, "searchEnded");
                    return;
                }
                Runnable retryTask = requestOptions.getChannelSession();
                if (retryTask != null) {
                    // The delay is capped at 10000 ms: a limiter asking for 25000 ms retries after
                    // 10000, one asking for 3000 after 3000. Without a stored retryTask nothing is
                    // posted.
                    findingPlugin.mainHandler.postDelayed(retryTask, Math.min(10000L, rateLimiter.nextDelayMillis()));
                    return;
                }
                return;
            case 18:
                UwbMethodHandler uwbChannelHandler = (UwbMethodHandler) this.target;
                PeerSession sessionState = (PeerSession) this.argument;
                if (uwbChannelHandler.isRunning(sessionState)) {
                    uwbChannelHandler.scheduleNext(sessionState);
                    return;
                } else {
                    uwbChannelHandler.stop(sessionState);
                    return;
                }
            case 19:
                PlaylistRangingSession eventSender = (PlaylistRangingSession) this.target;
                ChunkCloser extraParams = (ChunkCloser) this.argument;
                UwbRawReading pendingEvent = null;
                // The pending event and the scheduled flag are cleared together under the lock, so
                // another task can be scheduled for anything queued later; the send itself happens
                // outside the lock.
                synchronized (eventSender.lock) {
                    AtomicReference atomicReference = (AtomicReference) eventSender.pendingResult;
                    UwbRawReading taken = (UwbRawReading) atomicReference.getAndSet(null);
                    ((AtomicBoolean) eventSender.cache).set(false);
                    pendingEvent = taken;
                }
                // Nothing is sent when there was no pending event or the sender is disconnected;
                // the taken event is then discarded.
                if (pendingEvent == null || !eventSender.isReady()) {
                    return;
                }
                try {
                    ((ChannelHandler) eventSender.uris).invoke(pendingEvent);
                    return;
                } catch (Exception error) {
                    ((AtomicReference) eventSender.encryptionKey).set(error);
                    extraParams.closeAll();
                    return;
                }
            case 20:
                LocalHotspotSession.startHotspot((LocalHotspotSession) this.target, (Set) this.argument);
                return;
            case 21:
                HotspotSessionBase hotspotTaskBase = (HotspotSessionBase) this.target;
                String errorCode = (String) this.argument;
                if (hotspotTaskBase.plugin.isCurrent(hotspotTaskBase)) {
                    // The pending result is cleared before use, so it is answered at most once;
                    // with no pending call, the loss goes out as a lost event carrying the token.
                    MethodChannel.Result result = hotspotTaskBase.result;
                    hotspotTaskBase.result = null;
                    if (result != null) {
                        result.error(errorCode, "Local Wi-Fi unavailable", null);
                    }
                    if (result == null) {
                        hotspotTaskBase.plugin.channel.invokeMethod("lost", MapsKt.mapOf(new Pair("token", hotspotTaskBase.callId)));
                    }
                    hotspotTaskBase.addCloseListener(new control.Limiter(4));
                    return;
                }
                return;
            case 22:
                SocketRelay socketRelay = (SocketRelay) this.target;
                ActionDispatcher actionDispatcher = (ActionDispatcher) this.argument;
                try {
                    // Sets up a relay: listen locally, accept one client, connect outward over the
                    // relay's network, then pump data both ways.
                    ServerSocket serverSocket = new ServerSocket();
                    // Each socket is stored on the relay before stopped is checked, here and for
                    // the outbound socket below; either check closes a socket created after a stop
                    // and returns.
                    socketRelay.serverSocket = serverSocket;
                    if (socketRelay.stopped.get()) {
                        serverSocket.close();
                        return;
                    }
                    // Port 0 lets the system pick a free port; the bound socket is posted to the
                    // main handler before accept blocks.
                    serverSocket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0));
                    socketRelay.mainHandler.post(new DispatchRunnable(socketRelay, actionDispatcher, serverSocket, 8));
                    Socket localSocket = ProxyRecordingUtils.acceptLocalClient(serverSocket, socketRelay.token, () -> socketRelay.stopped.get(), accepted -> { socketRelay.inboundSocket = accepted; return kotlin.Unit.INSTANCE; }, SystemClock::elapsedRealtime);
                    serverSocket.close();
                    socketRelay.serverSocket = null;
                    // Only a loopback client is used; a stop during accept or any other peer
                    // closes it and takes the failure path, which stays silent if stopped.
                    if (socketRelay.stopped.get() || !localSocket.getInetAddress().isLoopbackAddress()) {
                        localSocket.close();
                        throw new IOException("Local proxy closed");
                    } else {
                        Socket remoteSocket = socketRelay.network.getSocketFactory().createSocket();
                        socketRelay.outboundSocket = remoteSocket;
                        if (socketRelay.stopped.get()) {
                            remoteSocket.close();
                            return;
                        }
                        // The outbound connect gives up after 10000 ms.
                        remoteSocket.connect(new InetSocketAddress(socketRelay.target, socketRelay.port), 10000);
                        // Both sockets get no-delay, keep-alive and a 90000 ms read timeout, so a
                        // read idle for 90 s throws SocketTimeoutException.
                        for (Socket socket : (List<Socket>) CollectionsKt.listOf(new Socket[]{localSocket, remoteSocket})) {
                            socket.setTcpNoDelay(true);
                            socket.setKeepAlive(true);
                            socket.setSoTimeout(90000);
                        }
                        // One pump per direction: local to remote, then remote to local.
                        socketRelay.executor.execute(new SocketPumpTask(socketRelay, localSocket, remoteSocket, 0));
                        socketRelay.executor.execute(new SocketPumpTask(socketRelay, remoteSocket, localSocket, 1));
                        return;
                    }
                } catch (Exception ignored5) {
                    // Failures after a stop are ignored; otherwise the callback is notified
                    // through the main handler.
                    if (socketRelay.stopped.get()) {
                        return;
                    }
                    socketRelay.mainHandler.post(new DeferredTask(socketRelay.callback, 0));
                    return;
                }
            case 23:
                ((ComponentHolder) this.target).dispatchTask((ChannelBinding) this.argument);
                return;
            case 24:
                NotificationController notificationController = (NotificationController) this.target;
                NotificationEntry notificationEntry = (NotificationEntry) this.argument;
                Context context = notificationController.context;
                // Nothing is done while the app is active.
                if (DeviceState.isAppActive(context)) {
                    return;
                }
                DiscoveryManager connectivityProbe = new DiscoveryManager(context);
                try {
                    boolean hasPermissions = connectivityProbe.hasBlePermissions();
                    boolean retained = EngineManager.engineState.retained;
                    boolean canStartService = connectivityProbe.isWifiAvailable();
                    // Mode choice: no permissions gives OPEN_APP; otherwise a retained engine
                    // gives RETAINED_UI, then SERVICE if the service can start, else OPEN_APP. The
                    // ordinal then picks between starting the engine, starting DiscoveryService
                    // and posting a FailureReporter with mode 0.
                    int ordinal = (!hasPermissions ? LaunchMode.OPEN_APP : retained ? LaunchMode.RETAINED_UI : canStartService ? LaunchMode.SERVICE : LaunchMode.OPEN_APP).ordinal();
                    if (ordinal == 0) {
                        EngineManager.start(context);
                        NotificationController.mainHandler.post(new ServiceTask(1));
                        return;
                    } else if (ordinal == 1) {
                        ContextCompat.startForegroundService(context, new Intent(context, DiscoveryService.class));
                        NotificationController.mainHandler.post(new ServiceTask(1));
                        return;
                    } else if (ordinal != 2) {
                        // Any other ordinal throws, and the catch below handles it like a failed
                        // probe.
                        throw new NoWhenBranchMatchedException();
                    } else {
                        DeviceState.postToMain(new FailureReporter(notificationController, notificationEntry, 0));
                        return;
                    }
                } catch (Exception ignored6) {
                    // Any failure schedules a forced wake and posts a FailureReporter with mode
                    // 1.
                    connectivityProbe.scheduleWake(true);
                    DeviceState.postToMain(new FailureReporter(notificationController, notificationEntry, 1));
                    return;
                }
            case 25:
                CaptureFrame capturedFrame = (CaptureFrame) this.target;
                RecordingState recordingPipeline = (RecordingState) this.argument;
                // Releases the frame's lease and lowers the recording's registeredCount by one.
                capturedFrame.lease.close();
                recordingPipeline.registeredCount--;
                return;
            case 26:
                PdfView pdfView = (PdfView) this.target;
                Map map = (Map) this.argument;
                // State is applied only to a live, unpaused view that has been laid out with
                // nonzero width and height; otherwise the map is dropped.
                if (pdfView.disposed || pdfView.contentView == null || pdfView.paused || pdfView.contentView.getWidth() <= 0 || pdfView.contentView.getHeight() <= 0) {
                    return;
                }
                pdfView.applyState(map);
                // 0 is View.VISIBLE, so the view is shown only after the state is applied.
                pdfView.contentView.setVisibility(0);
                return;
            case 27:
                androidx.work.impl.Processor processor = (androidx.work.impl.Processor) this.target;
                androidx.work.impl.model.WorkGenerationalId key = (androidx.work.impl.model.WorkGenerationalId) this.argument;
                // WorkManager's Processor: telling each execution listener onExecuted(key, false)
                // under its lock has no public form, so its private runOnExecuted, which does that
                // on the main thread, is called by reflection; the work itself is not started.
                try {
                    java.lang.reflect.Method runOnExecuted = androidx.work.impl.Processor.class.getDeclaredMethod("runOnExecuted", androidx.work.impl.model.WorkGenerationalId.class, boolean.class);
                    runOnExecuted.setAccessible(true);
                    runOnExecuted.invoke(processor, key, false);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            case 28:
                a4.a_2 streamSource = (a4.a_2) this.target;
                byte[] bytes = (byte[]) this.argument;
                EventChannel.EventSink eventSink = streamSource.k;
                // The bytes are dropped when no sink is attached.
                if (eventSink != null) {
                    eventSink.success(bytes);
                    return;
                }
                return;
            default:
                a4.c_2 errorSource = (a4.c_2) this.target;
                Exception exc = (Exception) this.argument;
                EventChannel.EventSink eventSink2 = errorSource.k;
                if (eventSink2 != null) {
                    // Errors go out with code "-1" and the exception's message, and are dropped
                    // when no sink is attached.
                    eventSink2.error("-1", exc.getMessage(), exc);
                    return;
                }
                return;
        }
    }
}
