/*
 * Binds the host-side peripheral API to Flutter message channels. Each of eleven named channels
 * under the UniversalBlePeripheralChannel prefix gets a BleMessageHandler built from the api and a
 * number of its own, or has its handler removed when api is null. All channels share one codec
 * that is created on first use. Calling setUp with a null api therefore unregisters every one of
 * these channels.
 */
package app.ble.channel;

import app.sqlite.ValueFactory;
import kotlin.Lazy;
import app.text.TextUtil;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class PeripheralPigeonSetup {
    /**
     * Lazy, so the codec from the ValueFactory is built on the first getCodec call and then reused
     * by every channel.
     */
    public static final Lazy codec;
    public static final PeripheralPigeonSetup instance;

    static {
        // The single shared instance is created here; PeripheralHostApi.instance refers to it.
        PeripheralPigeonSetup pps = new PeripheralPigeonSetup();
        instance = pps;
        ValueFactory factory = new ValueFactory(22);
        codec = kotlin.LazyKt.lazy(factory);
    }

    public static MessageCodec getCodec() {
        return (MessageCodec)codec.getValue();
    }

    public static void setUp(PeripheralPigeonSetup instance, BinaryMessenger binaryMessenger, PeripheralHostApi api) {
        // msgChannelPrefix is empty here, so msgChannelSuffix stays empty and each channel name is
        // the base string exactly as written.
        String msgChannelSuffix = "";
        String msgChannelPrefix = "";
        if (msgChannelPrefix.length() > 0) msgChannelSuffix = ".".concat(msgChannelPrefix);

        String channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.getAdvertisingState", msgChannelSuffix);
        BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        // One handler variable is reused from channel to channel, but each channel still gets a
        // BleMessageHandler instance of its own.
        BleMessageHandler handler = null;
        if (api != null) {
            // Each channel gets the api plus its own number, 0 through 10 across the eleven
            // channels; that number is the only thing that tells the handlers apart.
            handler = new BleMessageHandler(api, 2);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.getReadinessState", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 4);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.stopAdvertising", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 5);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.addService", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 6);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.removeService", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 7);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.clearServices", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 8);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.getServices", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 9);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.startAdvertising", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 10);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        // updateCharacteristic, getSubscribedClients and getMaximumNotifyLength are wired last,
        // with the numbers 0, 1 and 3.
        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.updateCharacteristic", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 0);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.getSubscribedClients", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 1);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);

        channelName = TextUtil.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.getMaximumNotifyLength", msgChannelSuffix);
        channel = new BasicMessageChannel(binaryMessenger, channelName, getCodec());
        if (api != null) {
            handler = new BleMessageHandler(api, 3);
            channel.setMessageHandler(handler);
        } else channel.setMessageHandler(null);
    }
}
