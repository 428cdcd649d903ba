/*
 * Answers a Flutter result with the elapsed time, now minus start, never below zero.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class ElapsedReporter implements Runnable {

    public final MethodChannel.Result result;
    public final long now;
    public final long start;

    public ElapsedReporter(MethodChannel.Result result, long now, long start) {
        this.result = result;
        this.now = now;
        this.start = start;
    }

    @Override
    public final void run() {
        Long rawElapsed = Long.valueOf(this.now - this.start);
        // A start later than now is reported as 0. For example, now 100 and start 150 give 0
        // instead of -50.
        if (rawElapsed < 0) {
            rawElapsed = 0L;
        }
        this.result.success(rawElapsed);
    }
}
