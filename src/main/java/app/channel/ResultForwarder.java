/*
 * Forwards an asynchronous outcome to a Flutter MethodChannel.Result, choosing its behavior by the
 * branch number. Branch 0 passes a String through unchanged. Branches 1 and 2 turn a Boolean into
 * either success or a "CLEANUP" error with a branch-specific message. The remaining branches treat
 * any value other than a Kotlin Result.Failure as success.
 */
package app.channel;

import kotlin.Result;
import kotlin.Unit;

import app.ble.channel.ObserverHub;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function1;

public final class ResultForwarder implements Function1 {
    public final MethodChannel.Result result;
    /**
     * Values 0 to 4 select their own case, and any other value falls to default.
     */
    public final int branch;

    public ResultForwarder(MethodChannel.Result result, ObserverHub observerHub, int branch) {
        this.branch = branch;
        this.result = result;
    }
    public ResultForwarder(MethodChannel.Result result, int branch) {
        this.branch = branch;
        this.result = result;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.branch) {
            case 0:
                // A non-String obj throws ClassCastException here and leaves the Result
                // uncompleted.
                this.result.success((String) obj);
                return Unit.INSTANCE;
            case 1:
                // A null obj throws NullPointerException on unboxing; true means cleanup finished.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MethodChannel.Result result = this.result;
                if (booleanValue) {
                    result.success(null);
                } else {
                    // The message tells the caller that Aware cleanup, not local Wi-Fi cleanup,
                    // was incomplete.
                    result.error("CLEANUP", "Aware cleanup incomplete", null);
                }
                return Unit.INSTANCE;
            case 2:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MethodChannel.Result result2 = this.result;
                if (booleanValue2) {
                    result2.success(null);
                } else {
                    // Same code as branch 1, so only the message tells the two cleanups apart.
                    result2.error("CLEANUP", "Local Wi-Fi cleanup incomplete", null);
                }
                return Unit.INSTANCE;
            case 3:
                // Branches 3, 4 and default behave the same. The call fails only when obj is a Result.Failure.
                boolean failed = obj instanceof Result.Failure;
                MethodChannel.Result result3 = this.result;
                if (failed) {
                    result3.error("UNAVAILABLE", "Bitchat advertising unavailable", null);
                } else {
                    result3.success(null);
                }
                return Unit.INSTANCE;
            case 4:
                boolean failed2 = obj instanceof Result.Failure;
                MethodChannel.Result result4 = this.result;
                if (failed2) {
                    result4.error("UNAVAILABLE", "Bitchat advertising unavailable", null);
                } else {
                    result4.success(null);
                }
                return Unit.INSTANCE;
            default:
                boolean failed3 = obj instanceof Result.Failure;
                MethodChannel.Result result5 = this.result;
                if (failed3) {
                    result5.error("UNAVAILABLE", "Bitchat advertising unavailable", null);
                } else {
                    result5.success(null);
                }
                return Unit.INSTANCE;
        }
    }
}
