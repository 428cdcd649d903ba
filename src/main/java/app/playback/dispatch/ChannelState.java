/*
 * A posted task picked by kind. Kind 0 tells the video listener of an EventDispatcher that the
 * first frame reached the surface, at the given elapsed-realtime stamp. Kind 1 answers
 * storageFreeBytes (releases before API 26) with the file system's available bytes less the
 * reserve, never negative.
 */
package app.playback.dispatch;

import android.os.StatFs;

import io.flutter.plugin.common.MethodChannel;

public final class ChannelState implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;
    public final long amount;

    public ChannelState(Object owner, Object value, long amount, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.amount = amount;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((EventDispatcher) this.owner).listener.onRenderedFirstFrame(this.value, this.amount);
                return;
            default:
                long free = ((StatFs) this.value).getAvailableBytes();
                ((MethodChannel.Result) this.owner).success(Math.max(0L, free - this.amount));
                return;
        }
    }
}
