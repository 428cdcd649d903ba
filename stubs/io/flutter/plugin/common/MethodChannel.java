// Stands in for the Flutter embedding: a named channel of method calls between the app and Dart.
package io.flutter.plugin.common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final StandardMethodCodec codec;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        // Fixed codec; Flutter's class also has a constructor taking one.
        this.codec = StandardMethodCodec.INSTANCE;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Calls the method on Dart; callback gets the result, the error, or notImplemented when Dart has no handler. */
    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)),
                callback == null ? null : new BinaryMessenger.BinaryReply() {
                    @Override
                    public void reply(ByteBuffer reply) {
                        if (reply == null) {
                            callback.notImplemented();
                            return;
                        }
                        // Only FlutterException is caught; Flutter's channel also catches and logs
                        // other runtime exceptions here.
                        try {
                            callback.success(codec.decodeEnvelope(reply));
                        } catch (FlutterException e) {
                            callback.error(e.code, e.getMessage(), e.details);
                        }
                    }
                });
    }

    /** Sets the handler of calls from Dart; null removes it. */
    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
                MethodCall call;
                // Flutter's channel decodes outside its try, so a bad call throws there instead of
                // getting this error reply.
                try {
                    call = codec.decodeMethodCall(message);
                } catch (RuntimeException e) {
                    Log.e("MethodChannel#" + name, "Failed to decode method call", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                    return;
                }
                try {
                    handler.onMethodCall(call, new Result() {
                        @Override
                        public void success(Object result) {
                            reply.reply(codec.encodeSuccessEnvelope(result));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void notImplemented() {
                            reply.reply(null);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    // Flutter's channel sends null details and the trace as a fourth envelope
                    // value.
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), trace.toString()));
                }
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
