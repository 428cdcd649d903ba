/*
 * Delivers the first status it receives to the held listener and rejects later ones.
 */
package app.nearby.parcel;

import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.messages.internal.zzq;

public final class StatusCallbackWrapper extends zzq {

    public final ListenerHolder resultHolder;
    /**
     * Guarded by the instance lock through the synchronized zzd, so at most one status is
     * delivered.
     */
    public boolean statusReported = false;

    public StatusCallbackWrapper(ListenerHolder holder) {
        this.resultHolder = holder;
    }

    @Override
    public final synchronized void zzd(Status status) {
        if (!this.statusReported) {
            // The flag is set only after notifyListener returns. If that call throws, a later
            // status can still be delivered.
            this.resultHolder.notifyListener(new ResultEvent(1, status));
            this.statusReported = true;
        } else {
            String valueOf = String.valueOf(status);
            // The new Exception only supplies a stack trace for Log.wtf, so the log shows where
            // the extra status came from.
            Exception exc = new Exception();
            Log.wtf("NearbyMessagesCallbackWrapper", "Received multiple statuses: ".concat(valueOf), exc);
        }
    }
}
