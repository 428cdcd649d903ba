package app.discovery;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 finishes closing an AwareLink and uses flag as its outcome. Any other kind copies flag
 * into a player setting.
 */
public final class CloseTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final boolean flag;

    public CloseTask(final Object owner, final boolean flag, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void run() {
        final boolean flag = this.flag;
        final int kind = this.kind;
        final Object owner = this.owner;
        switch (kind) {
        default: {
            final androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher dispatcher =
                    (androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher)owner;

            // The player's skip-silence field and its listener set are private to Media3, so the
            // value goes through the dispatcher's public call, which hands it to the player's
            // component listener on the dispatcher's handler. That listener notifies the player's
            // listeners only when the value actually changes.
            dispatcher.skipSilenceEnabledChanged(flag);

            return;
        }
        case 0: {
            ((AwareLink)owner).closeRequested = false;
            final ArrayList pendingCallbacks = ((AwareLink)owner).pendingCallbacks;

            if (flag) {
                ((AwareLink)owner).closed = true;
                final AwareConnectionManager host = ((AwareLink)owner).host;

                // The link is detached only if the host still points at it, so a newer transfer is
                // left in place.
                if (host.transfer == ((AwareLink)owner)) {
                    host.transfer = null;
                }
            }

            // Snapshot the callbacks before clearing so each one is notified exactly once
            final Iterable callbacks = kotlin.collections.CollectionsKt.toList(pendingCallbacks);
            pendingCallbacks.clear();
            for (final Function1 callback : (Iterable<Function1>)callbacks) {
                callback.invoke(flag);
            }
            return;
        }
        }
    }
}
