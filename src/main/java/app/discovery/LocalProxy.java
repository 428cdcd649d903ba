/*
 * Holds the state of a local relay to an IPv4 target and port on a given Network, along with a
 * fresh 32-byte random secret. pipe copies bytes one way between two sockets until end of stream,
 * an error or a stop. Each relay thread shares the stopped flag. While it is unset, any direction
 * that ends posts a SignalTask to the main handler, which runs stopSignal on that handler's
 * thread. Once stopped is set, the loops exit at their next check and post nothing.
 */
package app.discovery;

import android.net.Network;
import android.os.Handler;

import app.sqlite.TaskRunner;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.Intrinsics;

public final class LocalProxy {
    /**
     * Run through SignalTask on mainHandler whenever a pipe ends while stopped is still false.
     */
    public final TaskRunner stopSignal;
    public final Network network;
    public final int port;
    public final byte[] secret;
    public final Inet4Address target;
    public final Handler mainHandler;
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Three worker threads are available for the relay's tasks.
     */
    public final ExecutorService pool = Executors.newFixedThreadPool(3, new NamedThreadFactory(5));
    /**
     * These socket fields are volatile, so a socket assigned on one thread is visible to the other
     * threads without locking.
     */
    public volatile ServerSocket serverSocket;
    public volatile Socket upstream;
    public volatile Socket downstream;

    public LocalProxy(Network network, Inet4Address target, int port, Handler main, TaskRunner stopSignal) {
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(main, "main");
        this.network = network;
        this.target = target;
        this.port = port;
        this.mainHandler = main;
        this.stopSignal = stopSignal;
        // Each LocalProxy draws its own 32 bytes from SecureRandom.
        byte[] secretBytes = new byte[32];
        new SecureRandom().nextBytes(secretBytes);
        this.secret = secretBytes;
    }

    public final void pipe(Socket from, Socket to) {
        TaskRunner taskRunner = this.stopSignal;
        Handler handler = this.mainHandler;
        AtomicBoolean atomicBoolean = this.stopped;
        try {
            InputStream inputStream = from.getInputStream();
            OutputStream outputStream = to.getOutputStream();
            // Each pipe call has its own 64 KiB buffer, and every chunk read is written out in
            // full before the next read.
            byte[] buffer = new byte[65_536];

            // stopped is checked only between reads. A blocked read returns only on data, end of
            // stream, or a socket error or close.
            while (!atomicBoolean.get()) {
                int read = inputStream.read(buffer);
                if (read < 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }

            // End of stream with no stop requested. The signal is posted, so both directions of a
            // relay may each post one.
            if (!atomicBoolean.get()) {
                handler.post(new SignalTask(taskRunner, 1));
            }
        } catch (Exception unused) {
            // Exceptions are swallowed after signalling, so a broken connection ends the task
            // quietly.
            if (!atomicBoolean.get()) {
                handler.post(new SignalTask(taskRunner, 1));
            }
        } catch (Throwable th) {
            // Errors that are not Exceptions still post the signal, then propagate to the worker
            // thread.
            if (!atomicBoolean.get()) {
                handler.post(new SignalTask(taskRunner, 1));
            }
            throw th;
        }
    }
}
