/*
 * Reports one operation's outcome: the result on success, or the exception.
 */
package ble.bridge;

public interface ResultCallback {
    void onSuccess(Object result);
    void onError(Exception e);
}
