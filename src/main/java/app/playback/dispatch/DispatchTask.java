/*
 * Bundles many small deferred jobs into one Runnable. The int kind chosen at construction selects
 * one branch in run, which casts the payload to the type that branch expects and works on it.
 * Branches cover bandwidth-meter updates, player messages, analytics events and audio session ids,
 * font metadata loading, Flutter plugin channels, Bluetooth and hotspot sessions, recording
 * inspection and audio capture. The task holds no state beyond its two final fields, and each run
 * executes exactly one branch. Kind and payload type must match, or the cast throws
 * ClassCastException.
 */
package app.playback.dispatch;

import compat.BackDispatcherOwner;
import compat.FullyDrawnExecutor;

import analytics.AnalyticsCollector;
import analytics.AnalyticsEvent;
import analytics.AnalyticsEventAdapter;

import app.ble.channel.EventQueue;
import app.ble.channel.GattCallbackHandler3;
import app.ble.channel.PigeonChannelConfig;
import app.ble.channel.PowerState;

import app.discovery.CallbackAdapter;
import app.discovery.CallbackDispatchTask;
import app.discovery.FindingPlugin;
import app.discovery.HotspotSessionBase;
import app.discovery.LocalHotspotSession;
import app.discovery.PlaylistRangingSession;
import app.discovery.RequestTask;

import app.mp4.recording.BoxParser;
import app.mp4.recording.CancelCheck;
import app.mp4.recording.CloseAction;
import app.mp4.recording.ClosedInspection;
import app.mp4.recording.InspectionResult;
import app.mp4.recording.RecordingPolicy;
import app.mp4.recording.RecordingReader;

import audio.AudioConfig;
import audio.AudioReader;

import audiotrack.AudioTrackSink;
import audiotrack.AudioTrackState;

import bandwidth.BandwidthMeter;
import bandwidth.MeterRef;
import bandwidth.SlidingPercentile;

import capture.AudioCaptureTask;

import kotlin.jvm.internal.Intrinsics;

import common.ChecksumReader;

import kotlinx.coroutines.Job;

import deferred.DeferredAction;

import emoji.FontMetadataLoader;

import emoji.MetadataRepo;

import encoder.AudioEncoder;

import events.EventInvoker;

import fileio.FontFiles;

import fontprovider.FontProviderHelper;

import fonts.FontInfo;

import helpers.MiscUtils;


import mediautil.HandlerWrapper;
import mediautil.NetworkTypeUpdate;
import mediautil.SessionIdHolder;
import mediautil.ValueUpdate;

import kotlin.Pair;

import pdf.PdfView;

import pdfplugin.FlutterPdfView;

import androidx.media3.exoplayer.ExoPlaybackException;
import player.PlayerHost;
import player.PlayerImpl;
import androidx.media3.exoplayer.PlayerMessage;

import playbackaudio.AudioReceiver;
import androidx.media3.common.audio.AudioManagerCompat;

import queue.ActionQueueOwner;

import readers.ReaderFactory;

import receivers.ReceiverRegistration;

import app.ble.channel.ConnectionReplyHandler;


import typeface.TypefaceCompatHelper;

