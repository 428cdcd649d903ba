/*
 * Runnable that either tears down an AwareConnection or announces that it is connected, depending
 * on kind. The teardown closes the sockets, clears the references and stops three executors. It
 * then waits on two latches and on executor termination, all within one 90-second deadline. It
 * posts whether everything finished in time to the main handler. The announce path sends a
 * connected event with the token, but only while this connection is still the plugin's current one
 * and the plugin has not stopped.
 */
package app.discovery;

import android.os.SystemClock;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public final class AwareCloser implements Runnable {
    public final int kind;
    public final AwareConnection state;
    public AwareCloser(AwareConnection state, int kind) { this.kind = kind; this.state = state; }
    @Override public void run() {
        switch (kind) {
            case 0: {
                try {
                    // Each close is guarded on its own, so a failure on the socket still lets the
                    // server socket close.
                    if (state.socket != null) state.socket.close();
                } catch (Exception ignored) {
                }
                try {
                    if (state.serverSocket != null) state.serverSocket.close();
                } catch (Exception ignored) {
                }
                state.socket = null;
                state.serverSocket = null;
                state.channel = null;
                // shutdownNow interrupts running tasks; the waits below then measure whether they
                // actually exited.
                state.workerExecutor.shutdownNow(); state.ioExecutor.shutdownNow(); state.socketExecutor.shutdownNow();
                // All five waits share this one deadline. If the attached latch takes 30 s, the
                // fail latch gets at most 60 s and the executors get whatever is left.
                long deadline = SystemClock.elapsedRealtime() + 90000; boolean clean = false;
                try {
                    boolean attachedDone = state.attachedLatch.await(Math.max(0, deadline - SystemClock.elapsedRealtime()), TimeUnit.MILLISECONDS);
                    boolean failDone = state.failLatch.await(Math.max(0, deadline - SystemClock.elapsedRealtime()), TimeUnit.MILLISECONDS);
                    if (attachedDone && failDone) {
                        clean = true;
                        for (ExecutorService worker : (List<ExecutorService>) kotlin.collections.CollectionsKt.listOf(new ExecutorService[]{state.workerExecutor, state.ioExecutor, state.socketExecutor})) {
                            long remaining = deadline - SystemClock.elapsedRealtime();
                            // A deadline that has already passed counts as unclean without calling
                            // awaitTermination.
                            if (remaining <= 0 || !worker.awaitTermination(remaining, TimeUnit.MILLISECONDS)) {
                                clean = false;
                                break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    clean = false;
                }
                state.plugin.mainHandler.post(new DispatchTask2(state, clean, 0));
                return;
            }
            default: {
                AwareController plugin = state.plugin;
                if (plugin.isCurrentLink(state)) {
                    Map map = kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair("type", "connected"), new Pair("token", state.serviceName)});
                    // Checked separately from isCurrent so no event goes out on a channel whose
                    // plugin has detached.
                    if (!plugin.stopped) {
                        plugin.channel.invokeMethod("event", map, new CompletionResult(null));
                    }
                }
                return;
            }
        }
    }
}
