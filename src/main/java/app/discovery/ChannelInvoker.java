/*
 * Adapts a FindingPlugin to a two-argument invoke, with kind choosing the action. Kinds 0, 1 and 4
 * treat the arguments as a method name and an argument map and forward them to the plugin's
 * MethodChannel. Kinds 2, 3, 5 and any other value treat them as a delay and a Runnable and post
 * the Runnable on the plugin's main handler. Every path returns Unit.INSTANCE.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class ChannelInvoker implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final FindingPlugin owner;

    public ChannelInvoker(FindingPlugin owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        FindingPlugin owner = this.owner;
        switch (this.kind) {
            case 0:
                // first must be a String and second a Map, or the cast throws ClassCastException.
                String method = (String) first;
                Map<String, Object> payload = (Map) second;
                FindingPlugin plugin = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(method, "method");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(payload, "args");
                MethodChannel methodChannel = owner.channel;
                // With no channel attached, the call is dropped silently, not queued.
                if (methodChannel != null) {
                    methodChannel.invokeMethod(method, payload);
                }
                return unit;
            case 1:
                String method2 = (String) first;
                Map<String, Object> payload2 = (Map) second;
                FindingPlugin plugin2 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(method2, "method");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(payload2, "args");
                MethodChannel methodChannel2 = owner.channel;
                if (methodChannel2 != null) {
                    methodChannel2.invokeMethod(method2, payload2);
                }
                return unit;
            case 2:
                // first must be a boxed Long; a null first throws NullPointerException when it is
                // unboxed.
                long delay = ((Long) first).longValue();
                Runnable runnable = (Runnable) second;
                FindingPlugin plugin3 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "task");
                // Handler.postDelayed takes milliseconds, so 500 runs the task about half a second
                // later on the handler's thread, and 0 queues it to run as soon as the handler
                // gets to it.
                owner.mainHandler.postDelayed(runnable, delay);
                return unit;
            case 3:
                long delay2 = ((Long) first).longValue();
                Runnable runnable2 = (Runnable) second;
                FindingPlugin plugin4 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable2, "task");
                owner.mainHandler.postDelayed(runnable2, delay2);
                return unit;
            case 4:
                String method3 = (String) first;
                Map<String, Object> payload3 = (Map) second;
                FindingPlugin plugin5 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(method3, "method");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(payload3, "args");
                MethodChannel methodChannel3 = owner.channel;
                if (methodChannel3 != null) {
                    methodChannel3.invokeMethod(method3, payload3);
                }
                return unit;
            case 5:
                long delay3 = ((Long) first).longValue();
                Runnable task = (Runnable) second;
                // Posts the same way as kind 2, but without the null check on the task.
                owner.mainHandler.postDelayed(task, delay3);
                return unit;
            default:
                long delay4 = ((Long) first).longValue();
                Runnable runnable3 = (Runnable) second;
                owner.mainHandler.postDelayed(runnable3, delay4);
                return unit;
        }
    }
}
