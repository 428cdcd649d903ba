package com.valsaza.webrtc.utils;

import io.flutter.plugin.common.EventChannel;

/** An EventChannel.EventSink that may be used from any thread; its events reach the wrapped sink. */
public final class AnyThreadSink {
    public final EventChannel.EventSink sink;

    public AnyThreadSink(EventChannel.EventSink sink) {
        this.sink = sink;
    }

    /** The error event, as the task posted to the main thread sends it. */
    public static void b(AnyThreadSink owner, String code, String message, Object details) {
        owner.sink.error(code, message, details);
    }
}