import typefaceimpl.TypefaceFactory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.common.base.Ascii;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewsController;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A runnable whose {@link #type} selects which of several unrelated tasks it runs on
 * {@link #payload}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Branch selector for run. Kinds 0 to 28 name a branch, and any other value falls to the
     * default audio-track stall check.
     */
    public final int type;
    public final Object payload;

    public DispatchTask(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Builds kind 24, which sends analytics event 1034 through this player's analytics collector.
     */
    public DispatchTask(PlayerImpl payload, int type) {
        this.type = 24;
        this.payload = payload;
    }
    /**
     * Builds kind 25, which delivers the given player message. Only the message is stored; the
     * player argument is not kept.
     */
    public DispatchTask(PlayerImpl player, PlayerMessage message) {
        this.type = 25;
        this.payload = message;
    }

    /**
     * Runs for kind 22. The meter is reached through a reference that may have been cleared, and
     * nothing happens then. Under the meter's lock, a new network type is applied only when none
     * was set yet (0) or the meter resets on type changes. Types 0, 1 and 8 only record the type,
     * while any other type resets the estimate, the counters and the percentile.
     */
    private final void updateNetworkState() {
        NetworkTypeUpdate update = (NetworkTypeUpdate) this.payload;
        MeterRef meterRef = (MeterRef) update.meterRef.get();
        if (meterRef != null) {
            int networkType = update.networkTypeSource.getNetworkType();
            BandwidthMeter meter = meterRef.meter;
            synchronized (meter) {
                int currentType = meter.networkType;
                if (currentType == 0 || meter.resetOnNetworkTypeChange) {
                    // Example: stored 2, new 2 and a known country returns at once. Stored 2, new
                    // 2 and a null country goes on, so the country gets looked up.
                    if (currentType == networkType && meter.countryCode != null) {
                        return;
                    }
                    meter.networkType = networkType;
                    if (networkType != 1 && networkType != 0 && networkType != 8) {
                        if (meter.countryCode == null) {
                            Context context = meter.context;
                            String country;
                            TelephonyManager telephonyManager;
                            String networkCountryIso;
                            // The country comes from the telephony network ISO code when a context
                            // and manager exist and the code is non-empty. Otherwise it comes from
                            // the default locale, upper-cased either way.
                            if (context != null && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                    && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                country = Ascii.toUpperCase(networkCountryIso);
                            } else {
                                country = Ascii.toUpperCase(Locale.getDefault().getCountry());
                            }
                            meter.countryCode = country;
                        }
                        // The estimate is reset for the new type before the pending sample is
                        // reported, so the report already carries the new estimate.
                        meter.bitrateEstimate = meter.initialBitrateEstimate(networkType);
                        meter.clock.getClass();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Elapsed time counts only while streams are active; with streamCount 0
                        // the sample is reported as 0 ms. For example, a start of 1000, now at
                        // 1600 and one stream report 600 ms with the bytes gathered so far.
                        meter.reportSample(meter.streamCount > 0 ? (int) (elapsedRealtime - meter.sampleStartTimeMs) : 0, meter.sampleBytes, meter.bitrateEstimate);
                        // Opens a fresh sample window at the current time and clears the byte and
                        // time totals, so samples from the old network don't mix into new
                        // estimates.
                        meter.sampleStartTimeMs = elapsedRealtime;
                        meter.sampleBytes = 0L;
                        meter.totalBytes = 0L;
                        meter.totalElapsedMs = 0L;
                        // Empties the percentile's samples and resets its sort order, index and
                        // weight, so later estimates come only from new samples.
                        SlidingPercentile percentile = meter.percentile;
                        percentile.samples.clear();
                        percentile.currentSortOrder = -1;
                        percentile.nextSampleIndex = 0;
                        percentile.totalWeight = 0;
                    }
                }
            }
        }
    }

    /**
     * Runs for kind 25. The canceled check is made under the message's lock, but the target
     * handles the message outside it. markAsProcessed(true) sits in finally, so the message is
     * marked even when handling throws. An ExoPlaybackException is logged and rethrown unchecked,
     * because run cannot throw checked exceptions.
     */
    private final void deliverMessage() {
        PlayerMessage playerMessage = (PlayerMessage) this.payload;
        try {
            synchronized (playerMessage) {
                if (playerMessage.isCanceled()) {
                    return;
                }
            }
            try {
                playerMessage.getTarget().handleMessage(playerMessage.getType(), playerMessage.getPayload());
            } finally {
                playerMessage.markAsProcessed(true);
            }
        } catch (ExoPlaybackException exception) {
            androidx.media3.common.util.Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exception);
            throw new RuntimeException(exception);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // started and finished are used only by kind 8, which passes both to the hotspot callback.
        int taskType = this.type;
        boolean started = false;
        boolean finished = true;
        switch (taskType) {
            // The payload is a video sink's listener; it is told the renderer is disabled.
            case 0:
                ((VideoListener) this.payload).onRendererDisabled();
                return;
            case 1:
                PendingOperationTracker tracker = (PendingOperationTracker) this.payload;
                // Marks one pending operation as done by lowering the count by one.
                tracker.pendingOperations--;
                return;
            case 2:
                PluginHost pluginHost = (PluginHost) this.payload;
                // Delegates to the host's own pending-update routine.
                PluginHost.runPendingUpdate(pluginHost);
                return;
            case 3:
                ActionQueueOwner queueOwner = (ActionQueueOwner) this.payload;
                ArrayList arrayList = queueOwner.pendingActions;
                // Runs queued actions in order from the head until the queue empties or a blocker
                // appears; an action that sets blocker stops the loop right after it is removed.
                // Removal follows the run, so an action that throws stays at the head.
                while (!arrayList.isEmpty() && queueOwner.blocker == null) {
                    ((DeferredAction) arrayList.get(0)).action.run();
                    arrayList.remove(0);
                }
                return;
            case 4:
                FontMetadataLoader loader = (FontMetadataLoader) this.payload;
                // Loading goes ahead only while a callback is registered, and a null callback
                // skips the whole fetch.
                synchronized (loader.lock) {
                    ChecksumReader pendingCallback = loader.callback;
                    if (pendingCallback == null) {
                        return;
                    }
                }
                try {
                    FontInfo fontInfo = loader.fetchFont();
                    // Result 0 means the font was fetched. Any non-zero code, 2 included, ends in
                    // the RuntimeException below and so reaches onFailed in the catch.
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        // Waits until no other thread holds the lock.
                        synchronized (loader.lock) {
                        }
                    }
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadata;
                    try {
                        // The Trace sections are nested and each is closed in finally, so they
                        // stay balanced even when a step throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontProviderHelper providerHelper = loader.providerHelper;
                        Context fontContext = loader.context;
                        providerHelper.getClass();
                        FontInfo[] fontInfos = {fontInfo};
                        TypefaceFactory typefaceFactory = TypefaceCompatHelper.factory;
                        Trace.beginSection(MiscUtils.traceName("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = typefaceFactory.createFromFontInfo(fontContext, fontInfos, 0);
                        } finally {
                            Trace.endSection();
                        }
                        // Both a memory-mapped font file and a typeface are required, and a null
                        // for either fails the load.
                        MappedByteBuffer buffer = FontFiles.mapFile(loader.context, fontInfo.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            // Metadata parsed from the mapped buffer is paired with the typeface
                            // to build the repo.
                            metadata = new MetadataRepo(typeface, MiscUtils.parseMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because loading ran outside it and
                    // the callback may have been cleared meanwhile; a cleared callback gets
                    // nothing.
                    synchronized (loader.lock) {
                        ChecksumReader readyCallback = loader.callback;
                        if (readyCallback != null) {
                            readyCallback.onLoaded(metadata);
                        }
                    }
                    // cleanUp runs after success here and after failure in the catch.
                    loader.cleanUp();
                    return;
                } catch (Throwable failure) {
                    synchronized (loader.lock) {
                        ChecksumReader failedCallback = loader.callback;
                        if (failedCallback != null) {
                            failedCallback.onFailed(failure);
                        }
                    }
                    loader.cleanUp();
                    return;
                }
            case 5:
                FindingPlugin findingPlugin = (FindingPlugin) this.payload;
                // The scheduled flag is cleared first, so a later change can schedule another
                // flush even if this send fails.
                findingPlugin.flushScheduled = false;
                Object observed = findingPlugin.claimedArgs;
                // Sends only when claimed args exist and this plugin is still the active instance.
                // The observed args, wrapped under "observed", are merged with the snapshot via
                // Kotlin's map plus, so snapshot keys win on duplicates; send failures are
                // ignored.
                if (observed != null && FindingPlugin.activeInstance == findingPlugin) {
                    try {
                        MethodChannel methodChannel = findingPlugin.channel;
                        if (methodChannel != null) {
                            methodChannel.invokeMethod("revocations", kotlin.collections.MapsKt.plus(FindingPlugin.wrap("observed", (Map) observed), findingPlugin.snapshot()));
                        }
                    } catch (Exception ignored) {
                    }
                }
                // A plugin whose channel is null is detached.
                if (findingPlugin.channel == null) {
                    findingPlugin.detach();
                    return;
                }
                return;
            case 6:
                PlaylistRangingSession playlistRangingSession = (PlaylistRangingSession) this.payload;
                // Any exception from the request is stored in the session's error reference
                // instead of being thrown from run.
                try {
                    ((RequestTask) playlistRangingSession.task).execute();
                    return;
                } catch (Exception error) {
                    ((AtomicReference) playlistRangingSession.errorRef).set(error);
                    return;
                }
            case 7:
                HotspotSessionBase localHotspotSession = (LocalHotspotSession) this.payload;
                try {
                    Set activeSet = LocalHotspotSession.collectActive();
                    // The active set is gathered on this thread and handed to the main handler as
                    // BackgroundTask kind 17.
                    localHotspotSession.plugin.mainHandler.post(new BackgroundTask(17, localHotspotSession, activeSet));
                    return;
                } catch (Exception ignored) {
                    // On failure the done latch is counted down before failing with UNAVAILABLE,
                    // so a thread waiting on it is not left blocked.
                    localHotspotSession.doneLatch.countDown();
                    localHotspotSession.fail("UNAVAILABLE");
                    return;
                }
            case 8:
                HotspotSessionBase hotspotSessionBase = (HotspotSessionBase) this.payload;
                // One budget of 90,000 ms (90 s) covers all three waits: readiness, the latch and
                // executor termination.
                long deadline = SystemClock.elapsedRealtime() + 90000;
                try {
                    // An exception while waiting leaves started false.
                    started = hotspotSessionBase.awaitReady(deadline);
                } catch (Exception ignored) {
                }
                try {
                    CountDownLatch countDownLatch = hotspotSessionBase.readyLatch;
                    // Each wait gets only what is left of the budget, clamped to 0. For example,
                    // if awaitReady used 85 s the latch gets 5 s, and if it used 95 s the latch is
                    // polled with 0.
                    long remaining = deadline - SystemClock.elapsedRealtime();
                    if (remaining < 0) {
                        remaining = 0;
                    }
                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    if (countDownLatch.await(remaining, timeUnit)) {
                        ExecutorService executorService = hotspotSessionBase.executor;
                        long remainingAfterLatch = deadline - SystemClock.elapsedRealtime();
                        if (remainingAfterLatch < 0) {
                            remainingAfterLatch = 0;
                        }
                        // finished stays true only when the latch opened and the executor
                        // terminated within the budget.
                        if (!executorService.awaitTermination(remainingAfterLatch, timeUnit)) {
                            finished = false;
                        }
                    } else {
                        finished = false;
                    }
                } catch (InterruptedException interrupted) {
                    // Restores the interrupt flag, which catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                    finished = false;
                }
                // Both flags are posted through the plugin's handler on every path, including
                // timeout and interrupt.
                hotspotSessionBase.plugin.handler.post(new CallbackDispatchTask(hotspotSessionBase, started, finished, 0));
                return;
            case 9:
                ClosedInspection inspectOutput = (ClosedInspection) this.payload;
                // Only a state of 2 moves to 3 and continues; any other state returns at once, so
                // of concurrent runs at most one inspects.
                if (!inspectOutput.state.compareAndSet(2, 3)) {
                    return;
                }
                try {
                    inspectOutput.checkNotCancelled();
                    inspectOutput.file.prepare(inspectOutput.sizeLimit);
                    inspectOutput.checkNotCancelled();
                    // Hashes the file before parsing and compares the result, in constant time,
                    // with the hash recorded when the recording closed.
                    byte[] hashBefore = ChecksumReader.computeHash(inspectOutput.file, inspectOutput.length, new CancelCheck(0, inspectOutput));
                    if (!MessageDigest.isEqual(hashBefore, inspectOutput.closedHash)) {
                        throw new IOException("Closed recording hash changed");
                    }
                    inspectOutput.reader = new RecordingReader(inspectOutput.file, inspectOutput.length, new CancelCheck(0, inspectOutput));
                    ReaderFactory readerFactory = inspectOutput.readerFactory;
                    RecordingReader recordingReader = inspectOutput.reader;
                    readerFactory.getClass();
                    // readerFactory.getClass() only forces a null check; the parser is built
                    // directly on the reader.
                    inspectOutput.parser = new BoxParser(recordingReader, 1);
                    inspectOutput.checkNotCancelled();
                    inspectOutput.parser.parseAll();
                    inspectOutput.checkNotCancelled();
                    InspectionResult inspectionResult = InspectionResult.read(inspectOutput.length, inspectOutput.trackOptions, inspectOutput.parser, new CancelCheck(0, inspectOutput));
                    // A second hash after parsing catches any change to the file while it was
                    // being read.
                    byte[] hashAfter = ChecksumReader.computeHash(inspectOutput.file, inspectOutput.length, new CancelCheck(0, inspectOutput));
                    inspectOutput.checkNotCancelled();
                    if (!MessageDigest.isEqual(hashBefore, hashAfter)) {
                        throw new IOException("Recording changed during inspection");
                    }
                    // The result and hash are stored only after both hash comparisons pass.
                    inspectOutput.inspection = inspectionResult;
                    inspectOutput.inspectedHash = hashAfter;
                } catch (Throwable failure) {
                    // Any throwable only sets the failed flag, and nothing propagates out of run.
                    inspectOutput.failed.set(true);
                } finally {
                    // Resources are released and the close gate is closed whether the inspection
                    // succeeded or failed.
                    inspectOutput.releaseResources();
                    inspectOutput.closeGate.close(new CloseAction(0, inspectOutput));
                }
                return;
            case 10:
                RecordingPolicy recordingPolicy = (RecordingPolicy) this.payload;
                try {
                    // Runtime exceptions thrown by the listener are swallowed.
                    recordingPolicy.listener.accept(recordingPolicy);
                    return;
                } catch (RuntimeException ignored) {
                    return;
                }
            case 11:
                PdfView pdfView = (PdfView) this.payload;
                try {
                    // Recycle errors are logged as warnings rather than thrown.
                    pdfView.recycle();
                    return;
                } catch (Exception error) {
                    Log.w("FlutterPDFView", "dispose recycle", error);
                    return;
                }
            case 12:
                FlutterPdfView flutterPdfView = (FlutterPdfView) this.payload;
                // Reloads and redraws only when the view is not disposed and one is attached;
                // errors are logged.
                if (!flutterPdfView.disposed) {
                    PdfView attachedView = flutterPdfView.pdfView;
                    if (attachedView != null) {
                        try {
                            attachedView.reload();
                            flutterPdfView.pdfView.invalidate();
                            return;
                        } catch (Exception error) {
                            Log.w("FlutterPDFView", "onFlutterViewAttached", error);
                            return;
                        }
                    }
                }
                return;
            case 13:
                Job cancellableTask = (Job) this.payload;
                // A null job is skipped; otherwise it is cancelled with no cause.
                if (cancellableTask != null) {
                    cancellableTask.cancel(null);
                    return;
                }
                return;
            case 14:
                AudioCaptureTask captureTask = (AudioCaptureTask) this.payload;
                try {
                    // The provider returns the encoder and its output format as a pair, and the
                    // reader is built from the config and that format.
                    capture.EncoderProvider encoderProvider = captureTask.encoderProvider();
                    AudioConfig audioConfig = captureTask.config;
                    Pair encoderAndFormat = encoderProvider.create(audioConfig, captureTask);
                    AudioEncoder audioEncoder = (AudioEncoder) encoderAndFormat.getFirst();
                    MediaFormat mediaFormat = (MediaFormat) encoderAndFormat.getSecond();
                    AudioReader audioReader = new AudioReader(audioConfig, mediaFormat);
                    // The reader and encoder are stored on the task, and the loop below reads them
                    // back from there.
                    captureTask.reader = audioReader;
                    audioReader.record.startRecording();
                    captureTask.encoder = audioEncoder;
                    Intrinsics.checkNotNull(audioEncoder);
                    audioEncoder.start();
                    // onStarted is called only after both recording and the encoder have started.
                    captureTask.onStarted();
                    while (captureTask.isActive()) {
                        // While paused, the loop blocks on the resume semaphore, then returns if
                        // the task stopped meanwhile instead of reading more audio.
                        if (captureTask.encoder != null && captureTask.paused.get()) {
                            captureTask.resumeSignal.acquire();
                            if (!captureTask.isActive()) {
                                return;
                            }
                        }
                        AudioReader currentReader = captureTask.reader;
                        Intrinsics.checkNotNull(currentReader);
                        byte[] chunk = currentReader.read();
                        // Empty reads are skipped, so the encoder never gets a zero-length chunk.
                        if (chunk.length == 0) {
                            continue;
                        }
                        AudioEncoder currentEncoder = captureTask.encoder;
                        Intrinsics.checkNotNull(currentEncoder);
                        currentEncoder.write(chunk);
                    }
                    return;
                } catch (Exception error) {
                    captureTask.errorListener.onError(error);
                    return;
                } finally {
                    captureTask.release();
                }
            case 15:
                GattCallbackHandler3 gattCallbackHandler3 = (GattCallbackHandler3) this.payload;
                // Does nothing without a channel config. A config whose bluetooth manager was
                // never set throws.
                PigeonChannelConfig pigeonChannelConfig = gattCallbackHandler3.channelConfig;
                if (pigeonChannelConfig != null) {
                    BluetoothManager bluetoothManager = gattCallbackHandler3.bluetoothManager;
                    PowerState powerState = null;
                    if (bluetoothManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("bluetoothManager");
                        throw null;
                    }
                    BluetoothAdapter adapter = bluetoothManager.getAdapter();
                    if (adapter != null) {
                        // Maps the platform adapter states: off to POWERED_OFF and on to
                        // POWERED_ON, with both turning-on and turning-off mapped to RESETTING.
                        // Other codes, or a missing adapter, give UNKNOWN.
                        switch (adapter.getState()) {
                            case 10:
                                powerState = PowerState.POWERED_OFF;
                                break;
                            case 11:
                                powerState = PowerState.RESETTING;
                                break;
                            case 12:
                                powerState = PowerState.POWERED_ON;
                                break;
                            case 13:
                                powerState = PowerState.RESETTING;
                                break;
                            default:
                                powerState = PowerState.UNKNOWN;
                                break;
                        }
                    } else {
                        powerState = PowerState.UNKNOWN;
                    }
                    CallbackAdapter callbackAdapter = new CallbackAdapter(23);
                    String suffix = pigeonChannelConfig.channelSuffix;
                    // A non-empty suffix is joined with a dot, so suffix "a" gives
                    // "...onAvailabilityChanged.a", while an empty one leaves the base name.
                    String channelName = "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel.onAvailabilityChanged" + (suffix.length() > 0 ? ".".concat(suffix) : "");
                    // The state is sent as a one-element list, and the reply handler is given the
                    // channel name.
                    new BasicMessageChannel(pigeonChannelConfig.messenger, channelName, (MessageCodec) PigeonChannelConfig.codec.getValue()).send(kotlin.collections.CollectionsKt.listOf(powerState), new ConnectionReplyHandler(callbackAdapter, channelName, 4));
                    return;
                }
                return;
            case 16:
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) this.payload;
                // ON_PAUSE is dispatched only when no activity is resumed. ON_STOP follows only when
                // none is started and the pause was sent.
                lifecycleOwner.dispatchPauseIfNeeded$lifecycle_process_release();
                lifecycleOwner.dispatchStopIfNeeded$lifecycle_process_release();
                return;
            case 17:
                // Unregisters the stored receiver from the context held in the registration.
                ReceiverRegistration registration = (ReceiverRegistration) this.payload;
                ((Context) registration.context).unregisterReceiver((AudioReceiver) registration.receiver);
                return;
            case 18:
                AudioReceiver audioReceiver = (AudioReceiver) this.payload;
                // Only an enabled receiver sets the controller's state to 3 with false.
                if (audioReceiver.config.enabled) {
                    audioReceiver.host.controller.setState(3, false);
                    return;
                }
                return;
            case 19:
                ((EventChannel.EventSink) this.payload).endOfStream();
                return;
            case 20:
                FullyDrawnExecutor fullyDrawnExecutor = (FullyDrawnExecutor) this.payload;
                // The pending runnable is cleared after it runs, so it runs once; if it throws, it
                // stays set.
                Runnable runnable = fullyDrawnExecutor.pendingRunnable;
                if (runnable != null) {
                    runnable.run();
                    fullyDrawnExecutor.pendingRunnable = null;
                    return;
                }
                return;
            case 21:
                BackDispatcherOwner.dispatchPending((BackDispatcherOwner) this.payload);
                return;
            case 22:
                updateNetworkState();
                return;
            case 23:
                PlayerHost playerHost = (PlayerHost) this.payload;
                SessionIdHolder sessionIdHolder = playerHost.audioSession;
                Context playerContext = playerHost.context;
                int generateAudioSessionId = AudioManagerCompat.getAudioManager(playerContext).generateAudioSessionId();
                // The platform error value -1 is stored as 0.
                if (generateAudioSessionId == -1) {
                    generateAudioSessionId = 0;
                }
                Integer sessionId = generateAudioSessionId;
                // The id is stored on this thread, then posted as a ValueUpdate to the holder's
                // handler only while that handler's looper thread is alive.
                sessionIdHolder.value = sessionId;
                ValueUpdate valueUpdate = new ValueUpdate(sessionIdHolder, sessionId, 0);
                HandlerWrapper handlerWrapper = (HandlerWrapper) sessionIdHolder.handlerWrapper;
                if (handlerWrapper.handler.getLooper().getThread().isAlive()) {
                    handlerWrapper.post(valueUpdate);
                    return;
                }
                return;
            case 24:
                AnalyticsCollector analyticsCollector = ((PlayerImpl) this.payload).analyticsCollector;
                analyticsCollector.sendEvent(analyticsCollector.currentEventTime(), 1034, new EventInvoker(27));
                return;
            case 25:
                deliverMessage();
                return;
            case 26:
                AnalyticsCollector collector = (AnalyticsCollector) this.payload;
                // Event 1028 is sent before the listener set is released.
                collector.sendEvent(collector.currentEventTime(), 1028, new AnalyticsEvent(7));
                collector.listeners.release();
                return;
            case 27:
                PlatformViewsController.b((PlatformViewsController) this.payload);
                return;
            case 28:
                ((EventQueue) this.payload).send(-1, new AnalyticsEventAdapter(12));
                return;
            default:
                // Default branch for every kind not listed above.
                AudioTrackState audioTrackState = (AudioTrackState) this.payload;
                // Once the stall reaches 300,000 ms (5 minutes), the sink is flagged for reset and
                // the counter restarts; below that nothing changes.
                if (audioTrackState.stalledDurationMs >= 300000) {
                    ((AudioTrackSink) audioTrackState.listener.sink).needsReset = true;
                    audioTrackState.stalledDurationMs = 0L;
                    return;
                }
                return;
        }
    }
}
