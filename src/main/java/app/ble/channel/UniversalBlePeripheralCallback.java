/*
 * Sends peripheral events from the host to Dart over Flutter message channels named under the
 * UniversalBlePeripheralCallback prefix. Each method builds a channel for its event name using the
 * shared, lazily created codec, packs its arguments into a list in a fixed order, and passes a
 * ConnectionReplyHandler wrapping the caller's callback to receive the reply. prefix is always
 * empty here, so channel names carry no suffix.
 */
package app.ble.channel;

import io.flutter.plugin.common.MessageCodec;

import kotlin.collections.CollectionsKt;
import app.dispatch.Callback;
import app.sqlite.ValueFactory;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import app.text.TextUtil;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;

public final class UniversalBlePeripheralCallback {
    static {
        ValueFactory factory = new ValueFactory(21);
        codec = kotlin.LazyKt.lazy(factory);
    }

    public static final Lazy codec;
    public final String prefix;
    public final BinaryMessenger messenger;

    public UniversalBlePeripheralCallback(BinaryMessenger messenger) {
        this.messenger = messenger;
        // Fixed to empty, so every prefix.length() > 0 test below is false.
        this.prefix = "";
    }

    /**
     * Sends event and then nameArg; the reply handler gets the callback, the channel name and the
     * number 1.
     */
    public final void sendAdvertisingStateChange(ListenerEvent event, String nameArg, Callback callback) {
        String channelNameSuffix = "";
        String prefix = this.prefix;
        if (prefix.length() > 0) channelNameSuffix = "." + prefix;

        String channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralCallback.onAdvertisingStateChange", channelNameSuffix);
        // A new channel object is made for every call, all with the shared codec.
        BasicMessageChannel channel = new BasicMessageChannel(this.messenger, channelName, (MessageCodec) codec.getValue());
        List args = CollectionsKt.listOf(event, nameArg);
        ConnectionReplyHandler handler = new ConnectionReplyHandler(callback, channelName, 1);
        channel.send(args, handler);
    }

    /**
     * deviceIdArg and characteristicIdArg are checked for null, but stateArg may be null. The list
     * order is device, characteristic, subscribed flag, state, and the reply handler takes number
     * 2.
     */
    public final void sendCharacteristicSubscriptionChange(String deviceIdArg, String characteristicIdArg, boolean isSubscribedArg, String stateArg, Callback callback) {
        Intrinsics.checkNotNullParameter(deviceIdArg, "deviceIdArg");
        Intrinsics.checkNotNullParameter(characteristicIdArg, "characteristicIdArg");
        String channelNameSuffix = "";
        String prefix = this.prefix;
        if (prefix.length() > 0) channelNameSuffix = "." + prefix;

        String channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralCallback.onCharacteristicSubscriptionChange", channelNameSuffix);
        BasicMessageChannel channel = new BasicMessageChannel(messenger, channelName, (MessageCodec) codec.getValue());
        // isSubscribedArg is boxed to Boolean inside the array.
        Object[] args = {deviceIdArg, characteristicIdArg, isSubscribedArg, stateArg};
        List params = CollectionsKt.listOf(args);
        ConnectionReplyHandler handler = new ConnectionReplyHandler(callback, channelName, 2);
        channel.send(params, handler);
    }

    /**
     * Goes through the shared send helper, which uses reply handler number 3 for each of its
     * events.
     */
    public final void sendConnectionStateChange(String deviceIdArg, boolean connectedArg, Callback callback) {
        send("onConnectionStateChange", CollectionsKt.listOf(deviceIdArg, connectedArg), callback);
    }

    /**
     * mtuArg is boxed to Long inside the list.
     */
    public final void sendMtuChange(String deviceIdArg, long mtuArg, Callback callback) {
        send("onMtuChange", CollectionsKt.listOf(deviceIdArg, mtuArg), callback);
    }

    /**
     * A client's write of a descriptor other than the subscription one. The list is device id,
     * characteristic id, descriptor id, offset, value.
     */
    public final void sendDescriptorWriteRequest(String deviceIdArg, String characteristicIdArg, String descriptorIdArg, long offsetArg, byte[] valueArg, Callback callback) {
        send("onDescriptorWriteRequest", CollectionsKt.listOf(new Object[]{deviceIdArg, characteristicIdArg, descriptorIdArg, offsetArg, valueArg}), callback);
    }

    /**
     * Builds the same kind of channel name as the explicit methods, appending a dotted prefix only
     * when one is set, and sends with reply handler number 3.
     */
    private void send(String method, List args, Callback callback) {
        String channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralCallback." + method, prefix.length() > 0 ? "." + prefix : "");
        new BasicMessageChannel(messenger, channelName, (MessageCodec) codec.getValue()).send(args, new ConnectionReplyHandler(callback, channelName, 3));
    }
}
