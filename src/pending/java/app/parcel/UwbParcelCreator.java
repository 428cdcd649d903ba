/*
 * Rebuilds UWB requests, settings and listener wrappers from Android Parcels through a single
 * Parcelable.Creator whose kind value selects one of 29 numbered layouts or a fallback. Every
 * layout takes the same path: read a header that gives an end position, loop over tagged fields up
 * to it, keep known ids and skip the rest, close the read, then build the result. Layouts that
 * carry a Binder turn it into a listener, using the same-process object when one matches and
 * otherwise a proxy over the remote Binder. newArray switches on the same kind, so both switches
 * must stay aligned.
 */
package app.parcel;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.nearby.connection.zzae;
import com.google.android.gms.nearby.connection.zzg;
import com.google.android.gms.nearby.connection.zzi;

import java.util.ArrayList;

/**
 * Each instance serves exactly one layout, because kind is final and set only in the constructor,
 * so a creator never changes which type it builds or allocates.
 */
public final class UwbParcelCreator implements Parcelable.Creator {

    /**
     * Layout selector read by both createFromParcel and newArray; values 0 through 28 have their
     * own cases and any other value, including negatives, falls through to the RawPayload layout.
     */
    public final int kind;

    /**
     * Accepts any int without checking, so an out-of-range kind yields the RawPayload fallback in
     * both methods rather than an error.
     */
    public UwbParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Expects the parcel positioned at the start of one object's header and consumes that object's
     * fields; a new result is built on every call, and any field the parcel does not carry keeps
     * its initial value, usually 0, false or null.
     */
    @Override
    public final Object createFromParcel(android.os.Parcel parcel) {
        switch (kind) {
            case 0: {
                // The returned value serves as the end position of this object's fields: the loop
                // stops there, not at the end of the parcel, so a nested object never reads into
                // data that follows it.
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                String stringValue = null;
                // Each pass consumes one whole field; if the end position is not past the current
                // position the loop never runs and the StringHolder gets null.
                while (parcel.dataPosition() < headerIndex) {
                    // Every field begins with a header int, and the whole int is passed on to the
                    // reader calls; only its low 16 bits choose the case, so a header of
                    // 0x00100001 casts to char 1 and selects the string, while -1 becomes 65535
                    // and is skipped.
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            // A second field with id 1 overwrites the first; in every layout here
                            // the last occurrence of an id wins.
                            stringValue = SafeParcelReader.createString(parcel, position);
                            break;
                        default:
                            // Unknown ids are skipped rather than rejected, so a parcel carrying
                            // extra fields still reads, as long as skipUnknownField consumes
                            // exactly the bytes of the field it is given.
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                // Called only after the loop has reached the end position, with that same
                // position, so this object's read is closed before any result is built.
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                return new StringHolder(stringValue);
            }

            // PayloadConfig layout: nine fields at ids 1 to 9, matching the constructor's
            // parameter order; the boolean at id 4 stays false and every object, array or list
            // stays null when its id is absent.
            case 1: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                BlockStateReceiver receiverValue = null;
                StringHolder stringHolderValue = null;
                byte[] bytesValue = null;
                ArrayList<zzg> firstList = null;
                ArrayList<zzae> secondList = null;
                ArrayList<zzi> thirdList = null;
                FlagPair flagPairValue = null;
                IntHolder intHolderValue = null;
                boolean flagValue = false;
                // Same bounded loop as kind 0; an empty field range returns a PayloadConfig with
                // every argument at its default.
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            // Nested objects are read through the element type's CREATOR; in this
                            // class, kind 5 builds BlockStateReceiver from a single int at id 1.
                            receiverValue = (BlockStateReceiver) SafeParcelReader.createParcelable(
                                parcel, position, BlockStateReceiver.CREATOR);
                            break;
                        case 2:
                            stringHolderValue = (StringHolder) SafeParcelReader.createParcelable(
                                parcel, position, StringHolder.CREATOR);
                            break;
                        case 3:
                            // A byte array absent from the parcel stays null here, never a
                            // zero-length array.
                            bytesValue = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        case 4:
                            // The flag arrives at id 4 between the byte array and the three lists,
                            // and the constructor takes it in that same slot.
                            flagValue = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        case 5:
                            // Ids 5, 6 and 7 each carry a list read with a different element
                            // creator; an absent list stays null rather than empty.
                            firstList = SafeParcelReader.createTypedList(
                                parcel, position, zzg.CREATOR);
                            break;
                        case 6:
                            secondList = SafeParcelReader.createTypedList(
                                parcel, position, zzae.CREATOR);
                            break;
                        case 7:
                            thirdList = SafeParcelReader.createTypedList(
                                parcel, position, zzi.CREATOR);
                            break;
                        case 8:
                            // Kind 6 of this class shows the FlagPair layout as two booleans, and
                            // kind 2 the IntHolder layout read at id 9 as one int.
                            flagPairValue = (FlagPair) SafeParcelReader.createParcelable(
                                parcel, position, FlagPair.CREATOR);
                            break;
                        case 9:
                            intHolderValue = (IntHolder) SafeParcelReader.createParcelable(
                                parcel, position, IntHolder.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // Arguments follow wire ids 1 through 9 in order, so a new field has to be added
                // to the switch, the locals and this call together.
                return new PayloadConfig(receiverValue, stringHolderValue, bytesValue, flagValue,
                    firstList, secondList, thirdList, flagPairValue, intHolderValue);
            }

            // IntHolder layout: one int at id 1, 0 when absent.
            case 2: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                int intValue = 0;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            intValue = SafeParcelReader.readInt(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                return new IntHolder(intValue);
            }

            // Same single-int shape as kind 2 but builds CountHolder; kind 4 reads a list of this
            // type at its id 9.
            case 3: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                int countValue = 0;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            countValue = SafeParcelReader.readInt(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                return new CountHolder(countValue);
            }

            // SessionInfo layout: fifteen fields at ids 1 to 15, where local fieldN holds wire id
            // N+1, so field8 comes from id 9; the constructor receives them in id order.
            case 4: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                // The longs at ids 1 and 5 and the ints at ids 3, 10, 13 and 14 default to 0,
                // while strings, byte arrays, the list and the nested object default to null.
                long field0 = 0;
                String field1 = null;
                int field2 = 0;
                String field3 = null;
                long field4 = 0;
                String field5 = null;
                byte[] field6 = null;
                byte[] field7 = null;
                ArrayList<CountHolder> field8 = null;
                int field9 = 0;
                byte[] field10 = null;
                PayloadConfig field11 = null;
                int field12 = 0;
                int field13 = 0;
                String field14 = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            field0 = SafeParcelReader.readLong(parcel, position);
                            break;
                        case 2:
                            field1 = SafeParcelReader.createString(parcel, position);
                            break;
                        case 3:
                            field2 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 4:
                            field3 = SafeParcelReader.createString(parcel, position);
                            break;
                        case 5:
                            field4 = SafeParcelReader.readLong(parcel, position);
                            break;
                        case 6:
                            field5 = SafeParcelReader.createString(parcel, position);
                            break;
                        case 7:
                            field6 = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        case 8:
                            field7 = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        case 9:
                            // Id 9 is a list whose elements are built by CountHolder.CREATOR, each
                            // from its own header inside this object's field range.
                            field8 = SafeParcelReader.createTypedList(
                                parcel, position, CountHolder.CREATOR);
                            break;
                        case 10:
                            field9 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 11:
                            field10 = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        case 12:
                            // Id 12 nests a whole PayloadConfig, which in turn nests objects and
                            // lists, so a single SessionInfo read can span several levels of
                            // headers.
                            field11 = (PayloadConfig) SafeParcelReader.createParcelable(
                                parcel, position, PayloadConfig.CREATOR);
                            break;
                        case 13:
                            field12 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 14:
                            field13 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 15:
                            field14 = SafeParcelReader.createString(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // Constructor arguments run field0 to field14, which is ids 1 to 15 in order.
                return new SessionInfo(field0, field1, field2, field3, field4, field5, field6,
                    field7, field8, field9, field10, field11, field12, field13, field14);
            }

            // BlockStateReceiver layout: one int at id 1, 0 when absent; kind 1 nests this type at
            // its id 1.
            case 5: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                int intValue = 0;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            intValue = SafeParcelReader.readInt(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                return new BlockStateReceiver(intValue);
            }

            // FlagPair layout: booleans at ids 1 and 2, both false unless present, passed to the
            // constructor in id order.
            case 6: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                boolean first = false;
                boolean second = false;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            first = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        case 2:
                            second = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                return new FlagPair(first, second);
            }

            // ListenerRequest layout: a strong Binder at id 1 and a RawPayload at id 2; the Binder
            // is only kept during the loop and is resolved into a listener after ensureAtEnd, once
            // the read is complete.
            case 7: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                // Given a value on both branches below; it stays null when no Binder was sent or
                // the Binder read was null.
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                RawPayload rawPayloadValue = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            // Only the Binder is kept here; turning it into an interface waits
                            // until after the loop so that it does not interleave with reading the
                            // remaining fields.
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        case 2:
                            rawPayloadValue = (RawPayload) SafeParcelReader.createParcelable(
                                parcel, position, RawPayload.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // An absent or null Binder leaves the request's listener null instead of failing,
                // so code using the request must allow for that.
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    // queryLocalInterface returns an object only when the Binder lives in this
                    // process and was registered under this descriptor; otherwise it returns null,
                    // the instanceof check fails, and the remote Binder is wrapped in
                    // ResultListenerProxy.
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IResultListener");
                    // A local object that is not a ResultListener is also passed over and wrapped,
                    // so the request always ends up holding a ResultListener or null.
                    if (queried instanceof ResultListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new ResultListenerProxy(listenerBinder);
                    }
                }
                // Built with a no-arg constructor and then filled through its public fields,
                // unlike kinds 0 to 6 which use constructors.
                ListenerRequest request = new ListenerRequest();
                // This cast succeeds on the proxy branch only if ResultListenerProxy is itself a
                // ResultListener; otherwise it throws ClassCastException whenever the Binder is
                // remote.
                request.listener = (ResultListener) listenerInterface;
                request.payload = rawPayloadValue;
                return request;
            }

            // ResultListenerRequest layout: the same Binder-then-object shape as kind 7, but id 2
            // holds a KeyedPayload, which kind 20 builds from a RawPayload, a key id and key
            // bytes.
            case 8: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                KeyedPayload keyedPayloadValue = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        case 2:
                            keyedPayloadValue = (KeyedPayload) SafeParcelReader.createParcelable(
                                parcel, position, KeyedPayload.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // Same descriptor and fallback as kind 7, so both request types resolve a given
                // Binder to the same kind of listener.
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (queried instanceof ResultListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new ResultListenerProxy(listenerBinder);
                    }
                }
                ResultListenerRequest request = new ResultListenerRequest();
                request.listener = (ResultListener) listenerInterface;
                request.payload = keyedPayloadValue;
                return request;
            }

