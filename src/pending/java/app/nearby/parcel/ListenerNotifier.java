package app.nearby.parcel;

import com.google.android.gms.common.api.internal.l_2;

/**
 * Failure callback is a no-op, so subclasses only implement notifyListener.
 */
public abstract class ListenerNotifier implements l_2 {

    @Override
    public void onNotifyListenerFailed() {
    }
}
