/*
 * Implements one Kotlin Function1 callback whose work is chosen by the branch number, with three
 * untyped slots that each branch casts to its own types. Branches 0, 1, 2 and 4 finish a Flutter
 * MethodChannel.Result with success or an "UNAVAILABLE" error. Branch 3 reports to an event sink
 * instead and never touches a Result. The default branch cancels a pending Runnable on the BLE
 * controller's handler before forwarding the callback value to a reply adapter. Each instance does
 * its branch's work every time it is invoked; it holds no state of its own between calls.
 */
package app.channel;

import app.discovery.AudioMonitorController;
import app.discovery.ChannelInvoker;
import app.discovery.ChecksumSet;
import app.discovery.RecordingSession;
import app.discovery.FindingPlugin;
import app.discovery.GattServiceHolder;
import app.discovery.RateLimiter;
import app.discovery.PeerRecord;
import app.discovery.PeerSession;
import app.discovery.PermissionRequest;
import app.discovery.UwbMethodHandler;
import app.discovery.UwbRawReading;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;

import kotlin.collections.MapsKt;

import app.ble.channel.AdvertisingOperation;
import app.ble.channel.BleController;
import app.ble.channel.CallbackDispatcher;
import app.ble.channel.ObserverHub;
import app.ble.channel.ReplyAdapter;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.audio.events.AudioStateListener;
import app.audio.AudioMonitor;

/**
 * The caller must build each instance with objects whose types match the casts of the branch it
 * picks, or invoke throws ClassCastException.
 */
public final class ChannelHandler implements Function1 {
    /**
     * The meaning of the three slots depends on the branch: the target object, the Result or
     * controller, and extras or a listener.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Values 0 to 4 select their own case; any other value runs the default case.
     */
    public final int branch;

    /**
     * Fills the slots so that branches 1 and 2 find a Result in second and a LinkedHashMap of
     * extras in third.
     */
    public ChannelHandler(Object target, MethodChannel.Result result, FindingPlugin plugin, LinkedHashMap extras, int branch) {
        this.branch = branch;
        this.first = target;
        this.second = result;
        this.third = extras;
    }

