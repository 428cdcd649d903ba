package com.valsaza.webrtc.utils;

import io.flutter.plugin.common.MethodChannel;

/** A MethodChannel.Result that may be answered from any thread; its answers reach the wrapped result. */
public final class AnyThreadResult {
    public final MethodChannel.Result result;

    public AnyThreadResult(MethodChannel.Result result) {
        this.result = result;
    }

    /** The error answer, as the task posted to the main thread gives it. */
    public static void a(AnyThreadResult owner, String code, String message, Object details) {
        owner.result.error(code, message, details);
    }
}
