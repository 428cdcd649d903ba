/*
 * Callback with one method, implemented by ConnectionLifecycleStub to report and clear its tracked
 * endpoints.
 */
package app.nearby.parcel;

public interface ConnectionResetListener {
    void resetConnections();
}
