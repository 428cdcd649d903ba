/*
 * Holds one Flutter MessageCodec, built from ValueFactory(24) on the first getCodec call and then
 * reused.
 */
package app.ble.channel;

import app.sqlite.ValueFactory;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class PeripheralCodecHolder {
    public static final PeripheralCodecHolder INSTANCE = new PeripheralCodecHolder();
    public static final Lazy codec = LazyKt.lazy(new ValueFactory(24));

    public static MessageCodec getCodec() {
        return (MessageCodec) codec.getValue();
    }
}
