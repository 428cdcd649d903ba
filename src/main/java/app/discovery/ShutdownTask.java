/*
 * Runs one of two jobs on an AwareLink, chosen by kind. Kind 0 tears the link down: it closes both
 * sockets, clears the stream fields, stops the three executors, waits under one deadline for two
 * latches and then the executors, and posts a CloseTask with whether all of it finished. Any other
 * kind sends a connected event for the link, but only while it is still the host's active
 * transfer.
 */
package app.discovery;

import android.os.SystemClock;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ShutdownTask implements Runnable {
    public final int kind;
    public final AwareLink session;

    public ShutdownTask(final AwareLink session, final int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.kind) {
        default: {
            final AwareConnectionManager host = this.session.host;

            // A link that has been replaced or cleared as the active transfer sends nothing.
            if (!host.isActiveTransfer(this.session)) {
                return;
            }
            final Map map = MapsKt.mapOf(new Pair("type", "connected"), new Pair("token", this.session.serviceName));
            if (!host.closed) {
                host.channel.invokeMethod("event", map, new ResultCallbackAdapter(null));
            }
            return;
        }
        case 0: {
            final AwareLink session = this.session;
            // Close errors are swallowed so one failing socket doesn't stop the rest of the
            // teardown.
            try {
                final Socket socket = session.socket;
                if (socket != null) {
                    socket.close();
                }
            }
            catch (Exception ex) {}
            try {
                final ServerSocket serverSocket = session.serverSocket;
                if (serverSocket != null) {
                    serverSocket.close();
                }
            }
            catch (Exception ex) {}
            session.socket = null;
            session.serverSocket = null;
            session.streams = null;
            // shutdownNow interrupts running tasks and drops queued ones, so the waits below only
            // measure how fast they stop.
            session.connector.shutdownNow();
            session.reader.shutdownNow();
            session.sendExecutor.shutdownNow();
            // All waits below share a single 90 second budget
            final long deadline = SystemClock.elapsedRealtime() + 90000;
            boolean terminated = false;
            try {
                final CountDownLatch attachDoneLatch = session.attachDoneLatch;
                // A negative remaining time is clamped to 0, which makes await only check the
                // latch; if the attach latch takes 30 seconds, the session latch may wait at most
                // the remaining 60.
                final long attachWait = deadline - SystemClock.elapsedRealtime();
                final boolean await = attachDoneLatch.await(attachWait < 0L ? 0L : attachWait, TimeUnit.MILLISECONDS);
                final CountDownLatch sessionLatch = session.sessionLatch;
                final long sessionWait = deadline - SystemClock.elapsedRealtime();
                final boolean await1 = sessionLatch.await(sessionWait < 0L ? 0L : sessionWait, TimeUnit.MILLISECONDS);
                // The executors are only awaited when both latches opened in time; otherwise
                // terminated stays false.
                if (await && await1) {
                    final ExecutorService connector = session.connector;
                    Intrinsics.checkNotNullExpressionValue(connector, "connector");
                    final ExecutorService reader = session.reader;
                    Intrinsics.checkNotNullExpressionValue(reader, "reader");
                    final ThreadPoolExecutor sendExecutor = session.sendExecutor;
                    final List executors = kotlin.collections.CollectionsKt.listOf(new ExecutorService[] {connector, reader, sendExecutor});
                    terminated = true;
                    if (!executors.isEmpty()) {
                        for (final ExecutorService executorService : (List<ExecutorService>)executors) {
                            final long remaining = deadline - SystemClock.elapsedRealtime();
                            // An executor that doesn't end before the deadline, or a deadline
                            // already passed, marks the teardown incomplete and skips the
                            // remaining executors.
                            if (remaining <= 0L || !executorService.awaitTermination(remaining, TimeUnit.MILLISECONDS)) {
                                terminated = false;
                                break;
                            }
                        }
                    }
                }
            }
            catch (InterruptedException ex) {
                // The interrupt flag is restored for the thread's owner and the teardown is
                // reported as incomplete.
                Thread.currentThread().interrupt();
                terminated = false;
            }
            // On the host's handler the CloseTask, when terminated is true, also marks the link
            // closed and clears it as the host's transfer; in both cases it notifies each pending
            // callback with that flag.
            session.host.handler.post(new CloseTask(session, terminated, 0));
            return;
        }
        }
    }
}
