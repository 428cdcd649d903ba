/*
 * Holds the settings for one connection attempt: an auto-connect flag, the Handler and the
 * callback to use, and a mutable connecting flag.
 */
package ble;

import android.os.Handler;

public final class ConnectionRequest {

    public final boolean autoConnect;
    public final Handler handler;
    public final o5.l_2 callback;
    public boolean connecting;

    public ConnectionRequest(boolean autoConnect, Handler handler, o5.l_2 callback) {
        this.autoConnect = autoConnect;
        this.handler = handler;
        this.callback = callback;
    }
}
