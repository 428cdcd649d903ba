/*
 * Reports one operation's outcome: the result on success, or the exception.
 */
package ble.bridge;

public interface ResultCallback {
    void onSuccess(Object result);
    void onError(Exception e);

    /** A Result value: a kotlin.Result.Failure goes to onError, anything else to onSuccess. */
    default void onResult(Object result) {
        if (result instanceof kotlin.Result.Failure) {
            Throwable error = ((kotlin.Result.Failure) result).exception;
            onError(error instanceof Exception ? (Exception) error : new RuntimeException(error));
        } else {
            onSuccess(result);
        }
    }
}
