package app.nearby.parcel;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.b_2;

import com.google.android.gms.nearby.connection.zzae;
import com.google.android.gms.nearby.connection.zzg;
import com.google.android.gms.nearby.connection.zzi;

import java.util.ArrayList;

/**
 * Creator shared by several parcelable types; {@link #kind} selects which type is read.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Selects the type built by createFromParcel and the array type built by newArray. The two
     * switches must map each value to the same type. Values 0 through 28 have their own cases. Any
     * other value, including negatives and 29, falls to the default branch of both methods and
     * yields BytesParam.
     */
    public final int kind;

    /**
     * The value is stored as given with no range check. An unmatched value quietly produces
     * BytesParam rather than failing.
     */
    public ParcelCreator(int i) {
        this.kind = i;
    }

    /**
     * Every branch follows one pattern. It takes the end bound k from b_2.c0, then reads one int
     * header per field while dataPosition is below k, picks the field by the header's low 16 bits,
     * and passes k to b_2.s before building the result. The loop ends only when dataPosition
     * reaches k, so each read helper and b_2.X must move the position forward, or the loop never
     * ends. Fields may arrive in any order. If an id appears twice, the later value overwrites the
     * earlier one. A field that never appears keeps the default set before the loop: null, 0, 0.0f
     * or false, and -128 in kind 23. So a parcel written with fewer fields than the reader knows
     * still yields an object, and ids the reader doesn't know go to b_2.X without ending the loop.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
            // Shared by several branches. Only one branch runs per call, and each branch gives
            // these a starting value before its loop, so nothing carries over between kinds.
            int k;
            int l;
            boolean m;
            boolean n;
            switch (kind) {
                case 0: {
                    k = b_2.c0(parcel);
                    String str = null;
                    // If id 1 never appears, str stays null and CastId is built with null.
                    while (parcel.dataPosition() < k) {
                        int l2 = parcel.readInt();
                        // The char cast keeps only the low 16 bits of the header as the field id.
                        // For example, a header of 0x00080001 gives id 1. The whole header, not
                        // the id, is what gets passed to the read helper or to b_2.X.
                        if (((char) l2) != 1) {
                            b_2.X(l2, parcel);
                        } else {
                            str = b_2.m(l2, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    return new CastId(str);
                }
                case 1: {
                    k = b_2.c0(parcel);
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
                        // Ids 1 to 9 match the constructor arguments in the same order. Adding a
                        // field means extending both this switch and the constructor call
                        // together.
                        switch ((char) l3) {
                            case 1:
                                configParam = (ConfigParam) b_2.l(parcel, l3, ConfigParam.CREATOR);
                                break;
                            case 2:
                                castId = (CastId) b_2.l(parcel, l3, CastId.CREATOR);
                                break;
                            case 3:
                                bArr = b_2.i(l3, parcel);
                                break;
                            case 4:
                                // The boolean at id 4 is the fourth constructor argument, placed
                                // between the byte array and the three lists.
                                z = b_2.O(l3, parcel);
                                break;
                            case 5:
                                arrayList = b_2.o(parcel, l3, zzg.CREATOR);
                                break;
                            case 6:
                                arrayList2 = b_2.o(parcel, l3, zzae.CREATOR);
                                break;
                            case 7:
                                arrayList3 = b_2.o(parcel, l3, zzi.CREATOR);
                                break;
                            case 8:
                                flagPair = (FlagPair) b_2.l(parcel, l3, FlagPair.CREATOR);
                                break;
                            case 9:
                                intParam = (IntParam) b_2.l(parcel, l3, IntParam.CREATOR);
                                break;
                            default:
                                b_2.X(l3, parcel);
                                break;
                        }
                    }
                    b_2.s(k, parcel);
                    // Arguments follow field ids 1 to 9, so ids that never appear pass null, or
                    // false for z.
                    return new CompositeRequest(configParam, castId, bArr, z, arrayList, arrayList2, arrayList3, flagPair, intParam);
                }
                // Kinds 2, 3 and 5 read the same single int at id 1 and differ only in the type
                // returned. The kind number is the only thing that tells the three apart.
                case 2:
                    k = b_2.c0(parcel);
                    l = 0;
                    while (parcel.dataPosition() < k) {
                        int l4 = parcel.readInt();
                        if (((char) l4) != 1) {
                            b_2.X(l4, parcel);
                        } else {
                            l = b_2.Q(l4, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    return new IntParam(l);
                case 3:
                    k = b_2.c0(parcel);
                    l = 0;
                    while (parcel.dataPosition() < k) {
                        int l5 = parcel.readInt();
                        if (((char) l5) != 1) {
                            b_2.X(l5, parcel);
                        } else {
                            l = b_2.Q(l5, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    return new ItemList(l);
                case 4:
                    k = b_2.c0(parcel);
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
                        // Longs at ids 1 and 5 are read through b_2.R and ints at ids 3, 10, 13
                        // and 14 through b_2.Q. Using the wrong helper for an id would misread the
                        // field that follows.
                        switch ((char) l12) {
                            case 1:
                                l10 = b_2.R(l12, parcel);
                                break;
                            case 2:
                                str = b_2.m(l12, parcel);
                                break;
                            case 3:
                                l6 = b_2.Q(l12, parcel);
                                break;
                            case 4:
                                str2 = b_2.m(l12, parcel);
                                break;
                            case 5:
                                l11 = b_2.R(l12, parcel);
                                break;
                            case 6:
                                str3 = b_2.m(l12, parcel);
                                break;
                            case 7:
                                bArr = b_2.i(l12, parcel);
                                break;
                            case 8:
                                bArr2 = b_2.i(l12, parcel);
                                break;
                            case 9:
                                arrayList = b_2.o(parcel, l12, ItemList.CREATOR);
                                break;
                            case 10:
                                l7 = b_2.Q(l12, parcel);
                                break;
                            case 11:
                                bArr3 = b_2.i(l12, parcel);
                                break;
                            case 12:
                                // Id 12 nests a CompositeRequest, the same type kind 1 returns.
                                compositeRequest = (CompositeRequest) b_2.l(parcel, l12, CompositeRequest.CREATOR);
                                break;
                            case 13:
                                l8 = b_2.Q(l12, parcel);
                                break;
                            case 14:
                                l9 = b_2.Q(l12, parcel);
                                break;
                            case 15:
                                str4 = b_2.m(l12, parcel);
                                break;
                            default:
                                b_2.X(l12, parcel);
                                break;
                        }
                    }
                    b_2.s(k, parcel);
                    // Arguments are in field id order 1 through 15.
                    return new PayloadTransferOptions(l10, str, l6, str2, l11, str3, bArr, bArr2, arrayList, l7, bArr3, compositeRequest, l8, l9, str4);
                case 5:
                    k = b_2.c0(parcel);
                    l = 0;
                    while (parcel.dataPosition() < k) {
                        int l13 = parcel.readInt();
                        if (((char) l13) != 1) {
                            b_2.X(l13, parcel);
                        } else {
                            l = b_2.Q(l13, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    return new ConfigParam(l);
                case 6:
                    k = b_2.c0(parcel);
                    m = false;
                    n = false;
                    while (parcel.dataPosition() < k) {
                        int l14 = parcel.readInt();
                        // Id 1 goes to m and id 2 to n, and FlagPair receives them in that order.
                        char c2 = (char) l14;
                        if (c2 != 1) {
                            if (c2 != 2) {
                                b_2.X(l14, parcel);
                            } else {
                                n = b_2.O(l14, parcel);
                            }
                        } else {
                            m = b_2.O(l14, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    return new FlagPair(m, n);
                case 7:
                    k = b_2.c0(parcel);
                    ResultListenerInterface resultListenerInterface = null;
                    IBinder iBinder = null;
                    BytesParam bytesParam = null;
                    while (parcel.dataPosition() < k) {
                        int l15 = parcel.readInt();
                        char c3 = (char) l15;
                        if (c3 != 1) {
                            if (c3 != 2) {
                                b_2.X(l15, parcel);
                            } else {
                                bytesParam = (BytesParam) b_2.l(parcel, l15, BytesParam.CREATOR);
                            }
                        } else {
                            iBinder = b_2.P(l15, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    // Android's queryLocalInterface returns the local object when the binder lives
                    // in this process, and null for a binder from another process. The instanceof
                    // test then uses the local object directly or wraps the binder in
                    // ResultListenerProxy2. If id 1 never appears, iBinder stays null and the
                    // listener stays null.
                    if (iBinder != null) {
                        // This descriptor must equal the one the listener implementation
                        // registers. If it doesn't, even a local binder is wrapped in a proxy.
                        // Kinds 7, 8, 24, 25, 26, 27 and 28 all use this same descriptor and proxy
                        // class.
                        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface = queryLocalInterface instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface : new ResultListenerProxy2(iBinder);
                    }
                    // Field k holds the listener from id 1 and field l the BytesParam from id 2.
                    ControlCallback controlCallback = new ControlCallback();
                    controlCallback.k = resultListenerInterface;
                    controlCallback.l = bytesParam;
                    return controlCallback;
                case 8:
                    k = b_2.c0(parcel);
                    ResultListenerInterface resultListenerInterface2 = null;
                    IBinder iBinder2 = null;
                    ChannelDetails channelDetails = null;
                    while (parcel.dataPosition() < k) {
                        int l16 = parcel.readInt();
                        char c4 = (char) l16;
                        if (c4 != 1) {
                            if (c4 != 2) {
                                b_2.X(l16, parcel);
                            } else {
                                channelDetails = (ChannelDetails) b_2.l(parcel, l16, ChannelDetails.CREATOR);
                            }
                        } else {
                            iBinder2 = b_2.P(l16, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder2 != null) {
                        IInterface queryLocalInterface2 = iBinder2.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface2 = queryLocalInterface2 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface2 : new ResultListenerProxy2(iBinder2);
                    }
                    // Same layout as kind 7, except id 2 carries a ChannelDetails, the type kind
                    // 20 builds.
                    ControlCallbackAck controlCallbackAck = new ControlCallbackAck();
                    controlCallbackAck.k = resultListenerInterface2;
                    controlCallbackAck.l = channelDetails;
                    return controlCallbackAck;
                case 9:
                    k = b_2.c0(parcel);
                    while (parcel.dataPosition() < k) {
                        // Kind 9 keeps no field, so every header goes to b_2.X until k is reached.
                        // The result carries nothing from the parcel, whatever it contains.
                        b_2.X(parcel.readInt(), parcel);
                    }
                    b_2.s(k, parcel);
                    return new EmptyParcel();
                case 10:
                    k = b_2.c0(parcel);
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
                        // The local names are not in id order. The assignments below still map ids
                        // 1 to 14 onto fields k through x in sequence.
                        switch ((char) l26) {
                            case 1:
                                l24 = b_2.Q(l26, parcel);
                                break;
                            case 2:
                                l25 = b_2.Q(l26, parcel);
                                break;
                            case 3:
                                l23 = b_2.Q(l26, parcel);
                                break;
                            case 4:
                                l17 = b_2.Q(l26, parcel);
                                break;
                            case 5:
                                l18 = b_2.Q(l26, parcel);
                                break;
                            case 6:
                                l19 = b_2.R(l26, parcel);
                                break;
                            case 7:
                                l20 = b_2.R(l26, parcel);
                                break;
                            case 8:
                                // b_2.h0 is called with 4, the byte width of a Java float, before
                                // the float is read straight from the parcel.
                                b_2.h0(parcel, l26, 4);
                                f2 = parcel.readFloat();
                                break;
                            case 9:
                                b_2.h0(parcel, l26, 4);
                                f = parcel.readFloat();
                                break;
                            case 10:
                                l21 = b_2.R(l26, parcel);
                                break;
                            case 11:
                                l22 = b_2.R(l26, parcel);
                                break;
                            case 12:
                                l = b_2.Q(l26, parcel);
                                break;
                            case 13:
                                bArr4 = b_2.i(l26, parcel);
                                break;
                            case 14:
                                bArr5 = b_2.i(l26, parcel);
                                break;
                            default:
                                b_2.X(l26, parcel);
                                break;
                        }
                    }
                    b_2.s(k, parcel);
                    // Id 1 → k, 2 → l, 3 → m, 4 → n, 5 → o, 6 → p, 7 → q, 8 → r, 9 → s, 10 → t, 11
                    // → u, 12 → v, 13 → w, 14 → x. The float from id 8 lands in r and the one from
                    // id 9 in s.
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
                case 11:
                    k = b_2.c0(parcel);
                    ComplexChannelListener complexChannelListener = null;
                    IBinder iBinder3 = null;
                    while (parcel.dataPosition() < k) {
                        int l27 = parcel.readInt();
                        if (((char) l27) != 1) {
                            b_2.X(l27, parcel);
                        } else {
                            iBinder3 = b_2.P(l27, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder3 != null) {
                        // This descriptor appears twice, in queryLocalInterface and in the proxy
                        // constructor. Both copies must change together. The same applies to the
                        // descriptors in kinds 12, 13, 14 and 27.
                        IInterface queryLocalInterface3 = iBinder3.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IUwbComplexChannelResultListener");
                        complexChannelListener = queryLocalInterface3 instanceof ComplexChannelListener ? (ComplexChannelListener) queryLocalInterface3 : new ComplexChannelListenerProxy(iBinder3, "com.google.android.gms.nearby.uwb.internal.IUwbComplexChannelResultListener");
                    }
                    // Only id 1 is kept. A parcel without it yields an object whose k is null.
                    ComplexChannelSettings complexChannelSettings = new ComplexChannelSettings();
                    complexChannelSettings.k = complexChannelListener;
                    return complexChannelSettings;
                case 12:
                    k = b_2.c0(parcel);
                    AddressListener addressListener = null;
                    IBinder iBinder4 = null;
                    while (parcel.dataPosition() < k) {
                        int l28 = parcel.readInt();
                        if (((char) l28) != 1) {
                            b_2.X(l28, parcel);
                        } else {
                            iBinder4 = b_2.P(l28, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder4 != null) {
                        IInterface queryLocalInterface4 = iBinder4.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IUwbAddressResultListener");
                        addressListener = queryLocalInterface4 instanceof AddressListener ? (AddressListener) queryLocalInterface4 : new EndpointDiscoveryProxy(iBinder4, "com.google.android.gms.nearby.uwb.internal.IUwbAddressResultListener");
                    }
                    AddressRequest addressRequest = new AddressRequest();
                    addressRequest.k = addressListener;
                    return addressRequest;
                case 13:
                    k = b_2.c0(parcel);
                    ConnectionLifecycleInterface connectionLifecycleInterface = null;
                    IBinder iBinder5 = null;
                    while (parcel.dataPosition() < k) {
                        int l29 = parcel.readInt();
                        if (((char) l29) != 1) {
                            b_2.X(l29, parcel);
                        } else {
                            iBinder5 = b_2.P(l29, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder5 != null) {
                        IInterface queryLocalInterface5 = iBinder5.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IRangingCapabilitiesResultListener");
                        connectionLifecycleInterface = queryLocalInterface5 instanceof ConnectionLifecycleInterface ? (ConnectionLifecycleInterface) queryLocalInterface5 : new RemoteServiceProxy(iBinder5, "com.google.android.gms.nearby.uwb.internal.IRangingCapabilitiesResultListener");
                    }
                    BinderParcel binderParcel = new BinderParcel();
                    binderParcel.k = connectionLifecycleInterface;
                    return binderParcel;
                case 14:
                    k = b_2.c0(parcel);
                    BinderService binderService = null;
                    IBinder iBinder6 = null;
                    while (parcel.dataPosition() < k) {
                        int l30 = parcel.readInt();
                        if (((char) l30) != 1) {
                            b_2.X(l30, parcel);
                        } else {
                            iBinder6 = b_2.P(l30, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder6 != null) {
                        IInterface queryLocalInterface6 = iBinder6.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
                        binderService = queryLocalInterface6 instanceof BinderService ? (BinderService) queryLocalInterface6 : new BooleanResultListenerProxy(iBinder6, "com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
                    }
                    BooleanRequest booleanRequest = new BooleanRequest();
                    booleanRequest.k = binderService;
                    return booleanRequest;
                case 15:
                    k = b_2.c0(parcel);
                    DeviceInfo deviceInfo = null;
                    while (parcel.dataPosition() < k) {
                        int l31 = parcel.readInt();
                        if (((char) l31) != 1) {
                            b_2.X(l31, parcel);
                        } else {
                            deviceInfo = (DeviceInfo) b_2.l(parcel, l31, DeviceInfo.CREATOR);
                        }
                    }
                    b_2.s(k, parcel);
                    // Id 1 is the only field. If absent, k stays null.
                    EndpointPayloadParcel endpointPayloadParcel = new EndpointPayloadParcel();
                    endpointPayloadParcel.k = deviceInfo;
                    return endpointPayloadParcel;
                case 16:
                    k = b_2.c0(parcel);
                    DeviceInfo deviceInfo2 = null;
                    SessionWindow sessionWindow = null;
                    while (parcel.dataPosition() < k) {
                        int l32 = parcel.readInt();
                        char c5 = (char) l32;
                        if (c5 != 1) {
                            if (c5 != 2) {
                                b_2.X(l32, parcel);
                            } else {
                                sessionWindow = (SessionWindow) b_2.l(parcel, l32, SessionWindow.CREATOR);
                            }
                        } else {
                            deviceInfo2 = (DeviceInfo) b_2.l(parcel, l32, DeviceInfo.CREATOR);
                        }
                    }
                    b_2.s(k, parcel);
                    // Id 1 gives k and id 2 gives l. Either may stay null.
                    EndpointDetailsParcel endpointDetailsParcel = new EndpointDetailsParcel();
                    endpointDetailsParcel.k = deviceInfo2;
                    endpointDetailsParcel.l = sessionWindow;
                    return endpointDetailsParcel;
                case 17:
                    k = b_2.c0(parcel);
                    int l33 = 0;
                    DeviceInfo deviceInfo3 = null;
                    while (parcel.dataPosition() < k) {
                        int l34 = parcel.readInt();
                        char c6 = (char) l34;
                        if (c6 != 1) {
                            if (c6 != 2) {
                                b_2.X(l34, parcel);
                            } else {
                                l33 = b_2.Q(l34, parcel);
                            }
                        } else {
                            deviceInfo3 = (DeviceInfo) b_2.l(parcel, l34, DeviceInfo.CREATOR);
                        }
                    }
                    b_2.s(k, parcel);
                    // Id 1 gives k, and id 2 gives l, which defaults to 0.
                    RangingParam rangingParam = new RangingParam();
                    rangingParam.k = deviceInfo3;
                    rangingParam.l = l33;
                    return rangingParam;
                case 18:
                    k = b_2.c0(parcel);
                    int l35 = 0;
                    int l36 = 0;
                    int l37 = 0;
                    while (parcel.dataPosition() < k) {
                        int l38 = parcel.readInt();
                        char c7 = (char) l38;
                        if (c7 != 1) {
                            if (c7 != 2) {
                                if (c7 != 3) {
                                    b_2.X(l38, parcel);
                                } else {
                                    l37 = b_2.Q(l38, parcel);
                                }
                            } else {
                                l36 = b_2.Q(l38, parcel);
                            }
                        } else {
                            l35 = b_2.Q(l38, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    // Ids 1, 2 and 3 map to k, l and m. Any absent id leaves 0.
                    ChannelParam channelParam = new ChannelParam();
                    channelParam.k = l35;
                    channelParam.l = l36;
                    channelParam.m = l37;
                    return channelParam;
                case 19:
                    k = b_2.c0(parcel);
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
                        // Ids 1 through 13 map to fields k through w in order. m (id 1) and n (id
                        // 13) are the shared locals declared at the top of the method.
                        switch ((char) l39) {
                            case 1:
                                m = b_2.O(l39, parcel);
                                break;
                            case 2:
                                readBoolean = b_2.O(l39, parcel);
                                break;
                            case 3:
                                readBoolean2 = b_2.O(l39, parcel);
                                break;
                            case 4:
                                readInt = b_2.Q(l39, parcel);
                                break;
                            case 5:
                                readInt2 = b_2.Q(l39, parcel);
                                break;
                            case 6:
                                createIntArray = b_2.j(l39, parcel);
                                break;
                            case 7:
                                createIntArray2 = b_2.j(l39, parcel);
                                break;
                            case 8:
                                b_2.h0(parcel, l39, 4);
                                readFloat = parcel.readFloat();
                                break;
                            case 9:
                                createIntArray3 = b_2.j(l39, parcel);
                                break;
                            case 10:
                                createIntArray4 = b_2.j(l39, parcel);
                                break;
                            case 11:
                                createIntArray5 = b_2.j(l39, parcel);
                                break;
                            case 12:
                                readBoolean3 = b_2.O(l39, parcel);
                                break;
                            case 13:
                                n = b_2.O(l39, parcel);
                                break;
                            default:
                                b_2.X(l39, parcel);
                                break;
                        }
                    }
                    b_2.s(k, parcel);
                    // Int arrays from ids 6, 7, 9, 10 and 11 stay null when absent, not empty.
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
                case 20:
                    k = b_2.c0(parcel);
                    BytesParam bytesParam2 = null;
                    int l40 = 0;
                    byte[] bArr6 = null;
                    while (parcel.dataPosition() < k) {
                        int l41 = parcel.readInt();
                        char c8 = (char) l41;
                        if (c8 != 1) {
                            if (c8 != 2) {
                                if (c8 != 3) {
                                    b_2.X(l41, parcel);
                                } else {
                                    bArr6 = b_2.i(l41, parcel);
                                }
                            } else {
                                l40 = b_2.Q(l41, parcel);
                            }
                        } else {
                            bytesParam2 = (BytesParam) b_2.l(parcel, l41, BytesParam.CREATOR);
                        }
                    }
                    b_2.s(k, parcel);
                    // Id 1 gives the nested BytesParam in k, id 2 the int in l, and id 3 the byte
                    // array in m.
                    ChannelDetails channelDetails2 = new ChannelDetails();
                    channelDetails2.k = bytesParam2;
                    channelDetails2.l = l40;
                    channelDetails2.m = bArr6;
                    return channelDetails2;
                case 21:
                    k = b_2.c0(parcel);
                    float f3 = 0.0f;
                    int l42 = 0;
                    while (parcel.dataPosition() < k) {
                        int l43 = parcel.readInt();
                        char c9 = (char) l43;
                        if (c9 != 1) {
                            if (c9 != 2) {
                                b_2.X(l43, parcel);
                            } else {
                                // Same float read as in kind 10. The float at id 2 goes to l, and
                                // the int at id 1 goes to k.
                                b_2.h0(parcel, l43, 4);
                                f3 = parcel.readFloat();
                            }
                        } else {
                            l42 = b_2.Q(l43, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    DistanceParam distanceParam = new DistanceParam();
                    distanceParam.k = l42;
                    distanceParam.l = f3;
                    return distanceParam;
                case 22:
                    k = b_2.c0(parcel);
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
                        // Ids 1 through 13 map to fields k through w in order. Id 1 is read into
                        // l49, which is declared last before the loop.
                        switch ((char) l50) {
                            case 1:
                                l49 = b_2.Q(l50, parcel);
                                break;
                            case 2:
                                l44 = b_2.Q(l50, parcel);
                                break;
                            case 3:
                                bArr7 = b_2.i(l50, parcel);
                                break;
                            case 4:
                                uwbSettingsParcel = (UwbSettingsParcel) b_2.l(parcel, l50, UwbSettingsParcel.CREATOR);
                                break;
                            case 5:
                                l45 = b_2.Q(l50, parcel);
                                break;
                            case 6:
                                // The cast to DeviceInfo[] holds only if the returned array's
                                // runtime type is DeviceInfo[] or a subtype. A plain Object[]
                                // would throw ClassCastException here.
                                deviceInfoArr = (DeviceInfo[]) b_2.n(parcel, l50, DeviceInfo.CREATOR);
                                break;
                            case 7:
                                l46 = b_2.Q(l50, parcel);
                                break;
                            case 8:
                                bArr8 = b_2.i(l50, parcel);
                                break;
                            case 9:
                                deviceInfo4 = (DeviceInfo) b_2.l(parcel, l50, DeviceInfo.CREATOR);
                                break;
                            case 10:
                                // Id 10 nests a ChannelParam, the type kind 18 builds.
                                channelParam2 = (ChannelParam) b_2.l(parcel, l50, ChannelParam.CREATOR);
                                break;
                            case 11:
                                l47 = b_2.Q(l50, parcel);
                                break;
                            case 12:
                                l48 = b_2.Q(l50, parcel);
                                break;
                            case 13:
                                m = b_2.O(l50, parcel);
                                break;
                            default:
                                b_2.X(l50, parcel);
                                break;
                        }
                    }
                    b_2.s(k, parcel);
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
                case 23:
                    k = b_2.c0(parcel);
                    DistanceParam distanceParam2 = null;
                    DistanceParam distanceParam3 = null;
                    DistanceParam distanceParam4 = null;
                    RadioSettings radioSettings2 = null;
                    long l51 = 0;
                    // -128 is what SessionWindow receives when id 5 is absent. A reader cannot
                    // tell an absent field from one written as -128, while the other numbers here
                    // default to 0.
                    int l52 = -128;
                    while (parcel.dataPosition() < k) {
                        int l53 = parcel.readInt();
                        switch ((char) l53) {
                            case 1:
                                distanceParam2 = (DistanceParam) b_2.l(parcel, l53, DistanceParam.CREATOR);
                                break;
                            case 2:
                                distanceParam3 = (DistanceParam) b_2.l(parcel, l53, DistanceParam.CREATOR);
                                break;
                            case 3:
                                distanceParam4 = (DistanceParam) b_2.l(parcel, l53, DistanceParam.CREATOR);
                                break;
                            case 4:
                                l51 = b_2.R(l53, parcel);
                                break;
                            case 5:
                                l52 = b_2.Q(l53, parcel);
                                break;
                            case 6:
                                radioSettings2 = (RadioSettings) b_2.l(parcel, l53, RadioSettings.CREATOR);
                                break;
                            default:
                                b_2.X(l53, parcel);
                                break;
                        }
                    }
                    b_2.s(k, parcel);
                    // Arguments follow field ids 1 through 6. The three DistanceParam values from
                    // ids 1, 2 and 3 keep their positions.
                    return new SessionWindow(distanceParam2, distanceParam3, distanceParam4, l51, l52, radioSettings2);
                case 24:
                    k = b_2.c0(parcel);
                    ResultListenerInterface resultListenerInterface3 = null;
                    IBinder iBinder7 = null;
                    ChannelParam channelParam3 = null;
                    while (parcel.dataPosition() < k) {
                        int l54 = parcel.readInt();
                        char c10 = (char) l54;
                        if (c10 != 1) {
                            if (c10 != 2) {
                                b_2.X(l54, parcel);
                            } else {
                                channelParam3 = (ChannelParam) b_2.l(parcel, l54, ChannelParam.CREATOR);
                            }
                        } else {
                            iBinder7 = b_2.P(l54, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder7 != null) {
                        IInterface queryLocalInterface7 = iBinder7.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface3 = queryLocalInterface7 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface7 : new ResultListenerProxy2(iBinder7);
                    }
                    // Field k holds the listener from id 1 and field l the ChannelParam from id 2.
                    StopRequest stopRequest = new StopRequest();
                    stopRequest.k = resultListenerInterface3;
                    stopRequest.l = channelParam3;
                    return stopRequest;
                case 25:
                    k = b_2.c0(parcel);
                    ResultListenerInterface resultListenerInterface4 = null;
                    IBinder iBinder8 = null;
                    int l55 = 0;
                    while (parcel.dataPosition() < k) {
                        int l56 = parcel.readInt();
                        char c11 = (char) l56;
                        if (c11 != 1) {
                            if (c11 != 2) {
                                b_2.X(l56, parcel);
                            } else {
                                l55 = b_2.Q(l56, parcel);
                            }
                        } else {
                            iBinder8 = b_2.P(l56, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder8 != null) {
                        IInterface queryLocalInterface8 = iBinder8.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface4 = queryLocalInterface8 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface8 : new ResultListenerProxy2(iBinder8);
                    }
                    // Field l takes the int at id 2, which defaults to 0.
                    StatusRequest statusRequest = new StatusRequest();
                    statusRequest.k = resultListenerInterface4;
                    statusRequest.l = l55;
                    return statusRequest;
                case 26:
                    k = b_2.c0(parcel);
                    ResultListenerInterface resultListenerInterface5 = null;
                    IBinder iBinder9 = null;
                    BytesParam bytesParam3 = null;
                    while (parcel.dataPosition() < k) {
                        int l57 = parcel.readInt();
                        char c12 = (char) l57;
                        if (c12 != 1) {
                            if (c12 != 2) {
                                b_2.X(l57, parcel);
                            } else {
                                bytesParam3 = (BytesParam) b_2.l(parcel, l57, BytesParam.CREATOR);
                            }
                        } else {
                            iBinder9 = b_2.P(l57, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder9 != null) {
                        IInterface queryLocalInterface9 = iBinder9.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface5 = queryLocalInterface9 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface9 : new ResultListenerProxy2(iBinder9);
                    }
                    ResultRequest resultRequest = new ResultRequest();
                    resultRequest.k = resultListenerInterface5;
                    resultRequest.l = bytesParam3;
                    return resultRequest;
                case 27:
                    k = b_2.c0(parcel);
                    IBinder iBinder10 = null;
                    SessionOptions sessionOptions2 = null;
                    IBinder iBinder11 = null;
                    while (parcel.dataPosition() < k) {
                        int l58 = parcel.readInt();
                        char c13 = (char) l58;
                        if (c13 != 1) {
                            if (c13 != 2) {
                                if (c13 != 3) {
                                    b_2.X(l58, parcel);
                                } else {
                                    iBinder11 = b_2.P(l58, parcel);
                                }
                            } else {
                                sessionOptions2 = (SessionOptions) b_2.l(parcel, l58, SessionOptions.CREATOR);
                            }
                        } else {
                            iBinder10 = b_2.P(l58, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    // Id 1 and id 3 are both binders but are unwrapped with different descriptors
                    // and proxy types. Swapping the ids would wrap each binder as the wrong
                    // interface.
                    ResultListenerInterface resultListenerInterface7 = null;
                    if (iBinder10 != null) {
                        IInterface queryLocalInterface10 = iBinder10.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface7 = queryLocalInterface10 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface10 : new ResultListenerProxy2(iBinder10);
                    }
                    EndpointDiscoveryInterface endpointDiscoveryInterface = null;
                    if (iBinder11 != null) {
                        IInterface queryLocalInterface11 = iBinder11.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IRangingSessionCallback");
                        endpointDiscoveryInterface = queryLocalInterface11 instanceof EndpointDiscoveryInterface ? (EndpointDiscoveryInterface) queryLocalInterface11 : new ConnectionLifecycleProxy(iBinder11, "com.google.android.gms.nearby.uwb.internal.IRangingSessionCallback");
                    }
                    // Fields k, l and m hold ids 1, 2 and 3 respectively. Any of them may be null.
                    SessionCallbackRequest sessionCallbackRequest = new SessionCallbackRequest();
                    sessionCallbackRequest.k = resultListenerInterface7;
                    sessionCallbackRequest.l = sessionOptions2;
                    sessionCallbackRequest.m = endpointDiscoveryInterface;
                    return sessionCallbackRequest;
                case 28:
                    k = b_2.c0(parcel);
                    ResultListenerInterface resultListenerInterface8 = null;
                    IBinder iBinder12 = null;
                    while (parcel.dataPosition() < k) {
                        int l61 = parcel.readInt();
                        if (((char) l61) != 1) {
                            b_2.X(l61, parcel);
                        } else {
                            iBinder12 = b_2.P(l61, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    if (iBinder12 != null) {
                        IInterface queryLocalInterface12 = iBinder12.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                        resultListenerInterface8 = queryLocalInterface12 instanceof ResultListenerInterface ? (ResultListenerInterface) queryLocalInterface12 : new ResultListenerProxy2(iBinder12);
                    }
                    // Only id 1 is read. Without it, k stays null.
                    ResetRequest resetRequest = new ResetRequest();
                    resetRequest.k = resultListenerInterface8;
                    return resetRequest;
                // Reached for kind 29 and for every value outside 0 to 28. Id 1 gives the byte
                // array in k and id 2 the int in l.
                default:
                    k = b_2.c0(parcel);
                    int l59 = 0;
                    byte[] bArr9 = null;
                    while (parcel.dataPosition() < k) {
                        int l60 = parcel.readInt();
                        char c14 = (char) l60;
                        if (c14 != 1) {
                            if (c14 != 2) {
                                b_2.X(l60, parcel);
                            } else {
                                l59 = b_2.Q(l60, parcel);
                            }
                        } else {
                            bArr9 = b_2.i(l60, parcel);
                        }
                    }
                    b_2.s(k, parcel);
                    BytesParam bytesParam4 = new BytesParam();
                    bytesParam4.k = bArr9;
                    bytesParam4.l = l59;
                    return bytesParam4;
            }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // The cases are listed in string order (0, 1, 10 … 19, 2, 20 …), but a switch dispatches
        // by value, so the order has no effect. Each case must return an array of exactly the type
        // createFromParcel builds for the same kind. A caller that casts the result, as kind 22
        // does with DeviceInfo[], gets a ClassCastException if the runtime array type differs. A
        // negative size throws NegativeArraySizeException from the array creation.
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
                return new PayloadTransferOptions[size];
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
            default:
                return new BytesParam[size];
        }
    }
}
