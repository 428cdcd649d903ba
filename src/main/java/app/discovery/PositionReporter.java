/*
 * Answers a MethodChannel.Result with position minus offset, reporting 0 whenever the difference
 * is negative.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class PositionReporter implements Runnable {
    public final long offset;
    public final long position;
    public final MethodChannel.Result result;

    public PositionReporter(MethodChannel.Result result2, long j, long j2) {
        this.result = result2;
        this.position = j;
        this.offset = j2;
    }

    public final void run() {
        MethodChannel.Result result2 = this.result;
        // For example position 1500 and offset 2000 give -500, so 0 is sent; equal values also
        // send 0.
        long j = this.position - this.offset;
        Long l = 0L;
        if (j >= 0) {
            l = Long.valueOf(j);
        }
        result2.success(l);
    }
}
