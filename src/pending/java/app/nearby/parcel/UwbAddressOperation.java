/*
 * Wraps one UwbAddress and an operation selector as a RemoteCall. When accept runs, the address
 * bytes go inside a parcelable request, which is written into a parcel obtained from the client's
 * service and sent under a numeric code. The completer is not set in accept; it is handed to the
 * callback carried in the request.
 */
package app.nearby.parcel;

import android.os.Parcel;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.nearby.uwb.UwbAddress;

import tasks.ResultCompleter;

/**
 * operation 0 sends a ControlCallback as 1008; any other value sends a ResultRequest as 1009.
 */
public final class UwbAddressOperation  implements RemoteCall {

    public final int operation;
    public final UwbAddress address;

    /**
     * Values are stored as given and the address is not checked here, so a null address surfaces
     * only when accept reads its bytes.
     */
    public UwbAddressOperation(ClientHolder clientHolder, UwbAddress uwbAddress, int i) {
        this.operation = i;
        this.address = uwbAddress;
    }

    /**
     * obj must be a UwbClient and obj2 a ResultCompleter. Both branches copy the address bytes
     * into a BytesParam and finish the completer through AddressResultCallback; a null address
     * throws before anything is sent.
     */
    @Override
    public final void accept(Object obj, Object obj2) throws android.os.RemoteException {
        ServiceClient serviceClient;
        int i = this.operation;
        ResultCompleter completer;
        switch (i) {
            case 0:
                com.google.android.gms.common.internal.BaseGmsClient client = (UwbClient) obj;
                completer = (ResultCompleter) obj2;
                // The service is cast to ServiceClient, which supplies the parcel and sends it.
                serviceClient = (ServiceClient) client.getService();
                ControlCallback controlCallback = new ControlCallback();
                BytesParam parcelableBytes = new BytesParam();
                // getAddress is read when accept runs, not at construction, so the request carries
                // the address as it stands at send time.
                parcelableBytes.bytes = this.address.getAddress();

                controlCallback.address = parcelableBytes;
                controlCallback.callback = new AddressResultCallback(completer);
                Parcel data = serviceClient.obtainParcel();
                FragmentWriter.putParcelable(data, controlCallback);
                serviceClient.send(1008, data);
                return;
            default:
                // Same steps as case 0; only the request type and the code differ.
                com.google.android.gms.common.internal.BaseGmsClient client2 = (UwbClient) obj;
                completer = (ResultCompleter) obj2;
                serviceClient = (ServiceClient) client2.getService();
                ResultRequest resultRequest = new ResultRequest();
                BytesParam parcelableBytes2 = new BytesParam();
                parcelableBytes2.bytes = this.address.getAddress();

                resultRequest.address = parcelableBytes2;
                resultRequest.callback = new AddressResultCallback(completer);
                Parcel data2 = serviceClient.obtainParcel();
                FragmentWriter.putParcelable(data2, resultRequest);
                serviceClient.send(1009, data2);
                return;
        }
    }
}
