// Stands in for the Flutter embedding: runs the Dart entrypoint and carries channel messages; Dart itself is played by tests.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app side is the BinaryMessenger: handlers the app sets run on the thread that delivers the message, and
 * replies may come from any thread. The Dart side is played through deliverFromDart and its helpers; every message
 * the app sends to Dart is recorded (sentToDart) and answered as an absent Dart handler would, with a null reply
 * posted to the main looper, unless a test set a Dart handler for that channel (setDartHandler).
 */
public final class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final List<Message> sentToDart = new ArrayList<>();
    private Handler mainHandler;
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, final BinaryReply callback) {
        Message sent = new Message(channel, copy(message));
        synchronized (sentToDart) {
            sentToDart.add(sent);
        }
        BinaryMessageHandler dart = dartHandlers.get(channel);
        if (dart == null) {
            postReply(callback, null);
            return;
        }
        dart.onMessage(sent.bytes(), new BinaryReply() {
            @Override
            public void reply(ByteBuffer reply) {
                postReply(callback, copy(reply));
            }
        });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private void postReply(final BinaryReply callback, final byte[] reply) {
        if (callback == null) {
            return;
        }
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.reply(wrap(reply));
            }
        });
    }

    // ---- The Dart side, for tests ----

    /** Whether the app has a handler on the channel. */
    public boolean hasMessageHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /**
     * Delivers a message from Dart to the handler the app set on the channel, on this thread, as Dart would. With no
     * handler the reply is null at once.
     */
    public DartReply deliverFromDart(String channel, ByteBuffer message) {
        DartReply reply = new DartReply(channel);
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return reply;
        }
        try {
            handler.onMessage(wrap(copy(message)), reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Uncaught exception in the handler of " + channel, e);
            if (!reply.isReplied()) {
                reply.reply(null);
            }
        }
        return reply;
    }

    /** A MethodChannel call from Dart; waits for the reply (running pump between checks) and decodes it. */
    public MethodReply callFromDart(String channel, String method, Object arguments, long timeoutMillis, Runnable pump) {
        DartReply reply = deliverFromDart(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)));
        if (!reply.await(timeoutMillis, pump)) {
            throw new IllegalStateException("No reply on " + channel + " to " + method + " within " + timeoutMillis + " ms");
        }
        return MethodReply.decode(reply.bytes(), MethodReply.Kind.NOT_IMPLEMENTED);
    }

    /** Starts an EventChannel stream as Dart does ("listen"); its events are recorded, see eventsFrom. */
    public MethodReply listenFromDart(String channel, Object arguments, long timeoutMillis, Runnable pump) {
        return callFromDart(channel, "listen", arguments, timeoutMillis, pump);
    }

    /** A BasicMessageChannel (Pigeon) message from Dart, encoded and its reply decoded with codec. */
    public <T> T messageFromDart(String channel, T message, MessageCodec<T> codec, long timeoutMillis, Runnable pump) {
        DartReply reply = deliverFromDart(channel, codec.encodeMessage(message));
        if (!reply.await(timeoutMillis, pump)) {
            throw new IllegalStateException("No reply on " + channel + " within " + timeoutMillis + " ms");
        }
        return codec.decodeMessage(reply.bytes());
    }

    /** Answers the app's sends on the channel as a Dart handler would; null goes back to the absent handler. */
    public void setDartHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Every message the app has sent to Dart so far, oldest first. */
    public List<Message> sentToDart() {
        synchronized (sentToDart) {
            return new ArrayList<>(sentToDart);
        }
    }

    /** The messages sent on an EventChannel so far, decoded as events. */
    public List<MethodReply> eventsFrom(String channel) {
        List<MethodReply> events = new ArrayList<>();
        for (Message message : sentToDart()) {
            if (message.channel.equals(channel)) {
                events.add(message.event());
            }
        }
        return events;
    }

    static byte[] copy(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer view = buffer.duplicate();
        byte[] bytes = new byte[view.remaining()];
        view.get(bytes);
        return bytes;
    }

    static ByteBuffer wrap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    /** One message the app sent to Dart: its channel and bytes (null for an empty message). */
    public static final class Message {
        public final String channel;
        private final byte[] bytes;

        Message(String channel, byte[] bytes) {
            this.channel = channel;
            this.bytes = bytes;
        }

        /** A fresh buffer of the bytes, or null. */
        public ByteBuffer bytes() {
            return wrap(bytes);
        }

        /** Decoded as a MethodChannel call (invokeMethod). */
        public MethodCall methodCall() {
            return StandardMethodCodec.INSTANCE.decodeMethodCall(bytes());
        }

        /** Decoded as an EventChannel event; an empty message is the end of the stream. */
        public MethodReply event() {
            return MethodReply.decode(bytes(), MethodReply.Kind.END_OF_STREAM);
        }

        /** Decoded with a BasicMessageChannel's codec (a Pigeon callback). */
        public <T> T decode(MessageCodec<T> codec) {
            return codec.decodeMessage(bytes());
        }

        @Override
        public String toString() {
            return channel + " (" + (bytes == null ? "empty" : bytes.length + " bytes") + ")";
        }
    }

    /** The reply the app gives to one message from Dart; it may come later and from any thread. */
    public static final class DartReply implements BinaryReply {
        public final String channel;
        private boolean replied;
        private byte[] bytes;

        DartReply(String channel) {
            this.channel = channel;
        }

        @Override
        public void reply(ByteBuffer reply) {
            synchronized (this) {
                if (replied) {
                    throw new IllegalStateException("Reply already submitted");
                }
                replied = true;
                bytes = copy(reply);
                notifyAll();
            }
        }

        public synchronized boolean isReplied() {
            return replied;
        }

        /** The reply's bytes, or null (no handler, notImplemented, or no reply yet). */
        public synchronized ByteBuffer bytes() {
            return wrap(bytes);
        }

        /** Waits up to timeoutMillis for the reply, running pump (if any) between checks; true once replied. */
        public boolean await(long timeoutMillis, Runnable pump) {
            long deadline = System.nanoTime() + timeoutMillis * 1000000L;
            while (true) {
                if (pump != null) {
                    pump.run();
                }
                synchronized (this) {
                    if (replied) {
                        return true;
                    }
                    long left = (deadline - System.nanoTime()) / 1000000L;
                    if (left <= 0) {
                        return false;
                    }
                    try {
                        wait(Math.min(left, 10L));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return replied;
                    }
                }
            }
        }
    }

    /** A decoded method reply or event: a result, an error, or nothing (notImplemented / end of stream). */
    public static final class MethodReply {
        public enum Kind { SUCCESS, ERROR, NOT_IMPLEMENTED, END_OF_STREAM }

        public final Kind kind;
        public final Object result;
        public final String errorCode;
        public final String errorMessage;
        public final Object errorDetails;

        MethodReply(Kind kind, Object result, String errorCode, String errorMessage, Object errorDetails) {
            this.kind = kind;
            this.result = result;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        public static MethodReply decode(ByteBuffer envelope, Kind empty) {
            if (envelope == null) {
                return new MethodReply(empty, null, null, null, null);
            }
            try {
                return new MethodReply(Kind.SUCCESS, StandardMethodCodec.INSTANCE.decodeEnvelope(envelope), null, null, null);
            } catch (FlutterException e) {
                return new MethodReply(Kind.ERROR, null, e.code, e.getMessage(), e.details);
            }
        }

        @Override
        public String toString() {
            switch (kind) {
                case SUCCESS:
                    return "success " + result;
                case ERROR:
                    return "error " + errorCode + " " + errorMessage + (errorDetails == null ? "" : " " + errorDetails);
                case NOT_IMPLEMENTED:
                    return "notImplemented";
                default:
                    return "endOfStream";
            }
        }
    }
}
