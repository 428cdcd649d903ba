/*
 * Pairs a result callback with a name string; both fields are fixed at construction.
 */
package app.ble.channel;

public final class NamedCallback {
    public final ResultCallback callback;
    public final String name;

    public NamedCallback(String name, ResultCallback callback) {
        this.name = name;
        this.callback = callback;
    }
}
