/*
 * Holds one shared message codec, built once in the static initializer and returned to Flutter
 * callers by getCodec.
 */
package ble;

import kotlin.Lazy;
import kotlin.LazyKt;
import codec.CodecFactory;
import io.flutter.plugin.common.MessageCodec;

public final class PeripheralCodecs {
	public static final Lazy codec;
	public static final PeripheralCodecs INSTANCE;

	static {
		INSTANCE = new PeripheralCodecs();
		codec = LazyKt.lazy(new CodecFactory(25));
	}

	public static MessageCodec getCodec() {
		return (MessageCodec)codec.getValue();
	}
}
