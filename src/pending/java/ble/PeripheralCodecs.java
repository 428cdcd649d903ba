/*
 * Holds one shared message codec, built once in the static initializer and returned to Flutter
 * callers by getCodec.
 */
package ble;

import a5.i_2;
import codec.CodecFactory;
import io.flutter.plugin.common.MessageCodec;

public final class PeripheralCodecs {
	public static final i_2 codec;
	public static final PeripheralCodecs INSTANCE;

	static {
		INSTANCE = new PeripheralCodecs();
		codec = new i_2(new CodecFactory(25));
	}

	public static MessageCodec getCodec() {
		return (MessageCodec)codec.getValue();
	}
}
