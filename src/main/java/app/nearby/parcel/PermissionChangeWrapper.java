/*
 * Receives permission-state callbacks and forwards each one to the held listener.
 */
package app.nearby.parcel;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.messages.internal.zzx;

public final class PermissionChangeWrapper extends zzx {


    public final ListenerHolder resultHolder;

    public PermissionChangeWrapper(ListenerHolder taskCompletionSource) {
        this.resultHolder = taskCompletionSource;
    }

    @Override
    public final void zzd(boolean hasPermission) {
        // Each call creates a new notifier that carries that call's value. ListenerHolder then
        // runs it against the registered listener.
        PermissionChangedNotifier notifier =  new PermissionChangedNotifier(hasPermission);
        this.resultHolder.notifyListener(notifier);
    }
}
