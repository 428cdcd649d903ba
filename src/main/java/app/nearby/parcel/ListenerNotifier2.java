/*
 * Deferred callback that delivers either a connection result or a received payload, chosen by
 * type.
 */
package app.nearby.parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;

public final class ListenerNotifier2 extends ListenerNotifier {
    public final int type;
    public final AbstractSafeParcelable holder;
    /**
     * Holds a Status when type is 0 and a Payload otherwise; holder must then be a PayloadInfo or
     * a ConnectionParcel to match.
     */
    public final Object payload;

    public ListenerNotifier2(AbstractSafeParcelable abstractParcelable, Object object, int type) {
        super();
        this.type = type;
        this.holder = abstractParcelable;
        this.payload = object;
    }

    @Override
    public final void notifyListener(Object object) {
        if(type==0){
            PayloadInfo data = (PayloadInfo) this.holder;
            // Type 0, as sent by ConnectionLifecycleStub on code 3, wraps the Status in a
            // ConnectionResolution for the endpoint named in the PayloadInfo.
            ConnectionResolution result = new ConnectionResolution((Status) this.payload);
            ((ConnectionLifecycleCallback)object).onConnectionResult(data.endpointId, result);
        }else {
            // Any other type expects a ConnectionParcel holder and a PayloadCallback listener; a
            // mismatch fails the cast.
            ConnectionParcel data = (ConnectionParcel) this.holder;
            ((PayloadCallback)object).onPayloadReceived(data.endpointId, (Payload) this.payload);
        }
    }
}
