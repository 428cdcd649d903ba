package app.nearby.parcel;

import java.util.List;

/**
 * NearbyParcelCreator's name for PayloadTransferOptions. ParcelCreator(4) builds this class, so
 * every instance answers to both names.
 */
public final class EndpointDetails extends PayloadTransferOptions {
    public EndpointDetails(long firstLong, String firstText, int firstInt, String secondText, long secondLong, String thirdText, byte[] firstBytes, byte[] secondBytes, List items, int secondInt, byte[] thirdBytes, CompositeRequest request, int thirdInt, int fourthInt, String fourthText) {
        super(firstLong, firstText, firstInt, secondText, secondLong, thirdText, firstBytes, secondBytes, items, secondInt, thirdBytes, request, thirdInt, fourthInt, fourthText);
    }
}
