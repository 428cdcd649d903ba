package app.nearby.parcel;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionOptions;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.zzaa;
import com.google.android.gms.nearby.connection.zzo;

import java.io.DataInputStream;
import java.io.IOException;

public final class NearbyParcelCreator implements Parcelable.Creator {
    public final int type;

    public NearbyParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (type) {
            case 0: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                IBinder binder = null;
                int id = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            id = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            binder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                BooleanCallback callback = null;
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.fastpair.internal.IBooleanCallback");
                    callback = localInterface instanceof BooleanCallback ? (BooleanCallback) localInterface : new BooleanCallbackProxy(binder);
                }
                ResultCallbackRequest resultCallbackRequest = new ResultCallbackRequest();
                resultCallbackRequest.id = id;
                resultCallbackRequest.callback = callback;
                return resultCallbackRequest;
            }
            case 1: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                IBinder binder = null;
                int id = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            id = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            binder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                BooleanCallback callback = null;
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.fastpair.internal.IBooleanCallback");
                    callback = localInterface instanceof BooleanCallback ? (BooleanCallback) localInterface : new BooleanCallbackProxy(binder);
                }
                ResultCallbackResponse resultCallbackResponse = new ResultCallbackResponse();
                resultCallbackResponse.id = id;
                resultCallbackResponse.callback = callback;
                return resultCallbackResponse;
            }
            case 2: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int value = 0;
                IBinder firstBinder = null;
                IBinder secondBinder = null;
                String text = null;
                byte[] bytes = null;
                IBinder thirdBinder = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            firstBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0002':
                            secondBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0003':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            bytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u0005':
                            thirdBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0006':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0007':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\b':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ConnectionRequest(firstBinder, secondBinder, text, bytes, thirdBinder, value, endpointDetails, extras);
            }
            case 3: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                IBinder binder = null;
                long timestamp = 0L;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            binder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0002':
                            timestamp = SafeParcelReader.readLong(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                ResultListener listener = null;
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IResultListener");
                    listener = localInterface instanceof ResultListener ? (ResultListener) localInterface : new ResultListenerProxy(binder);
                }
                BinderTimestamp binderTimestamp = new BinderTimestamp();
                binderTimestamp.binder = listener;
                binderTimestamp.timestamp = timestamp;
                return binderTimestamp;
            }
            case 4: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new EmptyParcel();
            }
            case 5: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int value = 0;
                String text = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u0004':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ConnectionParams(text, value, endpointDetails, extras);
            }
            case 6: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                int firstValue = 0;
                int secondValue = 0;
                int thirdValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            firstValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            secondValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            thirdValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u0006':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new BandwidthUpdate(text, firstValue, secondValue, thirdValue, endpointDetails, extras);
            }
            case 7: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                boolean firstFlag = false;
                boolean secondFlag = false;
                int firstValue = 0;
                int secondValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            firstText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            secondText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0003':
                            thirdText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            firstFlag = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0005':
                            firstBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u0006':
                            secondBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u0007':
                            thirdBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\b':
                            secondFlag = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\t':
                            firstValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\n':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u000b':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        case '\f':
                            secondValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ConnectionInfo(firstText, secondText, thirdText, firstFlag, firstBytes, secondBytes, thirdBytes, secondFlag, firstValue, endpointDetails, extras, secondValue);
            }
            case 8: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text = null;
                byte[] bytes = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                int firstValue = 0;
                int secondValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            firstValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            bytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u0004':
                            secondValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u0006':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new PayloadInfo(text, firstValue, bytes, secondValue, endpointDetails, extras);
            }
            case 9: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u0004':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new EndpointStatusParcel(text, value, endpointDetails, extras);
            }
            case 10: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text = null;
                zzaa endpointData = null;
                zzo extras = null;
                int firstValue = 0;
                int secondValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            firstValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            endpointData = (zzaa) SafeParcelReader.createParcelable(parcel, header, zzaa.CREATOR);
                            break;
                        case '\u0004':
                            secondValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new EndpointInfoParcel(text, firstValue, endpointData, secondValue, extras);
            }
            case 11: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                BluetoothDevice bluetoothDevice = null;
                byte[] bytes = null;
                zzo extras = null;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            firstText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            secondText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0003':
                            thirdText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            bluetoothDevice = (BluetoothDevice) SafeParcelReader.createParcelable(parcel, header, BluetoothDevice.CREATOR);
                            break;
                        case '\u0005':
                            bytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u0006':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0007':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new EndpointFoundParcel(firstText, secondText, thirdText, bluetoothDevice, bytes, value, extras);
            }
            case 12: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text = null;
                int value = 0;
                zzo extras = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new EndpointLostParcel(text, value, extras);
            }
            case 13: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text = null;
                PayloadFileParcel payloadFileParcel = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                int value = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            payloadFileParcel = (PayloadFileParcel) SafeParcelReader.createParcelable(parcel, header, PayloadFileParcel.CREATOR);
                            break;
                        case '\u0003':
                            flag = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0004':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u0006':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ConnectionParcel(text, payloadFileParcel, flag, value, endpointDetails, extras);
            }
            case 14: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text = null;
                PayloadTransferUpdate payloadTransferUpdate = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            payloadTransferUpdate = (PayloadTransferUpdate) SafeParcelReader.createParcelable(parcel, header, PayloadTransferUpdate.CREATOR);
                            break;
                        case '\u0003':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u0005':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new PayloadTransferParcel(text, payloadTransferUpdate, value, endpointDetails, extras);
            }
            case 15: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int id = 0;
                String name = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            id = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            name = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                PayloadStatusParcel payloadStatusParcel = new PayloadStatusParcel();
                payloadStatusParcel.id = id;
                payloadStatusParcel.name = name;
                return payloadStatusParcel;
            }
            case 16: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int id = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0001') {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        id = SafeParcelReader.readInt(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                PayloadIdParcel payloadIdParcel = new PayloadIdParcel();
                payloadIdParcel.id = id;
                return payloadIdParcel;
            }
            case 17: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ParcelFileDescriptor parcelFileDescriptor = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0001') {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        parcelFileDescriptor = (ParcelFileDescriptor) SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                PayloadDataParcel payloadDataParcel = new PayloadDataParcel();
                payloadDataParcel.payload = new byte[0];
                payloadDataParcel.file = parcelFileDescriptor;
                if (parcelFileDescriptor != null) {
                    // The descriptor holds the payload prefixed with its length.
                    ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                    DataInputStream dataInputStream = new DataInputStream(autoCloseInputStream);
                    byte[] payload;
                    try {
                        payload = new byte[dataInputStream.readInt()];
                        dataInputStream.readFully(payload);
                    } catch (IOException e) {
                        throw new IllegalStateException("Could not read from parcel file descriptor", e);
                    } finally {
                        PayloadDataParcel.closeQuietly(dataInputStream);
                    }
                    payloadDataParcel.payload = payload;
                }
                return payloadDataParcel;
            }
            case 18: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                byte[] bytes = null;
                String identifier = null;
                String name = null;
                PayloadDataParcel payloadData = null;
                long id = 0L;
                long offset = 0L;
                long length = 0L;
                int payloadType = 0;
                boolean isPartial = false;
                long fileSize = -1L;
                ParcelFileDescriptor fileDescriptor = null;
                String filePath = null;
                ParcelFileDescriptor outputDescriptor = null;
                Uri uri = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            id = SafeParcelReader.readLong(parcel, header);
                            break;
                        case '\u0002':
                            payloadType = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            bytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u0004':
                            fileDescriptor = (ParcelFileDescriptor) SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                            break;
                        case '\u0005':
                            filePath = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0006':
                            fileSize = SafeParcelReader.readLong(parcel, header);
                            break;
                        case '\u0007':
                            outputDescriptor = (ParcelFileDescriptor) SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                            break;
                        case '\b':
                            uri = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                            break;
                        case '\t':
                            offset = SafeParcelReader.readLong(parcel, header);
                            break;
                        case '\n':
                            isPartial = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u000b':
                            payloadData = (PayloadDataParcel) SafeParcelReader.createParcelable(parcel, header, PayloadDataParcel.CREATOR);
                            break;
                        case '\f':
                            length = SafeParcelReader.readLong(parcel, header);
                            break;
                        case '\r':
                            name = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u000e':
                            identifier = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                PayloadFileParcel payloadFileParcel = new PayloadFileParcel();
                payloadFileParcel.id = id;
                payloadFileParcel.type = payloadType;
                payloadFileParcel.bytes = bytes;
                payloadFileParcel.fileDescriptor = fileDescriptor;
                payloadFileParcel.filePath = filePath;
                payloadFileParcel.fileSize = fileSize;
                payloadFileParcel.outputDescriptor = outputDescriptor;
                payloadFileParcel.uri = uri;
                payloadFileParcel.offset = offset;
                payloadFileParcel.isPartial = isPartial;
                payloadFileParcel.payloadData = payloadData;
                payloadFileParcel.length = length;
                payloadFileParcel.name = name;
                payloadFileParcel.identifier = identifier;
                return payloadFileParcel;
            }
            case 19: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                IBinder binder = null;
                String text = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            binder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0002':
                            text = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0003':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u0005':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ConnectionRequestParcel(binder, text, value, endpointDetails, extras);
            }
            case 20: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                IBinder firstBinder = null;
                IBinder secondBinder = null;
                IBinder thirdBinder = null;
                String firstText = null;
                String secondText = null;
                byte[] firstBytes = null;
                IBinder fourthBinder = null;
                byte[] secondBytes = null;
                ConnectionOptions connectionOptions = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                byte[] thirdBytes = null;
                String thirdText = null;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            firstBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0002':
                            secondBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0003':
                            thirdBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0004':
                            firstText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0005':
                            secondText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0006':
                            firstBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u0007':
                            fourthBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\b':
                            secondBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\t':
                            connectionOptions = (ConnectionOptions) SafeParcelReader.createParcelable(parcel, header, ConnectionOptions.CREATOR);
                            break;
                        case '\n':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u000b':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\f':
                            thirdBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\r':
                            thirdText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u000e':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ConnectionInitParcel(firstBinder, secondBinder, thirdBinder, firstText, secondText, firstBytes, fourthBinder, secondBytes, connectionOptions, value, endpointDetails, extras, thirdBytes, thirdText);
            }
            case 21: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean flag = false;
                int value = 0;
                IBinder binder = null;
                String[] strings = null;
                PayloadFileParcel payloadFileParcel = null;
                EndpointDetails endpointDetails = null;
                zzo extras = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            binder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0002':
                            // The string array is preceded by its size in bytes.
                            int size = SafeParcelReader.readSize(parcel, header);
                            int dataPosition = parcel.dataPosition();
                            if (size == 0) {
                                strings = null;
                                break;
                            } else {
                                String[] createStringArray = parcel.createStringArray();
                                parcel.setDataPosition(dataPosition + size);
                                strings = createStringArray;
                                break;
                            }
                        case '\u0003':
                            payloadFileParcel = (PayloadFileParcel) SafeParcelReader.createParcelable(parcel, header, PayloadFileParcel.CREATOR);
                            break;
                        case '\u0004':
                            flag = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0005':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0006':
                            endpointDetails = (EndpointDetails) SafeParcelReader.createParcelable(parcel, header, EndpointDetails.CREATOR);
                            break;
                        case '\u0007':
                            extras = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ConnectionInitParcelRequest(binder, strings, payloadFileParcel, flag, value, endpointDetails, extras);
            }
            case 22: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ConnectionLifecycleListener lifecycleListener = null;
                long timestamp = 0L;
                IBinder resultBinder = null;
                IBinder callbackBinder = null;
                String endpointName = null;
                String serviceId = null;
                AdvertisingOptions advertisingOptions = null;
                IBinder lifecycleBinder = null;
                byte[] bytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            resultBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0002':
                            callbackBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0003':
                            endpointName = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            serviceId = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0005':
                            timestamp = SafeParcelReader.readLong(parcel, header);
                            break;
                        case '\u0006':
                            advertisingOptions = (AdvertisingOptions) SafeParcelReader.createParcelable(parcel, header, AdvertisingOptions.CREATOR);
                            break;
                        case '\u0007':
                            lifecycleBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\b':
                            bytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                StartAdvertisingResultCallback resultCallback;
                if (resultBinder == null) {
                    resultCallback = null;
                } else {
                    IInterface localInterface = resultBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IStartAdvertisingResultListener");
                    resultCallback = localInterface instanceof StartAdvertisingResultCallback ? (StartAdvertisingResultCallback) localInterface
                            : new StartAdvertisingResultProxy(resultBinder, "com.google.android.gms.nearby.internal.connection.IStartAdvertisingResultListener");
                }
                ObserverProxy advertisingCallback;
                if (callbackBinder == null) {
                    advertisingCallback = null;
                } else {
                    IInterface localInterface = callbackBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IAdvertisingCallback");
                    advertisingCallback = localInterface instanceof ObserverProxy ? (ObserverProxy) localInterface
                            : new ObserverProxy(callbackBinder, "com.google.android.gms.nearby.internal.connection.IAdvertisingCallback");
                }
                if (lifecycleBinder != null) {
                    IInterface localInterface = lifecycleBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IConnectionLifecycleListener");
                    lifecycleListener = localInterface instanceof ConnectionLifecycleListener ? (ConnectionLifecycleListener) localInterface
                            : new ConnectionLifecycleListenerProxy(lifecycleBinder);
                }
                StartAdvertisingParcel startAdvertisingParcel = new StartAdvertisingParcel();
                startAdvertisingParcel.resultCallback = resultCallback;
                startAdvertisingParcel.advertisingCallback = advertisingCallback;
                startAdvertisingParcel.endpointName = endpointName;
                startAdvertisingParcel.serviceId = serviceId;
                startAdvertisingParcel.timestamp = timestamp;
                startAdvertisingParcel.advertisingOptions = advertisingOptions;
                startAdvertisingParcel.lifecycleListener = lifecycleListener;
                startAdvertisingParcel.bytes = bytes;
                return startAdvertisingParcel;
            }
            case 23: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                DiscoveryListener discoveryListener = null;
                long timestamp = 0L;
                IBinder resultBinder = null;
                IBinder callbackBinder = null;
                String serviceId = null;
                DiscoveryOptions discoveryOptions = null;
                IBinder listenerBinder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            resultBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0002':
                            callbackBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0003':
                            serviceId = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            timestamp = SafeParcelReader.readLong(parcel, header);
                            break;
                        case '\u0005':
                            discoveryOptions = (DiscoveryOptions) SafeParcelReader.createParcelable(parcel, header, DiscoveryOptions.CREATOR);
                            break;
                        case '\u0006':
                            listenerBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                ResultListener resultListener;
                if (resultBinder == null) {
                    resultListener = null;
                } else {
                    IInterface localInterface = resultBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IResultListener");
                    resultListener = localInterface instanceof ResultListener ? (ResultListener) localInterface : new ResultListenerProxy(resultBinder);
                }
                DiscoveryCallbackProxy discoveryCallback;
                if (callbackBinder == null) {
                    discoveryCallback = null;
                } else {
                    IInterface localInterface = callbackBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IDiscoveryCallback");
                    discoveryCallback = localInterface instanceof DiscoveryCallbackProxy ? (DiscoveryCallbackProxy) localInterface
                            : new DiscoveryCallbackProxy(callbackBinder, "com.google.android.gms.nearby.internal.connection.IDiscoveryCallback");
                }
                if (listenerBinder != null) {
                    IInterface localInterface = listenerBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IDiscoveryListener");
                    discoveryListener = localInterface instanceof DiscoveryListener ? (DiscoveryListener) localInterface
                            : new DiscoveryListenerProxy(listenerBinder, "com.google.android.gms.nearby.internal.connection.IDiscoveryListener");
                }
                StartDiscoveryParcel startDiscoveryParcel = new StartDiscoveryParcel();
                startDiscoveryParcel.resultListener = resultListener;
                startDiscoveryParcel.discoveryCallback = discoveryCallback;
                startDiscoveryParcel.serviceId = serviceId;
                startDiscoveryParcel.timestamp = timestamp;
                startDiscoveryParcel.discoveryOptions = discoveryOptions;
                startDiscoveryParcel.discoveryListener = discoveryListener;
                return startDiscoveryParcel;
            }
            case 24: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new StopAdvertisingParcel();
            }
            case 25: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new StopDiscoveryParcel();
            }
            case 26: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new StopAllEndpointsParcel();
            }
            case 27: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ParcelUuid firstUuid = null;
                ParcelUuid secondUuid = null;
                ParcelUuid thirdUuid = null;
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                byte[] fourthBytes = null;
                int firstValue = 0;
                int secondValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            firstValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            firstUuid = (ParcelUuid) SafeParcelReader.createParcelable(parcel, header, ParcelUuid.CREATOR);
                            break;
                        case '\u0005':
                            secondUuid = (ParcelUuid) SafeParcelReader.createParcelable(parcel, header, ParcelUuid.CREATOR);
                            break;
                        case '\u0006':
                            thirdUuid = (ParcelUuid) SafeParcelReader.createParcelable(parcel, header, ParcelUuid.CREATOR);
                            break;
                        case '\u0007':
                            firstBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\b':
                            secondBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\t':
                            secondValue = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\n':
                            thirdBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u000b':
                            fourthBytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ScanFilterParcel(firstValue, firstUuid, secondUuid, thirdUuid, firstBytes, secondBytes, secondValue, thirdBytes, fourthBytes);
            }
            case 28: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int versionCode = 0;
                String firstText = null;
                String secondText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0003':
                            firstText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0006':
                            secondText = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u03e8':
                            versionCode = SafeParcelReader.readInt(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new BandwidthParcel(versionCode, firstText, secondText);
            }
            default: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean flag = false;
                byte[] bytes = null;
                int versionCode = 0;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            value = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            bytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case '\u0003':
                            flag = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u03e8':
                            versionCode = SafeParcelReader.readInt(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new DefaultParcel(versionCode, value, flag, bytes);
            }
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0: return new ResultCallbackRequest[i];
            case 1: return new ResultCallbackResponse[i];
            case 2: return new ConnectionRequest[i];
            case 3: return new BinderTimestamp[i];
            case 4: return new EmptyParcel[i];
            case 5: return new ConnectionParams[i];
            case 6: return new BandwidthUpdate[i];
            case 7: return new ConnectionInfo[i];
            case 8: return new PayloadInfo[i];
            case 9: return new EndpointStatusParcel[i];
            case 10: return new EndpointInfoParcel[i];
            case 11: return new EndpointFoundParcel[i];
            case 12: return new EndpointLostParcel[i];
            case 13: return new ConnectionParcel[i];
            case 14: return new PayloadTransferParcel[i];
            case 15: return new PayloadStatusParcel[i];
            case 16: return new PayloadIdParcel[i];
            case 17: return new PayloadDataParcel[i];
            case 18: return new PayloadFileParcel[i];
            case 19: return new ConnectionRequestParcel[i];
            case 20: return new ConnectionInitParcel[i];
            case 21: return new ConnectionInitParcelRequest[i];
            case 22: return new StartAdvertisingParcel[i];
            case 23: return new StartDiscoveryParcel[i];
            case 24: return new StopAdvertisingParcel[i];
            case 25: return new StopDiscoveryParcel[i];
            case 26: return new StopAllEndpointsParcel[i];
            case 27: return new ScanFilterParcel[i];
            case 28: return new BandwidthParcel[i];
            default: return new DefaultParcel[i];
        }
    }
}
