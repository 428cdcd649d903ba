package ble;

import app.sqlite.ValueFactory;
import io.flutter.plugin.common.BinaryMessenger;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Where the BLE plugin's central callbacks to Dart go: the messenger, the channel-name suffix and
 * the shared Pigeon codec (ValueFactory kind 20 builds it). The plugin's
 * UniversalBleCallbackChannel is one.
 */
public class CallbackChannel {
    public static final Lazy codec = LazyKt.lazy(new ValueFactory(20));

    public final BinaryMessenger messenger;
    public final String suffix;

    public CallbackChannel(BinaryMessenger messenger, String suffix) {
        this.messenger = messenger;
        this.suffix = suffix;
    }
}
