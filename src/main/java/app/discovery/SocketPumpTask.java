/*
 * Runnable that passes its source and sink sockets to SocketRelay.relay when run, so the copy
 * happens on whatever thread runs this task.
 */
package app.discovery;

import java.net.Socket;

public final class SocketPumpTask implements Runnable {
    public final int mode;
    public final SocketRelay relay;
    public final Socket source;
    public final Socket sink;

    public SocketPumpTask(SocketRelay socketRelay, Socket source, Socket sink, int mode) {
        this.mode = mode;
        this.relay = socketRelay;
        this.source = source;
        this.sink = sink;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SocketRelay socketRelay = this.relay;
        Socket source = this.source;
        Socket sink = this.sink;
        // Both branches make the same call, so mode doesn't change what runs.
        switch (mode) {
            case 0:
                socketRelay.relay(source, sink);
                return;
            default:
                socketRelay.relay(source, sink);
                return;
        }
    }
}
