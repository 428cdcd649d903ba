/*
 * Base for listener notifiers whose failure hook does nothing, so subclasses only supply
 * notifyListener.
 */
package app.nearby.parcel;

import com.google.android.gms.common.api.internal.ListenerHolder;

public abstract class ListenerNotifier implements ListenerHolder.Notifier {

    @Override
    public void onNotifyListenerFailed() {
    }
}
