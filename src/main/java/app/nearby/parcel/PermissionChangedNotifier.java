/*
 * Notifier that reports one permission state to a StatusCallback listener.
 */
package app.nearby.parcel;

import com.google.android.gms.nearby.messages.StatusCallback;

public final class PermissionChangedNotifier extends ListenerNotifier {

    public final boolean granted;

    public PermissionChangedNotifier(boolean granted) {
        this.granted = granted;
    }

    @Override
    public final void notifyListener(Object obj) {
        // The listener must be a StatusCallback. Any other type throws ClassCastException here.
        StatusCallback statusCallback = (StatusCallback) obj;

        statusCallback.onPermissionChanged(this.granted);

    }
}
