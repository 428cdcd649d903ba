/*
 * Connects a TCP socket to the given IPv6 address and port over one network for an AwareLink,
 * trying up to three times, then hands the socket to onSocketAccepted or reports a CONNECTION
 * error.
 */
package app.discovery;

import android.net.Network;

import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketConnectTask implements Runnable {
    public final AwareLink session;
    public final Network network;
    public final Inet6Address address;
    public final int port;

    public SocketConnectTask(final AwareLink session, final Network network, final Inet6Address address, final int port) {
        this.session = session;
        this.network = network;
        this.address = address;
        this.port = port;
    }

    @Override
    public final void run() {
        final AwareLink session = this.session;
        final Network network = this.network;
        final Inet6Address address = this.address;
        final int port = this.port;
        Socket createSocket = null;
        for (int i = 0; i < 3; ++i) {
            Socket s = null;
            // The closing flag is checked before and after each pause, so a link closed meanwhile
            // stops trying without reporting an error.
            if (session.closing.get()) {
                break;
            }
            boolean interrupted = false;
            try {
                Thread.sleep(750L);
                if (session.closing.get()) {
                    break;
                }
                // The network's socket factory ties the socket to that network; it is stored on
                // the session before connecting so the teardown, which closes session.socket, can
                // also end a connect in progress.
                s = network.getSocketFactory().createSocket();
                session.socket = s;
                s.setTcpNoDelay(true);
                s.setKeepAlive(true);
                // Each attempt waits 750 ms and allows 7000 ms to connect, so three failed
                // attempts take about 23 seconds.
                s.connect(new InetSocketAddress(address, port), 7000);
                createSocket = s;
            }
            catch (InterruptedException ex2) {
                Thread.currentThread().interrupt();
                interrupted = true;
            }
            catch (Exception ex3) {}
            finally {
                if (createSocket == null && s != null) {
                    try {
                        s.close();
                    }
                    catch (Exception ex) {}
                }
            }
            // An interrupt during the pause ends the attempts at once.
            if (createSocket != null || interrupted) {
                break;
            }
        }
        if (createSocket == null) {
            if (!session.closing.get()) {
                session.reportError("CONNECTION");
            }
        }
        else {
            session.onSocketAccepted(createSocket);
        }
    }
}