    /**
     * The arguments come in the order first, third, second, not in field order; for example,
     * branch 3 expects a PeerRecord, then a UwbMethodHandler, then a PeerSession.
     */
    public ChannelHandler(Object first, Object third, Object second, int branch) {
        this.branch = branch;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;

        switch (this.branch) {
            case 0: {
                AudioChannel channel = (AudioChannel) this.first;
                AudioStateListener listener = (AudioStateListener) this.third;
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                String value = (String) obj;
                // checkNotNull throws before the listener is added if the monitor is null, so the
                // Result is then never completed.
                AudioMonitor monitor = channel.monitor;
                Intrinsics.checkNotNull(monitor);
                monitor.addListener(listener);
                result.success(null);
                return unit;
            }
            case 1: {
                PermissionRequest encryptedBitchatEncoder = (PermissionRequest) this.first;
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                LinkedHashMap extras = (LinkedHashMap) this.third;
                boolean booleanValue = ((Boolean) obj).booleanValue();
                FindingPlugin companion = FindingPlugin.INSTANCE;
                RateLimiter sequencer = encryptedBitchatEncoder.getKey();
                // Both conditions must hold: obj true with a limiter that is not waiting still
                // takes the error path and clears the active flag.
                if (booleanValue && sequencer.isWaiting()) {
                    sequencer.active = true;
                    LinkedHashMap status = FindingPlugin.withVersion("prepared", extras);
                    // The sequence is a boxed Long and goes into the reply even when it is null.
                    Long sequence = sequencer.lastSequence;
                    // MapsKt.plus builds a new map from the "prepared" status plus the sequence
                    // entry.
                    result.success(MapsKt.plus(status, MapsKt.mapOf(new Pair("sequence", sequence))));
                } else {
                    encryptedBitchatEncoder.active.set(false);
                    result.error("UNAVAILABLE", "Finding indication unavailable", null);
                }
                return unit;
            }
            case 2: {
                RecordingSession bitchatMessageFragmenter = (RecordingSession) this.first;
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                LinkedHashMap extras = (LinkedHashMap) this.third;
                boolean booleanValue = ((Boolean) obj).booleanValue();
                FindingPlugin companion = FindingPlugin.INSTANCE;
                if (booleanValue) {
                    // Admission is recorded only on success, before the reply goes out.
                    bitchatMessageFragmenter.admitted = true;
                    result.success(FindingPlugin.withVersion("prepared", extras));
                } else {
                    // On failure the active flag is cleared and the caller gets the same error as
                    // in case 1.
                    bitchatMessageFragmenter.active.set(false);
                    result.error("UNAVAILABLE", "Finding indication unavailable", null);
                }
                return unit;
            }
            case 3: {
                PeerRecord bitchatPacket = (PeerRecord) this.first;
                UwbMethodHandler encryptedBitchatDecoder = (UwbMethodHandler) this.third;
                PeerSession bitchatFragment = (PeerSession) this.second;
                UwbRawReading reading = (UwbRawReading) obj;
                Intrinsics.checkNotNullParameter(reading, "sample");

                // Nothing is emitted when any gate fails: the peer must be a seeker, its session
                // must be active, and its participant must be ready.
                if (bitchatPacket.isSeeker() && encryptedBitchatDecoder.isSessionActive(bitchatFragment)) {
                    AudioMonitorController controller = bitchatFragment.getParticipant();
                    if (controller.isReady()) {
                        ChecksumSet checksum = controller.job;
                        // The short-circuit order matters: tryLoad runs only on a non-null job,
                        // and failed is read only after tryLoad returned true.
                        if (checksum != null && checksum.tryLoad() && checksum.failed) {
                            ChannelInvoker emitter = encryptedBitchatDecoder.eventSink;
                            LinkedHashMap status = UwbMethodHandler.buildStatusMap(bitchatFragment, "observed");
                            Pair[] availabilityPeer = new Pair[2];
                            Double d = reading.distance;
                            availabilityPeer[0] = new Pair("distanceMeters", d);
                            Long l = reading.observedNanos;
                            availabilityPeer[1] = new Pair("sampleNanos", l);
                            // The payload is the "observed" status map extended with
                            // distanceMeters and sampleNanos taken from the reading.
                            emitter.invoke("uwbReading", MapsKt.plus(status, MapsKt.mapOf(availabilityPeer)));
                        }
                    }
                }
                return unit;
            }
            case 4: {
                CallbackDispatcher modelConverterFactory = (CallbackDispatcher) this.first;
                ObserverHub observerHub = (ObserverHub) this.third;
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                // A Kotlin Result.Failure, a closed dispatcher or a disabled hub each give the
                // same error, and advertising stays unchanged.
                if ((obj instanceof Result.Failure) || modelConverterFactory.closed || observerHub.disabled) {
                    result.error("UNAVAILABLE", "Bitchat advertising unavailable", null);
                } else {
                    result.success(null);
                    // Runs after the success reply: advertising becomes true only when the
                    // dispatcher is still open, the advertising service reports no error and the
                    // hub is not disabled.
                    modelConverterFactory.advertising = !modelConverterFactory.closed && !((AdvertisingOperation) ((GattServiceHolder) modelConverterFactory.getOwner().holder).service).hasError && !observerHub.disabled;
                }
                return unit;
            }
            default: {
                Ref.ObjectRef objectRef = (Ref.ObjectRef) this.first;
                ReplyAdapter replyAdapter = (ReplyAdapter) this.third;
                BleController bleController = (BleController) this.second;
                Object callbackResult = obj;
                Runnable runnable = (Runnable) objectRef.element;
                // A null element means no timeout Runnable is pending, so there is nothing to
                // cancel.
                if (runnable != null) {
                    bleController.handler.removeCallbacks(runnable);
                }
                // The reply is sent whether or not a Runnable was cancelled.
                replyAdapter.reply(callbackResult);
                return unit;
            }
        }
    }
}