            // EmptyParcel layout: no ids are known, so every field present is skipped; the loop
            // still runs so the object's bytes are consumed up to its end position.
            case 9: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // Returned regardless of what fields were skipped, so any content in this object
                // is dropped.
                return new EmptyParcel();
            }

            // UwbConfig layout: fourteen fields. Local names do not follow wire ids here: ids 8
            // and 9 are floats held in field9 and field10, while ids 10 and 11 are longs held in
            // field7 and field8.
            case 10: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                int field0 = 0;
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                int field4 = 0;
                long field5 = 0;
                long field6 = 0;
                long field7 = 0;
                long field8 = 0;
                // The two floats default to 0 like the ints and longs, and only the byte arrays at
                // ids 13 and 14 default to null.
                float field9 = 0;
                float field10 = 0;
                int field11 = 0;
                byte[] field12 = null;
                byte[] field13 = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            field0 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 2:
                            field1 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 3:
                            field2 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 4:
                            field3 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 5:
                            field4 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 6:
                            field5 = SafeParcelReader.readLong(parcel, position);
                            break;
                        case 7:
                            field6 = SafeParcelReader.readLong(parcel, position);
                            break;
                        case 8:
                            // readFloat checks the header's size against 4, the byte width of a
                            // float, before reading it; every float in this class is read this
                            // way.
                            field9 = SafeParcelReader.readFloat(
                                parcel, position);
                            break;
                        case 9:
                            field10 = SafeParcelReader.readFloat(
                                parcel, position);
                            break;
                        case 10:
                            // Id 10 goes into field7 and later into thirdLong, so the variable
                            // number is one behind the wire id only by coincidence of order, not
                            // by rule.
                            field7 = SafeParcelReader.readLong(parcel, position);
                            break;
                        case 11:
                            field8 = SafeParcelReader.readLong(parcel, position);
                            break;
                        case 12:
                            field11 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 13:
                            field12 = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        case 14:
                            field13 = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // Filled through public fields; each assignment pairs a wire id with a field, for
                // example id 10 flows through field7 into thirdLong.
                UwbConfig config = new UwbConfig();
                config.firstInt = field0;
                config.secondInt = field1;
                config.thirdInt = field2;
                config.fourthInt = field3;
                config.fifthInt = field4;
                config.firstLong = field5;
                config.secondLong = field6;
                // Assignments here are not in wire order: firstFloat and secondFloat come from ids
                // 8 and 9, which precede thirdLong and fourthLong from ids 10 and 11.
                config.firstFloat = field9;
                config.secondFloat = field10;
                config.thirdLong = field7;
                config.fourthLong = field8;
                config.sixthInt = field11;
                config.firstBytes = field12;
                config.secondBytes = field13;
                return config;
            }

            // ComplexChannelRequest layout: only a listener Binder at id 1. Unlike kinds 7 and 8,
            // the proxy here takes the descriptor as a second argument alongside the Binder.
            case 11: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    // The local object is used only if it is a ComplexChannelListener; any other
                    // local object, or none at all, leads to a new proxy over the same Binder.
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IUwbComplexChannelResultListener");
                    if (queried instanceof ComplexChannelListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new ComplexChannelListenerProxy(
                            listenerBinder,
                            "com.google.android.gms.nearby.uwb.internal.IUwbComplexChannelResultListener");
                    }
                }
                ComplexChannelRequest request = new ComplexChannelRequest();
                // The cast succeeds on the proxy branch only if ComplexChannelListenerProxy is a
                // ComplexChannelListener.
                request.listener = (ComplexChannelListener) listenerInterface;
                return request;
            }

            // AddressRequest layout: the same listener-only shape as kind 11, with the
            // address-result descriptor passed both to the lookup and to AddressListenerProxy.
            case 12: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IUwbAddressResultListener");
                    if (queried instanceof AddressListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new AddressListenerProxy(
                            listenerBinder,
                            "com.google.android.gms.nearby.uwb.internal.IUwbAddressResultListener");
                    }
                }
                AddressRequest request = new AddressRequest();
                request.listener = (AddressListener) listenerInterface;
                return request;
            }

            // NameChecker layout: a listener-only request whose Binder is matched against the
            // ranging-capabilities descriptor, wrapped in CaptureOptions when no matching local
            // object exists, and stored in a NameChecker.
            case 13: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IRangingCapabilitiesResultListener");
                    if (queried instanceof RangingCapabilitiesListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new CaptureOptions(
                            listenerBinder,
                            "com.google.android.gms.nearby.uwb.internal.IRangingCapabilitiesResultListener");
                    }
                }
                NameChecker request = new NameChecker();
                // This cast succeeds on the proxy branch only if CaptureOptions implements
                // RangingCapabilitiesListener; otherwise ClassCastException is thrown whenever the
                // Binder is remote.
                request.listener = (RangingCapabilitiesListener) listenerInterface;
                return request;
            }

            // BooleanRequest layout: listener-only, using the boolean-result descriptor and
            // BooleanListenerProxy as the remote wrapper.
            case 14: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
                    if (queried instanceof BooleanListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new BooleanListenerProxy(
                            listenerBinder,
                            "com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
                    }
                }
                BooleanRequest request = new BooleanRequest();
                request.listener = (BooleanListener) listenerInterface;
                return request;
            }

            // ElementRequest layout: one nested ApkIdentity at id 1, left null when absent.
            case 15: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                ApkIdentity apkValue = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            apkValue = (ApkIdentity) SafeParcelReader.createParcelable(
                                parcel, position, ApkIdentity.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                ElementRequest request = new ElementRequest();
                request.element = apkValue;
                return request;
            }

            // ElementPairRequest layout: an ApkIdentity at id 1 and a ScheduleParams at id 2; kind
            // 23 shows ScheduleParams nesting FloatParams and a UwbConfig, so this read can go
            // three levels deep.
            case 16: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                ApkIdentity apkValue = null;
                ScheduleParams scheduleValue = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            apkValue = (ApkIdentity) SafeParcelReader.createParcelable(
                                parcel, position, ApkIdentity.CREATOR);
                            break;
                        case 2:
                            scheduleValue = (ScheduleParams) SafeParcelReader.createParcelable(
                                parcel, position, ScheduleParams.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                ElementPairRequest request = new ElementPairRequest();
                request.element = apkValue;
                request.schedule = scheduleValue;
                return request;
            }

            // ElementIntRequest layout: an ApkIdentity at id 1 plus an int at id 2 that defaults
            // to 0.
            case 17: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                ApkIdentity apkValue = null;
                int intValue = 0;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            apkValue = (ApkIdentity) SafeParcelReader.createParcelable(
                                parcel, position, ApkIdentity.CREATOR);
                            break;
                        case 2:
                            intValue = SafeParcelReader.readInt(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                ElementIntRequest request = new ElementIntRequest();
                request.element = apkValue;
                request.value = intValue;
                return request;
            }

            // TimingParams layout: three ints at ids 1 to 3, each 0 when absent, stored in order
            // into firstValue, secondValue and thirdValue; kinds 22 and 24 nest this type.
            case 18: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                int field0 = 0;
                int field1 = 0;
                int field2 = 0;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            field0 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 2:
                            field1 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 3:
                            field2 = SafeParcelReader.readInt(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                TimingParams timing = new TimingParams();
                timing.firstValue = field0;
                timing.secondValue = field1;
                timing.thirdValue = field2;
                return timing;
            }

            // RangingConfig layout: thirteen fields whose local names differ from wire ids: ids 2
            // and 3 are booleans held in field3 and field4, and ids 4 and 5 are ints held in
            // field1 and field2.
            case 19: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                boolean field0 = false;
                int field1 = 0;
                int field2 = 0;
                boolean field3 = false;
                boolean field4 = false;
                int[] field5 = null;
                int[] field6 = null;
                int[] field7 = null;
                int[] field8 = null;
                int[] field9 = null;
                float field10 = 0;
                boolean field11 = false;
                boolean field12 = false;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            field0 = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        case 2:
                            field3 = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        case 3:
                            field4 = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        case 4:
                            field1 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 5:
                            field2 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 6:
                            // The int arrays at ids 6, 7, 9, 10 and 11 stay null when absent
                            // rather than becoming empty arrays.
                            field5 = SafeParcelReader.createIntArray(parcel, position);
                            break;
                        case 7:
                            field6 = SafeParcelReader.createIntArray(parcel, position);
                            break;
                        case 8:
                            // Id 8 is the only float and sits between the second and third arrays
                            // on the wire, so the id numbers, not the variable names, define the
                            // layout.
                            field10 = SafeParcelReader.readFloat(
                                parcel, position);
                            break;
                        case 9:
                            field7 = SafeParcelReader.createIntArray(parcel, position);
                            break;
                        case 10:
                            field8 = SafeParcelReader.createIntArray(parcel, position);
                            break;
                        case 11:
                            field9 = SafeParcelReader.createIntArray(parcel, position);
                            break;
                        case 12:
                            // Ids 12 and 13 are two further booleans placed after all arrays, each
                            // false when absent.
                            field11 = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        case 13:
                            field12 = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // Assignments map names back to wire ids, for example secondFlag takes field3,
                // which came from id 2, and firstInt takes field1 from id 4.
                RangingConfig rangingConfig = new RangingConfig();
                rangingConfig.firstFlag = field0;
                rangingConfig.secondFlag = field3;
                rangingConfig.thirdFlag = field4;
                rangingConfig.firstInt = field1;
                rangingConfig.secondInt = field2;
                rangingConfig.firstArray = field5;
                rangingConfig.secondArray = field6;
                rangingConfig.floatValue = field10;
                rangingConfig.thirdArray = field7;
                rangingConfig.fourthArray = field8;
                rangingConfig.fifthArray = field9;
                rangingConfig.fourthFlag = field11;
                rangingConfig.fifthFlag = field12;
                return rangingConfig;
            }

            // KeyedPayload layout: a nested RawPayload at id 1, an int key id at id 2 and key
            // bytes at id 3; this class's own RawPayload layout puts bytes at id 1 and the key id
            // at id 2, the reverse of ids 2 and 3 here.
            case 20: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                RawPayload field0 = null;
                int field1 = 0;
                byte[] field2 = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            field0 = (RawPayload) SafeParcelReader.createParcelable(
                                parcel, position, RawPayload.CREATOR);
                            break;
                        case 2:
                            field1 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 3:
                            field2 = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                KeyedPayload keyedPayload = new KeyedPayload();
                keyedPayload.payload = field0;
                // keyId is 0 and key is null when their ids are absent, so a 0 key id cannot be
                // told apart from an absent one.
                keyedPayload.keyId = field1;
                keyedPayload.key = field2;
                return keyedPayload;
            }

            // FloatParams layout: an int at id 1 and a float at id 2, both 0 when absent; kind 23
            // nests up to three of these.
            case 21: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                int field0 = 0;
                float field1 = 0;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            field0 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 2:
                            field1 = SafeParcelReader.readFloat(
                                parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                FloatParams floatParams = new FloatParams();
                floatParams.intValue = field0;
                floatParams.floatValue = field1;
                return floatParams;
            }

            // NoOpPermissionDriver layout: thirteen fields at ids 1 to 13, where local fieldN
            // holds id N+1; it nests ExtraParams, an ApkIdentity array, a single ApkIdentity and
            // TimingParams.
            case 22: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                int field0 = 0;
                int field1 = 0;
                byte[] field2 = null;
                ExtraParams field3 = null;
                int field4 = 0;
                ApkIdentity[] field5 = null;
                int field6 = 0;
                byte[] field7 = null;
                ApkIdentity field8 = null;
                TimingParams field9 = null;
                int field10 = 0;
                int field11 = 0;
                boolean field12 = false;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            field0 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 2:
                            field1 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 3:
                            field2 = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        case 4:
                            field3 = (ExtraParams) SafeParcelReader.createParcelable(
                                parcel, position, ExtraParams.CREATOR);
                            break;
                        case 5:
                            field4 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 6:
                            // Id 6 is read as a typed array rather than a list; the cast to
                            // ApkIdentity[] succeeds only if the returned array's runtime type is
                            // ApkIdentity[], the same rule that newArray below keeps for this
                            // class's types.
                            field5 = (ApkIdentity[]) SafeParcelReader.createTypedArray(
                                parcel, position, ApkIdentity.CREATOR);
                            break;
                        case 7:
                            field6 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 8:
                            field7 = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        case 9:
                            field8 = (ApkIdentity) SafeParcelReader.createParcelable(
                                parcel, position, ApkIdentity.CREATOR);
                            break;
                        case 10:
                            field9 = (TimingParams) SafeParcelReader.createParcelable(
                                parcel, position, TimingParams.CREATOR);
                            break;
                        case 11:
                            field10 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 12:
                            field11 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 13:
                            // The only boolean in this layout is the last id, false when absent.
                            field12 = SafeParcelReader.readBoolean(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // Filled through public fields in wire order; kind 27 nests this type at its id 2.
                NoOpPermissionDriver driver = new NoOpPermissionDriver();
                driver.firstInt = field0;
                driver.secondInt = field1;
                driver.firstBytes = field2;
                driver.extraParams = field3;
                driver.thirdInt = field4;
                driver.identities = field5;
                driver.fourthInt = field6;
                driver.secondBytes = field7;
                driver.identity = field8;
                driver.timing = field9;
                driver.fifthInt = field10;
                driver.sixthInt = field11;
                driver.flag = field12;
                return driver;
            }

            // ScheduleParams layout: three FloatParams at ids 1 to 3, a long at id 4, an int at id
            // 5 and a UwbConfig at id 6, passed to the constructor in that order.
            case 23: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                FloatParams field0 = null;
                FloatParams field1 = null;
                FloatParams field2 = null;
                long field3 = 0;
                // The only non-zero default in this class: if id 5 is absent the constructor
                // receives -128, not 0, so a sender that writes 0 and one that omits the field
                // give different results.
                int field4 = -128;
                UwbConfig field5 = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            field0 = (FloatParams) SafeParcelReader.createParcelable(
                                parcel, position, FloatParams.CREATOR);
                            break;
                        case 2:
                            field1 = (FloatParams) SafeParcelReader.createParcelable(
                                parcel, position, FloatParams.CREATOR);
                            break;
                        case 3:
                            field2 = (FloatParams) SafeParcelReader.createParcelable(
                                parcel, position, FloatParams.CREATOR);
                            break;
                        case 4:
                            field3 = SafeParcelReader.readLong(parcel, position);
                            break;
                        case 5:
                            field4 = SafeParcelReader.readInt(parcel, position);
                            break;
                        case 6:
                            field5 = (UwbConfig) SafeParcelReader.createParcelable(
                                parcel, position, UwbConfig.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // Any of the three FloatParams or the UwbConfig may be null here when its id was
                // absent.
                return new ScheduleParams(field0, field1, field2, field3, field4, field5);
            }

            // PermissionHandle layout: a ResultListener Binder at id 1 and TimingParams at id 2,
            // resolved with the same descriptor and proxy as kind 7.
            case 24: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                TimingParams timingValue = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        case 2:
                            timingValue = (TimingParams) SafeParcelReader.createParcelable(
                                parcel, position, TimingParams.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (queried instanceof ResultListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new ResultListenerProxy(listenerBinder);
                    }
                }
                PermissionHandle requestState = new PermissionHandle();
                requestState.listener = (ResultListener) listenerInterface;
                requestState.timing = timingValue;
                return requestState;
            }

            // PermissionDriver layout: a ResultListener Binder at id 1 and an int at id 2 stored
            // as state, 0 when absent.
            case 25: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                int stateValue = 0;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        case 2:
                            stateValue = SafeParcelReader.readInt(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (queried instanceof ResultListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new ResultListenerProxy(listenerBinder);
                    }
                }
                PermissionDriver requestState = new PermissionDriver();
                requestState.listener = (ResultListener) listenerInterface;
                requestState.state = stateValue;
                return requestState;
            }

            // PermissionRequestState layout: the same wire shape as kind 7, a ResultListener
            // Binder then a RawPayload, but it yields a PermissionRequestState.
            case 26: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                RawPayload rawPayloadValue = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        case 2:
                            rawPayloadValue = (RawPayload) SafeParcelReader.createParcelable(
                                parcel, position, RawPayload.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (queried instanceof ResultListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new ResultListenerProxy(listenerBinder);
                    }
                }
                PermissionRequestState requestState = new PermissionRequestState();
                requestState.listener = (ResultListener) listenerInterface;
                requestState.payload = rawPayloadValue;
                return requestState;
            }

            // SessionRequest layout: two Binders, a listener at id 1 and a callback at id 3, with
            // a NoOpPermissionDriver between them at id 2; each Binder is resolved on its own, so
            // either may end up local, proxied or null independently.
            case 27: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                NoOpPermissionDriver driverValue = null;
                IBinder callbackBinder = null;
                IInterface callbackInterface = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        case 2:
                            driverValue = (NoOpPermissionDriver) SafeParcelReader.createParcelable(
                                parcel, position, NoOpPermissionDriver.CREATOR);
                            break;
                        case 3:
                            // Kept in a separate variable from the id 1 Binder so the two
                            // descriptors are applied to the right Binder after the loop.
                            callbackBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (queried instanceof ResultListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new ResultListenerProxy(listenerBinder);
                    }
                }
                // The callback goes through the ranging-session descriptor and
                // RangingSessionCallbackProxy, which, like the proxies in kinds 11 to 14, receives
                // the descriptor explicitly.
                if (callbackBinder == null) {
                    callbackInterface = null;
                } else {
                    IInterface queried = callbackBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IRangingSessionCallback");
                    // Only a local RangingSessionCallback2 is used as-is; anything else is wrapped
                    // in a proxy over the same Binder.
                    if (queried instanceof RangingSessionCallback2) {
                        callbackInterface = (IInterface) queried;
                    } else {
                        callbackInterface = new RangingSessionCallbackProxy(
                            callbackBinder,
                            "com.google.android.gms.nearby.uwb.internal.IRangingSessionCallback");
                    }
                }
                SessionRequest request = new SessionRequest();
                request.listener = (ResultListener) listenerInterface;
                request.driver = driverValue;
                // This cast succeeds on the proxy branch only if RangingSessionCallbackProxy is a
                // RangingSessionCallback2.
                request.callback = (RangingSessionCallback2) callbackInterface;
                return request;
            }

            // ListenerOnlyRequest layout: a ResultListener Binder at id 1, resolved the same way
            // as in kinds 7, 8 and 24 to 26.
            case 28: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                IInterface listenerInterface = null;
                IBinder listenerBinder = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            listenerBinder = SafeParcelReader.readIBinder(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                if (listenerBinder == null) {
                    listenerInterface = null;
                } else {
                    IInterface queried = listenerBinder.queryLocalInterface(
                        "com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (queried instanceof ResultListener) {
                        listenerInterface = (IInterface) queried;
                    } else {
                        listenerInterface = new ResultListenerProxy(listenerBinder);
                    }
                }
                ListenerOnlyRequest request = new ListenerOnlyRequest();
                request.listener = (ResultListener) listenerInterface;
                return request;
            }

            // Fallback for every kind outside 0 to 28, building RawPayload from bytes at id 1 and
            // a key id at id 2; because it is the default, a mistyped kind yields a RawPayload
            // instead of an exception.
            default: {
                int headerIndex = SafeParcelReader.validateObjectHeader(parcel);
                int keyIdValue = 0;
                byte[] payloadBytes = null;
                while (parcel.dataPosition() < headerIndex) {
                    int position = parcel.readInt();
                    switch ((char) position) {
                        case 1:
                            // Bytes come first on the wire here, the reverse of KeyedPayload at
                            // kind 20, where the int precedes the bytes.
                            payloadBytes = SafeParcelReader.createByteArray(parcel, position);
                            break;
                        case 2:
                            keyIdValue = SafeParcelReader.readInt(parcel, position);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, position);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, headerIndex);
                // payloadBytes stays null and keyId 0 when their ids are absent.
                RawPayload rawPayload = new RawPayload();
                rawPayload.payloadBytes = payloadBytes;
                rawPayload.keyId = keyIdValue;
                return rawPayload;
            }
        }
    }

    /**
     * Allocates an array of the type createFromParcel builds for the same kind, so arrays can hold
     * what this creator returns; a mismatched type would make storing an element throw
     * ArrayStoreException. All elements start null, and a negative size throws
     * NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int size) {
        // Case numbers must match those in createFromParcel one for one; adding a layout there
        // needs a case here too, or its arrays fall through to RawPayload.
        switch (kind) {
            case 0:
                return new StringHolder[size];
            case 1:
                return new PayloadConfig[size];
            case 2:
                return new IntHolder[size];
            case 3:
                return new CountHolder[size];
            case 4:
                return new SessionInfo[size];
            case 5:
                return new BlockStateReceiver[size];
            case 6:
                return new FlagPair[size];
            case 7:
                return new ListenerRequest[size];
            case 8:
                return new ResultListenerRequest[size];
            case 9:
                return new EmptyParcel[size];
            case 10:
                return new UwbConfig[size];
            case 11:
                return new ComplexChannelRequest[size];
            case 12:
                return new AddressRequest[size];
            case 13:
                return new NameChecker[size];
            case 14:
                return new BooleanRequest[size];
            case 15:
                return new ElementRequest[size];
            case 16:
                return new ElementPairRequest[size];
            case 17:
                return new ElementIntRequest[size];
            case 18:
                return new TimingParams[size];
            case 19:
                return new RangingConfig[size];
            case 20:
                return new KeyedPayload[size];
            case 21:
                return new FloatParams[size];
            case 22:
                return new NoOpPermissionDriver[size];
            case 23:
                return new ScheduleParams[size];
            case 24:
                return new PermissionHandle[size];
            case 25:
                return new PermissionDriver[size];
            case 26:
                return new PermissionRequestState[size];
            case 27:
                return new SessionRequest[size];
            case 28:
                return new ListenerOnlyRequest[size];
            // Mirrors the createFromParcel default: any unlisted kind allocates RawPayload arrays.
            default:
                return new RawPayload[size];
        }
    }
}
