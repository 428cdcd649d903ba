/*
 * Wraps a MethodChannel.Result as a Kotlin function that stands for its success method. Equality
 * and hashing delegate to a function reference built from that receiver, so two wrappers around
 * the same Result compare equal.
 */
package app.channel;

import kotlin.Function;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ResultSuccessCallback implements Function, FunctionAdapter {

    public final MethodChannel.Result result;

    public ResultSuccessCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override // FunctionAdapter
    public final FunctionReferenceImpl getFunctionDelegate() {
        // The reference has arity 1, receiver result, the name "success" and its JVM signature;
        // these values decide the reference's equality.
        return new FunctionReferenceImpl(1, this.result, MethodChannel.Result.class, "success", "success(Ljava/lang/Object;)V", 0);
    }

    @Override
    public final boolean equals(Object obj) {
        // Only objects that are both a Function and a FunctionAdapter can match, so a plain lambda
        // is never equal.
        if ((obj instanceof Function) && (obj instanceof FunctionAdapter)) {
            // Both equals and hashCode go through getFunctionDelegate(), so they stay consistent with each other.
            return this.getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
