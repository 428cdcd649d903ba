/*
 * Runs one of three UWB service calls, picked by operation, against a connected UwbClient. Each
 * branch builds a request parcelable, writes it to a parcel obtained from the service proxy, and
 * sends it with a fixed code. Callbacks tied to the ClientHolder and the ResultCompleter report
 * results in branches 0 and 2. Branch 1 completes immediately.
 */
package app.nearby.parcel;

import android.os.Parcel;

import com.google.android.gms.common.api.internal.RemoteCall;

import java.util.Objects;

import tasks.ResultCompleter;

public final class ServiceOperation implements RemoteCall {
    public final int operation;
    public final ClientHolder holder;

    public ServiceOperation(ClientHolder clientHolder, int i) {
        this.operation = i;
        this.holder = clientHolder;
    }


    @Override
    public final void accept(Object obj, Object obj2) throws android.os.RemoteException {
        ServiceClient serviceClient;
        int i = this.operation;
        // obj must be a UwbClient and obj2 a ResultCompleter. Otherwise the casts throw before
        // anything is sent.
        com.google.android.gms.common.internal.BaseGmsClient client = (UwbClient) obj;
        ResultCompleter completer = (ResultCompleter) obj2;
        switch (i) {
            case 0:
                serviceClient = (ServiceClient) client.getService();
                AddressRequest addressRequest = new AddressRequest();
                // The completer is finished by AddressCallbackProxy, not here.
                addressRequest.callback = new AddressCallbackProxy(this.holder, completer);
                Parcel data = serviceClient.obtainParcel();
                FragmentWriter.putParcelable(data, addressRequest);
                serviceClient.send(1003, data);
                return;
            case 1:
                serviceClient = (ServiceClient) client.getService();
                UwbAvailabilityParcel availabilityParcel = new UwbAvailabilityParcel();
                HandshakeResultImpl observer = this.holder.observer;
                // A missing observer on the holder throws NullPointerException before any parcel
                // is built or sent.
                Objects.requireNonNull(observer);
                availabilityParcel.observer = observer;
                Parcel data2 = serviceClient.obtainParcel();
                FragmentWriter.putParcelable(data2, availabilityParcel);
                serviceClient.send(1016, data2);
                // The observer call sends code 1016 and then sets a null result right away,
                // without waiting for a reply.
                completer.setResult(null);
                return;
            default:
                serviceClient = (ServiceClient) client.getService();
                ComplexChannelSettings channelSettings = new ComplexChannelSettings();
                // Any operation other than 0 or 1 sends channel settings with code 1004 and lets
                // ConnectionCallbackProxy finish the completer.
                channelSettings.callback = new ConnectionCallbackProxy(this.holder, completer);
                Parcel data3 = serviceClient.obtainParcel();
                FragmentWriter.putParcelable(data3, channelSettings);
                serviceClient.send(1004, data3);
                return;
        }
    }
}
