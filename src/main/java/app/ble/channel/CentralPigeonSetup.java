package app.ble.channel;

import app.sqlite.ValueFactory;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Registers one BasicMessageChannel handler for each central API method, named like the
 * peripheral ones of PeripheralPigeonSetup:
 * dev.flutter.pigeon.universal_ble.UniversalBlePlatformChannel.&lt;method&gt;. With a null plugin,
 * every one of these channels has its handler cleared instead.
 */
public final class CentralPigeonSetup {
    public static final Lazy codec = LazyKt.lazy(new ValueFactory(19));

    /** The methods, in the order of CentralMessageHandler's variants. */
    static final String[] METHODS = {
            "getBluetoothAvailabilityState", "startScan", "stopScan", "connect", "disconnect", "discoverServices",
            "readValue", "writeValue", "setNotifiable", "requestMtu", "pair",
    };

    public static void setUp(BinaryMessenger binaryMessenger, GattCallbackHandler3 plugin) {
        for (int variant = 0; variant < METHODS.length; variant++) {
            String channelName = "dev.flutter.pigeon.universal_ble.UniversalBlePlatformChannel." + METHODS[variant];
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, channelName, (MessageCodec) codec.getValue());
            channel.setMessageHandler(plugin == null ? null : new CentralMessageHandler(plugin, variant));
        }
    }
}
