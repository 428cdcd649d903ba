package ble;

import app.dispatch.Callback;

/**
 * A waiting caller of one A-line GATT operation: the plugin's Callback (a Function1 that gets the
 * success value itself or a kotlin.Result.Failure), handed its value by complete.
 */
public interface CompletionCallback extends Callback {
    default void complete(Object result) {
        invoke(result);
    }
}
