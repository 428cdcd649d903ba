/*
 * Rebuilds objects from Android Parcels written in the SafeParcel field layout, and the integer
 * kind fixed at construction decides which type every call reads and which array type newArray
 * allocates. createFromParcel walks one object's fields through SafeParcelReader into local
 * defaults. It then either passes them to a constructor or stores them on a freshly made instance.
 * Some kinds nest other parcelables, typed lists or typed arrays, which are read through their own
 * creators inside this object's bounds. Several kinds carry binders, and these become listener or
 * callback objects only after the whole object has been read and its end checked. The creator
 * holds no mutable state besides kind, so repeated calls are independent of each other.
 */
package app.nearby.parcel;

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
 * Creator shared by several parcelable types; {@link #kind} selects which type is read.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Set once in the constructor and never changed. Values 0 to 28 each pick a specific type in
     * both createFromParcel and newArray. Any other value, negative ones included, falls to the
     * default branch of both, which reads and allocates BytesParam. Both switches must keep the
     * same kind-to-type mapping, or an array from newArray could not hold the objects
     * createFromParcel returns, and storing one would throw ArrayStoreException.
     */
    public final int kind;

    /**
     * The kind is stored as given with no range check. An unexpected value quietly selects the
     * BytesParam layout rather than failing here.
     */
    public ParcelCreator(int i) {
        this.kind = i;
    }

    /**
     * Every branch follows one pattern. It takes the end bound k from validateObjectHeader, then
     * reads one int header per field while dataPosition is below k, picks the field by the header's
     * low 16 bits, and passes k to ensureAtEnd before building the result. The loop ends only when
     * dataPosition reaches k, so each read helper and skipUnknownField must move the position
     * forward, or the loop never ends. Fields may arrive in any order. If an id appears twice, the
     * later value overwrites the earlier one. A field that never appears keeps the default set
     * before the loop: null, 0, 0.0f or false, and -128 in kind 23. So a parcel written with fewer
     * fields than the reader knows still yields an object, and unknown ids go to skipUnknownField.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
            // k receives the end position from validateObjectHeader in whichever branch runs. l, m
            // and n are declared once outside the switch because several unbraced cases reuse
            // them, and declaring the same name twice in the switch's shared scope would not
            // compile. Each case assigns them before use, since the declaration gives no value and
            // Java requires definite assignment.
            int k;
            int l;
            boolean m;
            boolean n;
            // Only kinds 0 and 1 wrap their cases in braces, so the str, bArr and arrayList
            // declared there go out of scope and the unbraced kind 4 can declare those names
            // again. Every other case declares its locals in the switch's shared scope, so a new
            // unbraced case must choose names that no earlier unbraced case already uses.
            switch (kind) {
                case 0: {
                    // validateObjectHeader reads this object's own header and returns the position
                    // just past its payload, computed from the size in that header. Every field
                    // read in the loop below must finish at or before this bound.
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    String str = null;
                    while (parcel.dataPosition() < k) {
                        int l2 = parcel.readInt();
                        // The char cast keeps only the low 16 bits of the header as the field id.
                        // For example, a header of 0x00080001 gives id 1. The whole header, not
                        // the id, is what gets passed to the read helper or to skipUnknownField.
                        if (((char) l2) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l2);
                        } else {
                            str = SafeParcelReader.createString(parcel, l2);
                        }
                    }
                    // ensureAtEnd throws SafeParcelReader.ParseException when the position is not
                    // exactly k, for example when the last field's declared size ran past the
                    // object's end. The result is built only after this check passes.
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    // A parcel without id 1 still yields a CastId, holding a null string.
                    return new CastId(str);
                }
                // Kind 1 mixes nested parcelables read through their own CREATOR, a byte array, a
                // boolean and three typed lists whose element creators are zzg, zzae and zzi.
                // After each nested creator returns, createParcelable and createTypedList move the
                // position to the end of that field, so the outer loop resumes at the next header.
                case 1: {
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ConfigParam configParam = null;
                    CastId castId = null;
                    byte[] bArr = null;
                    ArrayList arrayList = null;
                    ArrayList arrayList2 = null;
                    ArrayList arrayList3 = null;
                    FlagPair flagPair = null;
                    IntParam intParam = null;
                    boolean z = false;
                    while (parcel.dataPosition() < k) {
                        int l3 = parcel.readInt();
                        switch ((char) l3) {
                            case 1:
                                configParam = (ConfigParam) SafeParcelReader.createParcelable(parcel, l3, ConfigParam.CREATOR);
                                break;
                            case 2:
                                castId = (CastId) SafeParcelReader.createParcelable(parcel, l3, CastId.CREATOR);
                                break;
                            case 3:
                                bArr = SafeParcelReader.createByteArray(parcel, l3);
                                break;
                            case 4:
                                // readBoolean reads a 4-byte int and treats any non-zero value as
                                // true. A sender that writes 2 at id 4 therefore still gives true.
                                z = SafeParcelReader.readBoolean(parcel, l3);
                                break;
                            case 5:
                                // Ids 5, 6 and 7 are three separate lists, each built with its own
                                // element creator. Swapping the CREATOR passed to one of them
                                // would parse that list's elements with the wrong layout.
                                arrayList = SafeParcelReader.createTypedList(parcel, l3, zzg.CREATOR);
                                break;
                            case 6:
                                arrayList2 = SafeParcelReader.createTypedList(parcel, l3, zzae.CREATOR);
                                break;
                            case 7:
                                arrayList3 = SafeParcelReader.createTypedList(parcel, l3, zzi.CREATOR);
                                break;
                            case 8:
                                flagPair = (FlagPair) SafeParcelReader.createParcelable(parcel, l3, FlagPair.CREATOR);
                                break;
                            case 9:
                                intParam = (IntParam) SafeParcelReader.createParcelable(parcel, l3, IntParam.CREATOR);
                                break;
                            default:
                                SafeParcelReader.skipUnknownField(parcel, l3);
                                break;
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    // Constructor arguments follow field ids 1 through 9 in order, so the boolean
                    // from id 4 sits fourth, between the byte array and the first list. Adding a
                    // field means changing both the switch and this call.
                    return new CompositeRequest(configParam, castId, bArr, z, arrayList, arrayList2, arrayList3, flagPair, intParam);
                }
                // Kinds 2, 3 and 5 share one layout, a single int at id 1, and differ only in the
                // type returned: IntParam, ItemList or ConfigParam. The bytes alone cannot tell
                // them apart, so the creator's kind is the only thing that chooses the type. A
                // parcel without id 1 gives the value 0.
                case 2:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    l = 0;
                    while (parcel.dataPosition() < k) {
                        int l4 = parcel.readInt();
                        if (((char) l4) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l4);
                        } else {
                            l = SafeParcelReader.readInt(parcel, l4);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    return new IntParam(l);
                // Same layout as kind 2. ItemList is also the element type of the typed list at id
                // 9 of kind 4.
                case 3:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    l = 0;
                    while (parcel.dataPosition() < k) {
                        int l5 = parcel.readInt();
                        if (((char) l5) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l5);
                        } else {
                            l = SafeParcelReader.readInt(parcel, l5);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    return new ItemList(l);
                // Kind 4 reads up to fifteen fields, ids 1 to 15: longs, ints, strings, byte
                // arrays, a typed list of ItemList, and one nested CompositeRequest, the type kind
                // 1 builds. Each id has its own local, so fields may arrive in any order.
                case 4:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    String str = null;
                    String str2 = null;
                    String str3 = null;
                    byte[] bArr = null;
                    byte[] bArr2 = null;
                    ArrayList arrayList = null;
                    byte[] bArr3 = null;
                    CompositeRequest compositeRequest = null;
                    String str4 = null;
                    int l6 = 0;
                    int l7 = 0;
                    int l8 = 0;
                    int l9 = 0;
                    long l10 = 0;
                    long l11 = 0;
                    while (parcel.dataPosition() < k) {
                        int l12 = parcel.readInt();
                        // Longs at ids 1 and 5 are read through readLong and ints at ids 3, 10, 13
                        // and 14 through readInt. Using the wrong helper for an id would misread the
                        // field that follows.
                        switch ((char) l12) {
                            case 1:
                                l10 = SafeParcelReader.readLong(parcel, l12);
                                break;
                            case 2:
                                str = SafeParcelReader.createString(parcel, l12);
                                break;
                            case 3:
                                l6 = SafeParcelReader.readInt(parcel, l12);
                                break;
                            case 4:
                                str2 = SafeParcelReader.createString(parcel, l12);
                                break;
                            case 5:
                                l11 = SafeParcelReader.readLong(parcel, l12);
                                break;
                            case 6:
                                str3 = SafeParcelReader.createString(parcel, l12);
                                break;
                            case 7:
                                bArr = SafeParcelReader.createByteArray(parcel, l12);
                                break;
                            case 8:
                                bArr2 = SafeParcelReader.createByteArray(parcel, l12);
                                break;
                            case 9:
                                // Each element of this list is an ItemList, the type kind 3
                                // builds, parsed through ItemList.CREATOR.
                                arrayList = SafeParcelReader.createTypedList(parcel, l12, ItemList.CREATOR);
                                break;
                            case 10:
                                l7 = SafeParcelReader.readInt(parcel, l12);
                                break;
                            case 11:
                                bArr3 = SafeParcelReader.createByteArray(parcel, l12);
                                break;
                            case 12:
                                // The nested CompositeRequest is read through
                                // CompositeRequest.CREATOR, and its own fields must end within
                                // this field's size.
                                compositeRequest = (CompositeRequest) SafeParcelReader.createParcelable(parcel, l12, CompositeRequest.CREATOR);
                                break;
                            case 13:
                                l8 = SafeParcelReader.readInt(parcel, l12);
                                break;
                            case 14:
                                l9 = SafeParcelReader.readInt(parcel, l12);
                                break;
                            case 15:
                                str4 = SafeParcelReader.createString(parcel, l12);
                                break;
                            default:
                                SafeParcelReader.skipUnknownField(parcel, l12);
                                break;
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    // Arguments follow ids 1 to 15 in order. For example, the long read at id 5
                    // into l11 is the fifth argument, and the int at id 3 into l6 is the third.
                    // Absent numeric fields arrive as 0 and absent objects as null.
                    return new EndpointDetails(l10, str, l6, str2, l11, str3, bArr, bArr2, arrayList, l7, bArr3, compositeRequest, l8, l9, str4);
                // ConfigParam uses the single-int layout shared with kinds 2 and 3. It is also the
                // type nested at id 1 of kind 1.
                case 5:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    l = 0;
                    while (parcel.dataPosition() < k) {
                        int l13 = parcel.readInt();
                        if (((char) l13) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l13);
                        } else {
                            l = SafeParcelReader.readInt(parcel, l13);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    return new ConfigParam(l);
                // Two booleans, id 1 into m and id 2 into n, become FlagPair's first and second
                // arguments. m and n are shared locals that kinds 19 and 22 also use, and each of
                // those cases sets them to false before its own loop.
                case 6:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    m = false;
                    n = false;
                    while (parcel.dataPosition() < k) {
                        int l14 = parcel.readInt();
                        // The id is cast once into c2 so the nested ifs compare it without casting
                        // again. The if chain picks fields the same way the switch does in the
                        // larger kinds.
                        char c2 = (char) l14;
                        if (c2 != 1) {
                            if (c2 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l14);
                            } else {
                                n = SafeParcelReader.readBoolean(parcel, l14);
                            }
                        } else {
                            m = SafeParcelReader.readBoolean(parcel, l14);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    return new FlagPair(m, n);
                // Id 1 carries a binder and id 2 a BytesParam, the type the default branch builds.
                // The binder is only stored during the loop. It is turned into a listener after
                // ensureAtEnd has confirmed the layout, so a malformed parcel throws before any
                // proxy is made.
                case 7:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ResultListenerInterface resultListenerInterface = null;
                    IBinder iBinder = null;
                    BytesParam bytesParam = null;
                    while (parcel.dataPosition() < k) {
                        int l15 = parcel.readInt();
                        char c3 = (char) l15;
                        if (c3 != 1) {
                            if (c3 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l15);
                            } else {
                                bytesParam = (BytesParam) SafeParcelReader.createParcelable(parcel, l15, BytesParam.CREATOR);
                            }
                        } else {
                            iBinder = SafeParcelReader.readIBinder(parcel, l15);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    // A null binder, from a missing id 1 or a null sent by the writer, leaves the
                    // listener null. When the binder lives in this process under this descriptor,
                    // queryLocalInterface returns the local object, and the instanceof check lets
                    // it be used directly. For a remote binder the lookup returns null, the check
                    // fails, and ResultListenerProxy2 wraps the binder so that calls go across the
                    // process boundary.
                    if (iBinder != null) {
                        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface = queryLocalInterface instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface : new ResultListenerProxy2(iBinder);
                    }
                    ControlCallback controlCallback = new ControlCallback();
                    controlCallback.k = resultListenerInterface;
                    controlCallback.l = bytesParam;
                    return controlCallback;
                // Same shape as kind 7, but id 2 holds a ChannelDetails, the type kind 20 builds,
                // instead of a BytesParam. The binder is resolved against the same IResultListener
                // descriptor and wrapped the same way.
                case 8:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ResultListenerInterface resultListenerInterface2 = null;
                    IBinder iBinder2 = null;
                    ChannelDetails channelDetails = null;
                    while (parcel.dataPosition() < k) {
                        int l16 = parcel.readInt();
                        char c4 = (char) l16;
                        if (c4 != 1) {
                            if (c4 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l16);
                            } else {
                                channelDetails = (ChannelDetails) SafeParcelReader.createParcelable(parcel, l16, ChannelDetails.CREATOR);
                            }
                        } else {
                            iBinder2 = SafeParcelReader.readIBinder(parcel, l16);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder2 != null) {
                        IInterface queryLocalInterface2 = iBinder2.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface2 = queryLocalInterface2 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface2 : new ResultListenerProxy2(iBinder2);
                    }
                    ControlCallbackAck controlCallbackAck = new ControlCallbackAck();
                    controlCallbackAck.k = resultListenerInterface2;
                    controlCallbackAck.l = channelDetails;
                    return controlCallbackAck;
                case 9:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    // Even with no known field, the loop still has to step over whatever the
                    // sender wrote. Without it, ensureAtEnd would throw for any non-empty object.
                    while (parcel.dataPosition() < k) {
                        // Kind 9 keeps no field, so every header goes to skipUnknownField until k is
                        // reached. The result carries nothing from the parcel, whatever it contains.
                        SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    return new EmptyParcel();
                // Kind 10 maps ids 1 to 14 onto RadioSettings fields k through x in id order, but
                // the locals are not named in that order. For example, id 12 is read into l and
                // lands in field v, and id 1 is read into l24 and lands in k. Ids 6, 7, 10 and 11
                // are longs, 8 and 9 are floats, 13 and 14 are byte arrays, and the rest are ints.
                case 10:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    byte[] bArr4 = null;
                    byte[] bArr5 = null;
                    l = 0;
                    int l17 = 0;
                    int l18 = 0;
                    long l19 = 0;
                    long l20 = 0;
                    float f = 0.0f;
                    float f2 = 0.0f;
                    long l21 = 0;
                    long l22 = 0;
                    int l23 = 0;
                    int l24 = 0;
                    int l25 = 0;
                    while (parcel.dataPosition() < k) {
                        int l26 = parcel.readInt();
                        switch ((char) l26) {
                            case 1:
                                l24 = SafeParcelReader.readInt(parcel, l26);
                                break;
                            case 2:
                                l25 = SafeParcelReader.readInt(parcel, l26);
                                break;
                            case 3:
                                l23 = SafeParcelReader.readInt(parcel, l26);
                                break;
                            case 4:
                                l17 = SafeParcelReader.readInt(parcel, l26);
                                break;
                            case 5:
                                l18 = SafeParcelReader.readInt(parcel, l26);
                                break;
                            case 6:
                                l19 = SafeParcelReader.readLong(parcel, l26);
                                break;
                            case 7:
                                l20 = SafeParcelReader.readLong(parcel, l26);
                                break;
                            case 8:
                                // readFloat checks that the field size is 4, the byte width of a Java
                                // float, before reading the float from the parcel.
                                f2 = SafeParcelReader.readFloat(
                                        parcel, l26);
                                break;
                            case 9:
                                // Id 9 goes into f, not f2. f2 holds id 8, so swapping the two
                                // locals would exchange fields r and s.
                                f = SafeParcelReader.readFloat(
                                        parcel, l26);
                                break;
                            case 10:
                                l21 = SafeParcelReader.readLong(parcel, l26);
                                break;
                            case 11:
                                l22 = SafeParcelReader.readLong(parcel, l26);
                                break;
                            case 12:
                                l = SafeParcelReader.readInt(parcel, l26);
                                break;
                            case 13:
                                bArr4 = SafeParcelReader.createByteArray(parcel, l26);
                                break;
                            case 14:
                                bArr5 = SafeParcelReader.createByteArray(parcel, l26);
                                break;
                            default:
                                SafeParcelReader.skipUnknownField(parcel, l26);
                                break;
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    // The fields are filled one by one only after ensureAtEnd, so a RadioSettings
                    // is created only once the whole object has been read and checked.
                    RadioSettings radioSettings = new RadioSettings();
                    radioSettings.k = l24;
                    radioSettings.l = l25;
                    radioSettings.m = l23;
                    radioSettings.n = l17;
                    radioSettings.o = l18;
                    radioSettings.p = l19;
                    radioSettings.q = l20;
                    radioSettings.r = f2;
                    radioSettings.s = f;
                    radioSettings.t = l21;
                    radioSettings.u = l22;
                    radioSettings.v = l;
                    radioSettings.w = bArr4;
                    radioSettings.x = bArr5;
                    return radioSettings;
                // Kinds 11 to 14 each carry only one binder, at id 1. They differ in the
                // descriptor used for the lookup and in the class that wraps a remote binder. Each
                // wrapper is given the same descriptor string as the lookup, so local and remote
                // resolution use one interface name.
                case 11:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ComplexChannelListener complexChannelListener = null;
                    IBinder iBinder3 = null;
                    while (parcel.dataPosition() < k) {
                        int l27 = parcel.readInt();
                        if (((char) l27) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l27);
                        } else {
                            iBinder3 = SafeParcelReader.readIBinder(parcel, l27);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder3 != null) {
                        // IUwbComplexChannelResultListener is the descriptor for this kind. A
                        // remote binder is wrapped in ComplexChannelListenerProxy with that same
                        // string.
                        IInterface queryLocalInterface3 = iBinder3.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IUwbComplexChannelResultListener");
                        complexChannelListener = queryLocalInterface3 instanceof ComplexChannelListener ? (ComplexChannelListener) queryLocalInterface3 : new ComplexChannelListenerProxy(iBinder3, "com.google.android.gms.nearby.uwb.internal.IUwbComplexChannelResultListener");
                    }
                    ComplexChannelSettings complexChannelSettings = new ComplexChannelSettings();
                    complexChannelSettings.k = complexChannelListener;
                    return complexChannelSettings;
                case 12:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    AddressListener addressListener = null;
                    IBinder iBinder4 = null;
                    while (parcel.dataPosition() < k) {
                        int l28 = parcel.readInt();
                        if (((char) l28) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l28);
                        } else {
                            iBinder4 = SafeParcelReader.readIBinder(parcel, l28);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder4 != null) {
                        // This kind looks up IUwbAddressResultListener and wraps a remote binder
                        // in EndpointDiscoveryProxy with that descriptor. Without id 1, the
                        // AddressRequest gets a null listener.
                        IInterface queryLocalInterface4 = iBinder4.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IUwbAddressResultListener");
                        addressListener = queryLocalInterface4 instanceof AddressListener ? (AddressListener) queryLocalInterface4 : new EndpointDiscoveryProxy(iBinder4, "com.google.android.gms.nearby.uwb.internal.IUwbAddressResultListener");
                    }
                    AddressRequest addressRequest = new AddressRequest();
                    addressRequest.k = addressListener;
                    return addressRequest;
                case 13:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ConnectionLifecycleInterface connectionLifecycleInterface = null;
                    IBinder iBinder5 = null;
                    while (parcel.dataPosition() < k) {
                        int l29 = parcel.readInt();
                        if (((char) l29) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l29);
                        } else {
                            iBinder5 = SafeParcelReader.readIBinder(parcel, l29);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder5 != null) {
                        // The lookup uses IRangingCapabilitiesResultListener, and a remote binder
                        // is wrapped in RemoteServiceProxy with the same string.
                        IInterface queryLocalInterface5 = iBinder5.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IRangingCapabilitiesResultListener");
                        connectionLifecycleInterface = queryLocalInterface5 instanceof ConnectionLifecycleInterface ? (ConnectionLifecycleInterface) queryLocalInterface5 : new RemoteServiceProxy(iBinder5, "com.google.android.gms.nearby.uwb.internal.IRangingCapabilitiesResultListener");
                    }
                    BinderParcel binderParcel = new BinderParcel();
                    // binder stays null when id 1 was absent or carried a null binder.
                    binderParcel.binder = connectionLifecycleInterface;
                    return binderParcel;
                case 14:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    BinderService binderService = null;
                    IBinder iBinder6 = null;
                    while (parcel.dataPosition() < k) {
                        int l30 = parcel.readInt();
                        if (((char) l30) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l30);
                        } else {
                            iBinder6 = SafeParcelReader.readIBinder(parcel, l30);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder6 != null) {
                        // The lookup uses IBooleanResultListener, and BooleanResultListenerProxy
                        // wraps a remote binder under that descriptor.
                        IInterface queryLocalInterface6 = iBinder6.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
                        binderService = queryLocalInterface6 instanceof BinderService ? (BinderService) queryLocalInterface6 : new BooleanResultListenerProxy(iBinder6, "com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
                    }
                    BooleanRequest booleanRequest = new BooleanRequest();
                    booleanRequest.k = binderService;
                    return booleanRequest;
                // One nested DeviceInfo at id 1 becomes the payload. Without that id the payload
                // stays null.
                case 15:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    DeviceInfo deviceInfo = null;
                    while (parcel.dataPosition() < k) {
                        int l31 = parcel.readInt();
                        if (((char) l31) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l31);
                        } else {
                            deviceInfo = (DeviceInfo) SafeParcelReader.createParcelable(parcel, l31, DeviceInfo.CREATOR);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    EndpointPayloadParcel endpointPayloadParcel = new EndpointPayloadParcel();
                    endpointPayloadParcel.payload = deviceInfo;
                    return endpointPayloadParcel;
                // Id 1 is a DeviceInfo and id 2 a SessionWindow, the type kind 23 builds. Each
                // nested read runs that type's own creator within this object's bounds.
                case 16:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    DeviceInfo deviceInfo2 = null;
                    SessionWindow sessionWindow = null;
                    while (parcel.dataPosition() < k) {
                        int l32 = parcel.readInt();
                        char c5 = (char) l32;
                        if (c5 != 1) {
                            if (c5 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l32);
                            } else {
                                sessionWindow = (SessionWindow) SafeParcelReader.createParcelable(parcel, l32, SessionWindow.CREATOR);
                            }
                        } else {
                            deviceInfo2 = (DeviceInfo) SafeParcelReader.createParcelable(parcel, l32, DeviceInfo.CREATOR);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    EndpointDetailsParcel endpointDetailsParcel = new EndpointDetailsParcel();
                    endpointDetailsParcel.payload = deviceInfo2;
                    endpointDetailsParcel.details = sessionWindow;
                    return endpointDetailsParcel;
                // Id 1 is the DeviceInfo and id 2 the int, even though the int local is declared
                // first. The DeviceInfo ends up in k and the int in l.
                case 17:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    int l33 = 0;
                    DeviceInfo deviceInfo3 = null;
                    while (parcel.dataPosition() < k) {
                        int l34 = parcel.readInt();
                        char c6 = (char) l34;
                        if (c6 != 1) {
                            if (c6 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l34);
                            } else {
                                l33 = SafeParcelReader.readInt(parcel, l34);
                            }
                        } else {
                            deviceInfo3 = (DeviceInfo) SafeParcelReader.createParcelable(parcel, l34, DeviceInfo.CREATOR);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    RangingParam rangingParam = new RangingParam();
                    rangingParam.k = deviceInfo3;
                    rangingParam.l = l33;
                    return rangingParam;
                // Three ints at ids 1, 2 and 3 fill ChannelParam in id order. This type also
                // appears nested at id 10 of kind 22 and id 2 of kind 24.
                case 18:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    int l35 = 0;
                    int l36 = 0;
                    int l37 = 0;
                    while (parcel.dataPosition() < k) {
                        int l38 = parcel.readInt();
                        char c7 = (char) l38;
                        if (c7 != 1) {
                            if (c7 != 2) {
                                if (c7 != 3) {
                                    SafeParcelReader.skipUnknownField(parcel, l38);
                                } else {
                                    l37 = SafeParcelReader.readInt(parcel, l38);
                                }
                            } else {
                                l36 = SafeParcelReader.readInt(parcel, l38);
                            }
                        } else {
                            l35 = SafeParcelReader.readInt(parcel, l38);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    ChannelParam channelParam = new ChannelParam();
                    channelParam.k = l35;
                    channelParam.l = l36;
                    channelParam.m = l37;
                    return channelParam;
                // Kind 19 fills RangingOptions fields k through w from ids 1 to 13 in order. The
                // shared m and n take ids 1 and 13, the first and last fields. The readBoolean,
                // readInt and createIntArray locals are named after the helper that fills them.
                // Ids 6, 7, 9, 10 and 11 are int arrays, which stay null when absent, and id 8 is
                // the only float.
                case 19:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    m = false;
                    n = false;
                    boolean readBoolean = false;
                    boolean readBoolean2 = false;
                    int readInt = 0;
                    int readInt2 = 0;
                    int[] createIntArray = null;
                    int[] createIntArray2 = null;
                    float readFloat = 0.0f;
                    int[] createIntArray3 = null;
                    int[] createIntArray4 = null;
                    int[] createIntArray5 = null;
                    boolean readBoolean3 = false;
                    while (parcel.dataPosition() < k) {
                        int l39 = parcel.readInt();
                        switch ((char) l39) {
                            case 1:
                                m = SafeParcelReader.readBoolean(parcel, l39);
                                break;
                            case 2:
                                readBoolean = SafeParcelReader.readBoolean(parcel, l39);
                                break;
                            case 3:
                                readBoolean2 = SafeParcelReader.readBoolean(parcel, l39);
                                break;
                            case 4:
                                readInt = SafeParcelReader.readInt(parcel, l39);
                                break;
                            case 5:
                                readInt2 = SafeParcelReader.readInt(parcel, l39);
                                break;
                            case 6:
                                // createIntArray reads a length followed by that many ints within
                                // this field's size. Five separate ids use it, and each keeps its
                                // own array.
                                createIntArray = SafeParcelReader.createIntArray(parcel, l39);
                                break;
                            case 7:
                                createIntArray2 = SafeParcelReader.createIntArray(parcel, l39);
                                break;
                            case 8:
                                readFloat = SafeParcelReader.readFloat(
                                        parcel, l39);
                                break;
                            case 9:
                                createIntArray3 = SafeParcelReader.createIntArray(parcel, l39);
                                break;
                            case 10:
                                createIntArray4 = SafeParcelReader.createIntArray(parcel, l39);
                                break;
                            case 11:
                                createIntArray5 = SafeParcelReader.createIntArray(parcel, l39);
                                break;
                            case 12:
                                readBoolean3 = SafeParcelReader.readBoolean(parcel, l39);
                                break;
                            case 13:
                                n = SafeParcelReader.readBoolean(parcel, l39);
                                break;
                            default:
                                SafeParcelReader.skipUnknownField(parcel, l39);
                                break;
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    // The local m and the field rangingOptions.m are different values. The field
                    // receives readBoolean2 from id 3, while the local m holds id 1 and goes into
                    // field k.
                    RangingOptions rangingOptions = new RangingOptions();
                    rangingOptions.k = m;
                    rangingOptions.l = readBoolean;
                    rangingOptions.m = readBoolean2;
                    rangingOptions.n = readInt;
                    rangingOptions.o = readInt2;
                    rangingOptions.p = createIntArray;
                    rangingOptions.q = createIntArray2;
                    rangingOptions.r = readFloat;
                    rangingOptions.s = createIntArray3;
                    rangingOptions.t = createIntArray4;
                    rangingOptions.u = createIntArray5;
                    rangingOptions.v = readBoolean3;
                    rangingOptions.w = n;
                    return rangingOptions;
                // ChannelDetails holds a nested BytesParam at id 1, an int at id 2 and a byte
                // array at id 3. All three default to null or 0 when missing.
                case 20:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    BytesParam bytesParam2 = null;
                    int l40 = 0;
                    byte[] bArr6 = null;
                    while (parcel.dataPosition() < k) {
                        int l41 = parcel.readInt();
                        char c8 = (char) l41;
                        if (c8 != 1) {
                            if (c8 != 2) {
                                if (c8 != 3) {
                                    SafeParcelReader.skipUnknownField(parcel, l41);
                                } else {
                                    bArr6 = SafeParcelReader.createByteArray(parcel, l41);
                                }
                            } else {
                                l40 = SafeParcelReader.readInt(parcel, l41);
                            }
                        } else {
                            bytesParam2 = (BytesParam) SafeParcelReader.createParcelable(parcel, l41, BytesParam.CREATOR);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    ChannelDetails channelDetails2 = new ChannelDetails();
                    channelDetails2.k = bytesParam2;
                    channelDetails2.l = l40;
                    channelDetails2.m = bArr6;
                    return channelDetails2;
                // Id 1 is an int and id 2 a float, even though the float local is declared first.
                // The int goes to k and the float to l.
                case 21:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    float f3 = 0.0f;
                    int l42 = 0;
                    while (parcel.dataPosition() < k) {
                        int l43 = parcel.readInt();
                        char c9 = (char) l43;
                        if (c9 != 1) {
                            if (c9 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l43);
                            } else {
                                f3 = SafeParcelReader.readFloat(
                                        parcel, l43);
                            }
                        } else {
                            l42 = SafeParcelReader.readInt(parcel, l43);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    DistanceParam distanceParam = new DistanceParam();
                    distanceParam.k = l42;
                    distanceParam.l = f3;
                    return distanceParam;
                // SessionOptions takes thirteen fields, ids 1 to 13 into k through w. They include
                // a UwbSettingsParcel, a DeviceInfo array, a single DeviceInfo and a ChannelParam.
                // The locals are not named in id order: id 1 goes into l49 and id 2 into l44,
                // which is why l49 is declared last.
                case 22:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    int l44 = 0;
                    int l45 = 0;
                    int l46 = 0;
                    int l47 = 0;
                    int l48 = 0;
                    m = false;
                    byte[] bArr7 = null;
                    UwbSettingsParcel uwbSettingsParcel = null;
                    DeviceInfo[] deviceInfoArr = null;
                    byte[] bArr8 = null;
                    DeviceInfo deviceInfo4 = null;
                    ChannelParam channelParam2 = null;
                    int l49 = 0;
                    while (parcel.dataPosition() < k) {
                        int l50 = parcel.readInt();
                        switch ((char) l50) {
                            case 1:
                                l49 = SafeParcelReader.readInt(parcel, l50);
                                break;
                            case 2:
                                l44 = SafeParcelReader.readInt(parcel, l50);
                                break;
                            case 3:
                                bArr7 = SafeParcelReader.createByteArray(parcel, l50);
                                break;
                            case 4:
                                uwbSettingsParcel = (UwbSettingsParcel) SafeParcelReader.createParcelable(parcel, l50, UwbSettingsParcel.CREATOR);
                                break;
                            case 5:
                                l45 = SafeParcelReader.readInt(parcel, l50);
                                break;
                            case 6:
                                // createTypedArray builds the array through DeviceInfo.CREATOR's
                                // newArray. The cast to DeviceInfo[] succeeds only if that method
                                // returns a DeviceInfo array; a plain Object[] would throw
                                // ClassCastException here.
                                deviceInfoArr = (DeviceInfo[]) SafeParcelReader.createTypedArray(parcel, l50, DeviceInfo.CREATOR);
                                break;
                            case 7:
                                l46 = SafeParcelReader.readInt(parcel, l50);
                                break;
                            case 8:
                                bArr8 = SafeParcelReader.createByteArray(parcel, l50);
                                break;
                            case 9:
                                deviceInfo4 = (DeviceInfo) SafeParcelReader.createParcelable(parcel, l50, DeviceInfo.CREATOR);
                                break;
                            case 10:
                                channelParam2 = (ChannelParam) SafeParcelReader.createParcelable(parcel, l50, ChannelParam.CREATOR);
                                break;
                            case 11:
                                l47 = SafeParcelReader.readInt(parcel, l50);
                                break;
                            case 12:
                                l48 = SafeParcelReader.readInt(parcel, l50);
                                break;
                            case 13:
                                m = SafeParcelReader.readBoolean(parcel, l50);
                                break;
                            default:
                                SafeParcelReader.skipUnknownField(parcel, l50);
                                break;
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    SessionOptions sessionOptions = new SessionOptions();
                    sessionOptions.k = l49;
                    sessionOptions.l = l44;
                    sessionOptions.m = bArr7;
                    sessionOptions.n = uwbSettingsParcel;
                    sessionOptions.o = l45;
                    sessionOptions.p = deviceInfoArr;
                    sessionOptions.q = l46;
                    sessionOptions.r = bArr8;
                    sessionOptions.s = deviceInfo4;
                    sessionOptions.t = channelParam2;
                    sessionOptions.u = l47;
                    sessionOptions.v = l48;
                    sessionOptions.w = m;
                    return sessionOptions;
                // Ids 1 to 3 hold three DistanceParam values, the type kind 21 builds. Id 4 is a
                // long, id 5 an int, and id 6 a nested RadioSettings, the type kind 10 builds.
                case 23:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    DistanceParam distanceParam2 = null;
                    DistanceParam distanceParam3 = null;
                    DistanceParam distanceParam4 = null;
                    RadioSettings radioSettings2 = null;
                    long l51 = 0;
                    // -128 is kept when id 5 is absent. A sender that omits the field and one that
                    // writes 0 therefore give different values here.
                    int l52 = -128;
                    while (parcel.dataPosition() < k) {
                        int l53 = parcel.readInt();
                        switch ((char) l53) {
                            case 1:
                                distanceParam2 = (DistanceParam) SafeParcelReader.createParcelable(parcel, l53, DistanceParam.CREATOR);
                                break;
                            case 2:
                                distanceParam3 = (DistanceParam) SafeParcelReader.createParcelable(parcel, l53, DistanceParam.CREATOR);
                                break;
                            case 3:
                                distanceParam4 = (DistanceParam) SafeParcelReader.createParcelable(parcel, l53, DistanceParam.CREATOR);
                                break;
                            case 4:
                                l51 = SafeParcelReader.readLong(parcel, l53);
                                break;
                            case 5:
                                l52 = SafeParcelReader.readInt(parcel, l53);
                                break;
                            case 6:
                                radioSettings2 = (RadioSettings) SafeParcelReader.createParcelable(parcel, l53, RadioSettings.CREATOR);
                                break;
                            default:
                                SafeParcelReader.skipUnknownField(parcel, l53);
                                break;
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    // Constructor arguments follow ids 1 to 6 in order, so the long from id 4
                    // comes before the int from id 5.
                    return new SessionWindow(distanceParam2, distanceParam3, distanceParam4, l51, l52, radioSettings2);
                // Kinds 24, 25, 26 and 28 follow kind 7's pattern: a binder at id 1, resolved
                // against IResultListener and wrapped by ResultListenerProxy2 when remote. At id
                // 2, kind 24 adds a ChannelParam, 25 an int and 26 a BytesParam, while 28 has
                // nothing besides the binder.
                case 24:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ResultListenerInterface resultListenerInterface3 = null;
                    IBinder iBinder7 = null;
                    ChannelParam channelParam3 = null;
                    while (parcel.dataPosition() < k) {
                        int l54 = parcel.readInt();
                        char c10 = (char) l54;
                        if (c10 != 1) {
                            if (c10 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l54);
                            } else {
                                channelParam3 = (ChannelParam) SafeParcelReader.createParcelable(parcel, l54, ChannelParam.CREATOR);
                            }
                        } else {
                            iBinder7 = SafeParcelReader.readIBinder(parcel, l54);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder7 != null) {
                        IInterface queryLocalInterface7 = iBinder7.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface3 = queryLocalInterface7 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface7 : new ResultListenerProxy2(iBinder7);
                    }
                    StopRequest stopRequest = new StopRequest();
                    stopRequest.k = resultListenerInterface3;
                    stopRequest.l = channelParam3;
                    return stopRequest;
                // The int at id 2 defaults to 0 when the sender did not write it.
                case 25:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ResultListenerInterface resultListenerInterface4 = null;
                    IBinder iBinder8 = null;
                    int l55 = 0;
                    while (parcel.dataPosition() < k) {
                        int l56 = parcel.readInt();
                        char c11 = (char) l56;
                        if (c11 != 1) {
                            if (c11 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l56);
                            } else {
                                l55 = SafeParcelReader.readInt(parcel, l56);
                            }
                        } else {
                            iBinder8 = SafeParcelReader.readIBinder(parcel, l56);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder8 != null) {
                        IInterface queryLocalInterface8 = iBinder8.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface4 = queryLocalInterface8 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface8 : new ResultListenerProxy2(iBinder8);
                    }
                    StatusRequest statusRequest = new StatusRequest();
                    statusRequest.k = resultListenerInterface4;
                    statusRequest.l = l55;
                    return statusRequest;
                case 26:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ResultListenerInterface resultListenerInterface5 = null;
                    IBinder iBinder9 = null;
                    BytesParam bytesParam3 = null;
                    while (parcel.dataPosition() < k) {
                        int l57 = parcel.readInt();
                        char c12 = (char) l57;
                        if (c12 != 1) {
                            if (c12 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l57);
                            } else {
                                bytesParam3 = (BytesParam) SafeParcelReader.createParcelable(parcel, l57, BytesParam.CREATOR);
                            }
                        } else {
                            iBinder9 = SafeParcelReader.readIBinder(parcel, l57);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder9 != null) {
                        IInterface queryLocalInterface9 = iBinder9.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface5 = queryLocalInterface9 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface9 : new ResultListenerProxy2(iBinder9);
                    }
                    ResultRequest resultRequest = new ResultRequest();
                    resultRequest.k = resultListenerInterface5;
                    resultRequest.l = bytesParam3;
                    return resultRequest;
                // Kind 27 is the only kind with two binders. Id 1 is resolved as an
                // IResultListener and id 3 as an IRangingSessionCallback, each through its own
                // lookup and proxy. Id 2 carries a nested SessionOptions, the type kind 22 builds.
                // Either binder may be absent, and each leaves only its own slot null.
                case 27:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    IBinder iBinder10 = null;
                    SessionOptions sessionOptions2 = null;
                    IBinder iBinder11 = null;
                    while (parcel.dataPosition() < k) {
                        int l58 = parcel.readInt();
                        char c13 = (char) l58;
                        if (c13 != 1) {
                            if (c13 != 2) {
                                if (c13 != 3) {
                                    SafeParcelReader.skipUnknownField(parcel, l58);
                                } else {
                                    iBinder11 = SafeParcelReader.readIBinder(parcel, l58);
                                }
                            } else {
                                sessionOptions2 = (SessionOptions) SafeParcelReader.createParcelable(parcel, l58, SessionOptions.CREATOR);
                            }
                        } else {
                            iBinder10 = SafeParcelReader.readIBinder(parcel, l58);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    ResultListenerInterface resultListenerInterface7 = null;
                    if (iBinder10 != null) {
                        IInterface queryLocalInterface10 = iBinder10.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface7 = queryLocalInterface10 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface10 : new ResultListenerProxy2(iBinder10);
                    }
                    EndpointDiscoveryInterface endpointDiscoveryInterface = null;
                    // The second binder is resolved separately from the first. A remote binder
                    // here is wrapped in ConnectionLifecycleProxy under the
                    // IRangingSessionCallback descriptor.
                    if (iBinder11 != null) {
                        IInterface queryLocalInterface11 = iBinder11.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IRangingSessionCallback");
                        endpointDiscoveryInterface = queryLocalInterface11 instanceof EndpointDiscoveryInterface ? (EndpointDiscoveryInterface) queryLocalInterface11 : new ConnectionLifecycleProxy(iBinder11, "com.google.android.gms.nearby.uwb.internal.IRangingSessionCallback");
                    }
                    SessionCallbackRequest sessionCallbackRequest = new SessionCallbackRequest();
                    sessionCallbackRequest.k = resultListenerInterface7;
                    sessionCallbackRequest.l = sessionOptions2;
                    sessionCallbackRequest.m = endpointDiscoveryInterface;
                    return sessionCallbackRequest;
                // The binder at id 1 is the only field this kind keeps. Without it, the
                // ResetRequest gets a null listener.
                case 28:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    ResultListenerInterface resultListenerInterface8 = null;
                    IBinder iBinder12 = null;
                    while (parcel.dataPosition() < k) {
                        int l61 = parcel.readInt();
                        if (((char) l61) != 1) {
                            SafeParcelReader.skipUnknownField(parcel, l61);
                        } else {
                            iBinder12 = SafeParcelReader.readIBinder(parcel, l61);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    if (iBinder12 != null) {
                        IInterface queryLocalInterface12 = iBinder12.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface8 = queryLocalInterface12 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface12 : new ResultListenerProxy2(iBinder12);
                    }
                    ResetRequest resetRequest = new ResetRequest();
                    resetRequest.k = resultListenerInterface8;
                    return resetRequest;
                // Any kind not matched above, including negative values and values past 28, reads
                // this BytesParam layout: a byte array at id 1 and an int at id 2. Kinds 7, 20 and
                // 26 nest this same type at one of their ids through BytesParam.CREATOR.
                default:
                    k = SafeParcelReader.validateObjectHeader(parcel);
                    int l59 = 0;
                    byte[] bArr9 = null;
                    while (parcel.dataPosition() < k) {
                        int l60 = parcel.readInt();
                        char c14 = (char) l60;
                        if (c14 != 1) {
                            if (c14 != 2) {
                                SafeParcelReader.skipUnknownField(parcel, l60);
                            } else {
                                l59 = SafeParcelReader.readInt(parcel, l60);
                            }
                        } else {
                            bArr9 = SafeParcelReader.createByteArray(parcel, l60);
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, k);
                    BytesParam bytesParam4 = new BytesParam();
                    bytesParam4.k = bArr9;
                    bytesParam4.l = l59;
                    return bytesParam4;
            }
    }

    /**
     * Allocates an empty array of the type createFromParcel returns for the same kind, for the
     * Parcel helpers that read typed arrays and lists. The cases are listed in text order of their
     * numbers, 0, 1, 10 to 19, 2, 20 to 28, then 3 to 9. A switch matches by value, so that order
     * has no effect, and each number still maps to the same type as in createFromParcel. A
     * negative size makes the allocation throw NegativeArraySizeException.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new CastId[size];
            case 1:
                return new CompositeRequest[size];
            case 10:
                return new RadioSettings[size];
            case 11:
                return new ComplexChannelSettings[size];
            case 12:
                return new AddressRequest[size];
            case 13:
                return new BinderParcel[size];
            case 14:
                return new BooleanRequest[size];
            case 15:
                return new EndpointPayloadParcel[size];
            case 16:
                return new EndpointDetailsParcel[size];
            case 17:
                return new RangingParam[size];
            case 18:
                return new ChannelParam[size];
            case 19:
                return new RangingOptions[size];
            case 2:
                return new IntParam[size];
            case 20:
                return new ChannelDetails[size];
            case 21:
                return new DistanceParam[size];
            case 22:
                return new SessionOptions[size];
            case 23:
                return new SessionWindow[size];
            case 24:
                return new StopRequest[size];
            case 25:
                return new StatusRequest[size];
            case 26:
                return new ResultRequest[size];
            case 27:
                return new SessionCallbackRequest[size];
            case 28:
                return new ResetRequest[size];
            case 3:
                return new ItemList[size];
            case 4:
                return new EndpointDetails[size];
            case 5:
                return new ConfigParam[size];
            case 6:
                return new FlagPair[size];
            case 7:
                return new ControlCallback[size];
            case 8:
                return new ControlCallbackAck[size];
            case 9:
                return new EmptyParcel[size];
            // Mirrors the default of createFromParcel, so an out-of-range kind yields a BytesParam
            // array that can hold what the reader returns.
            default:
                return new BytesParam[size];
        }
    }
}
