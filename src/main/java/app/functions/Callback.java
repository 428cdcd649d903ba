package app.functions;

/**
 * A waiting caller of one BLE operation: gets the operation's Result value, the success value
 * itself or a kotlin.Result.Failure (built with ResultKt.createFailure).
 */
public interface Callback {
    void onResult(Object outcome);
}
