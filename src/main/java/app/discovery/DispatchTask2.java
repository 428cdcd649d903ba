/*
 * Runs a completion step chosen by kind with a boolean outcome: finishing an AwareConnection
 * close, finishing a FileDownload, or updating a VideoPlayer's play-when-ready flag.
 */
package app.discovery;

import androidx.media3.common.Player;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class DispatchTask2 implements Runnable {
    public final boolean flag;
    public final int kind;
    public final Object target;

    public DispatchTask2(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean flag = this.flag;
        Object target = this.target;
        switch (kind) {
            case 0:
                AwareConnection awareConnection = (AwareConnection) target;
                awareConnection.closeStarted = false;
                ArrayList arrayList = awareConnection.pendingCallbacks;
                // Only a true outcome marks the connection finished and unlinks it, and only if
                // the controller still points at this connection, so a newer link is left alone.
                if (flag) {
                    awareConnection.finished = true;
                    AwareController awareController = awareConnection.plugin;
                    if (awareController.link == awareConnection) {
                        awareController.link = null;
                    }
                }
                // Copy the callbacks first so the list can be cleared before they run
                Iterable callbacks = kotlin.collections.CollectionsKt.toList(arrayList);
                arrayList.clear();
                for (Function1 callback : (Iterable<Function1>) callbacks) {
                    // Every pending callback gets the same outcome, whether or not the connection
                    // was finished.
                    callback.invoke(Boolean.valueOf(flag));
                }
                return;
            case 1:
                FileDownload.finish((FileDownload) target, flag);
                return;
            default:
                // The player's own setter: it changes the flag and tells its listeners only when the
                // value changes, so repeated requests with the same value send no duplicate events.
                ((Player) target).setPlayWhenReady(flag);
                return;
        }
    }
}
