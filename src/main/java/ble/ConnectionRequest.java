/*
 * Holds the settings for one connection attempt: an auto-connect flag, the Handler and the
 * callback to use, and a mutable connecting flag.
 */
package ble;

import android.os.Handler;

public final class ConnectionRequest {

    public final boolean autoConnect;
    public final Handler handler;
    public final kotlin.jvm.functions.Function1 callback;
    public boolean connecting;

    public ConnectionRequest(boolean autoConnect, Handler handler, kotlin.jvm.functions.Function1 callback) {
        this.autoConnect = autoConnect;
        this.handler = handler;
        this.callback = callback;
    }
}
