package app.nearby.parcel;

/**
 * A remote result listener typed by the caller's descriptor: EndpointDiscoveryProxy, which
 * ParcelCreator uses as the proxy of an IUwbAddressResultListener, so it is an AddressListener.
 */
public interface RemoteListenerInterface extends AddressListener {
}
