/*
 * Receives connection lifecycle calls over binder and forwards each one to the held listener,
 * while tracking which endpoints have a connection pending and which are connected. Code 2 adds an
 * endpoint to initiatedEndpoints. Code 3 takes it out and, on success, puts it into
 * acceptedEndpoints. Code 4 removes it from accepted. resetConnections uses both sets to report a
 * failed result for each pending endpoint and a disconnect for each connected one, then empties
 * them. Set updates and notifications run under the object's lock, so a reset cannot interleave
 * with an incoming event.
 */
package app.nearby.parcel;

import android.os.Parcel;

import androidx.collection.ArraySet;
import app.collection.ArraySetIterator;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.internal.Preconditions;

public final class ConnectionLifecycleStub extends BinderStub implements ConnectionResetListener, ConnectionLifecycleCallback2 {
    public final ListenerHolder callback;
    /**
     * Endpoint ids for which code 2 arrived but no code 3 result has followed yet.
     */
    public final ArraySet initiatedEndpoints = new ArraySet(0);
    /**
     * Endpoint ids whose result succeeded and that code 4 has not yet removed.
     */
    public final ArraySet acceptedEndpoints = new ArraySet(0);

    public ConnectionLifecycleStub(ListenerHolder callback) {
        super("com.google.android.gms.nearby.internal.connection.IConnectionLifecycleListener");
        Preconditions.checkNotNull(callback);
        this.callback = callback;
    }

    @Override
    public final synchronized void resetConnections() {
        ArraySetIterator iterator = new ArraySetIterator(this.initiatedEndpoints);
        while (iterator.hasNext()) {
            String id = (String)iterator.next();
            // ConnectionNotifier kind 0 delivers onConnectionResult with a Status built from code
            // 13 for this id.
            this.callback.notifyListener(new ConnectionNotifier(id, 0));
        }

        // Clearing after notifying means a second reset with no new events in between sends
        // nothing.
        this.initiatedEndpoints.clear();
        iterator = new ArraySetIterator(this.acceptedEndpoints);
        while (iterator.hasNext()) {
            String id2 = (String)iterator.next();
            // Kind 1 delivers onDisconnected for each connected endpoint.
            this.callback.notifyListener(new ConnectionNotifier(id2, 1));
        }

        this.acceptedEndpoints.clear();
    }

    @Override
    public final boolean handleTransact(int code, Parcel parcel, Parcel reply, int flags) {
        switch(code) {
            case 2: {
                ConnectionInfo connectionInfo = (ConnectionInfo) ParcelReader.readTyped(parcel, ConnectionInfo.CREATOR);
                ParcelReader.checkFullyRead(parcel);
                synchronized (this) {
                    this.initiatedEndpoints.add(connectionInfo.endpointId);
                    CallbackDispatcher newcallback = new CallbackDispatcher(connectionInfo, 0);
                    this.callback.notifyListener(newcallback);
                }
                break;
            }
            case 3: {
                PayloadInfo payloadInfo = (PayloadInfo) ParcelReader.readTyped(parcel, PayloadInfo.CREATOR);
                ParcelReader.checkFullyRead(parcel);
                synchronized (this) {
                    // The endpoint always leaves initiated. It moves to accepted only when
                    // status.isSuccess() holds.
                    this.initiatedEndpoints.remove(payloadInfo.endpointId);
                    // The code in payloadInfo.type becomes a Status. A success code adds the id to
                    // acceptedEndpoints; any other code leaves it in neither set.
                    Status status = StatusUtil.fromCode(payloadInfo.type);
                    if (status.isSuccess()) {
                        this.acceptedEndpoints.add(payloadInfo.endpointId);
                    }
                    this.callback.notifyListener(new ListenerNotifier2(payloadInfo, status, 0));
                }
                break;
            }
            case 4: {
                EndpointStatusParcel endpointStatusParcel = (EndpointStatusParcel)ParcelReader.readTyped(parcel, EndpointStatusParcel.CREATOR);
                ParcelReader.checkFullyRead(parcel);
                synchronized (this) {
                    this.acceptedEndpoints.remove(endpointStatusParcel.endpointId);
                    CallbackDispatcher newcallback = new CallbackDispatcher(endpointStatusParcel, 1);
                    this.callback.notifyListener(newcallback);
                }
                break;
            }
            case 5: {
                BandwidthUpdate bandwidthUpdate = (BandwidthUpdate) ParcelReader.readTyped(parcel, BandwidthUpdate.CREATOR);
                ParcelReader.checkFullyRead(parcel);
                // Bandwidth updates touch neither set, so they are dispatched without taking the
                // lock.
                CallbackDispatcher newcallback = new CallbackDispatcher(bandwidthUpdate, 2);
                this.callback.notifyListener(newcallback);
                break;
            }
            default: {
                // Unknown codes return false, so the binder layer treats the transaction as
                // unhandled.
                return false;
            }
        }

        return true;
    }
}
