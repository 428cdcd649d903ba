package app.dispatch;

import kotlin.jvm.functions.Function1;

/**
 * A callback that receives one Result value: the success value itself, or a kotlin.Result.Failure
 * (built with ResultKt.createFailure).
 */
public interface Callback extends Function1 {
}
