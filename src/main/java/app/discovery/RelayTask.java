package app.discovery;

import java.net.Socket;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one relay.pipe call from inbound to outbound. Both branches pipe in that direction; type
 * only decides which socket goes through Intrinsics.checkNotNull first.
 */
public final class RelayTask implements Runnable {
    public final int type;
    public final LocalProxy relay;
    public final Socket inbound;
    public final Socket outbound;

    public RelayTask(LocalProxy relay, Socket inbound, Socket outbound, int type) {
        this.type = type;
        this.relay = relay;
        this.inbound = inbound;
        this.outbound = outbound;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                Socket socket = this.outbound;
                Intrinsics.checkNotNull(socket);
                this.relay.pipe(this.inbound, socket);
                break;
            }
            default: {
                Socket socket = this.inbound;
                Intrinsics.checkNotNull(socket);
                this.relay.pipe(socket, this.outbound);
                break;
            }
        }
    }
}
