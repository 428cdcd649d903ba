package app.parcel;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionOptions;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.zzaa;
import com.google.android.gms.nearby.connection.zzo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator shared by several parcelable classes; {@code type} selects which one is built. */
public final class ParcelCreator implements Parcelable.Creator {
  public final int type;

  public ParcelCreator(int type) {
    this.type = type;
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    switch (type) {
      case 0:
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int statusCode = 0;
        IBinder callbackBinder = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              statusCode = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0002':
              callbackBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        BooleanCallback callback = null;
        if (callbackBinder != null) {
          IInterface localInterface =
              callbackBinder.queryLocalInterface(
                  "com.google.android.gms.nearby.fastpair.internal.IBooleanCallback");
          callback =
              localInterface instanceof BooleanCallback
                  ? (BooleanCallback) localInterface
                  : new BooleanCallbackProxy(callbackBinder);
        }
        BooleanResult result = new BooleanResult();
        result.statusCode = statusCode;
        result.callback = callback;
        return result;
      case 1:
        end = SafeParcelReader.validateObjectHeader(parcel);
        statusCode = 0;
        callbackBinder = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              statusCode = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0002':
              callbackBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        callback = null;
        if (callbackBinder != null) {
          IInterface localInterface =
              callbackBinder.queryLocalInterface(
                  "com.google.android.gms.nearby.fastpair.internal.IBooleanCallback");
          callback =
              localInterface instanceof BooleanCallback
                  ? (BooleanCallback) localInterface
                  : new BooleanCallbackProxy(callbackBinder);
        }
        BooleanStatusResult statusResult = new BooleanStatusResult();
        statusResult.statusCode = statusCode;
        statusResult.callback = callback;
        return statusResult;
      case 2:
        end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder binder1 = null;
        IBinder binder2 = null;
        String remoteEndpointId = null;
        byte[] authenticationToken = null;
        IBinder lifecycleBinder = null;
        int connectionType = 0;
        ConnectionMetadata metadata = null;
        zzo optionsParcel = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              binder1 = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0002':
              binder2 = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0003':
              remoteEndpointId = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0004':
              authenticationToken = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u0005':
              lifecycleBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0006':
              connectionType = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0007':
              metadata =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\b':
              optionsParcel =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionRequest(
            binder1,
            binder2,
            remoteEndpointId,
            authenticationToken,
            lifecycleBinder,
            connectionType,
            metadata,
            optionsParcel);
      case 3:
        end = SafeParcelReader.validateObjectHeader(parcel);
        long longValue = 0;
        ResultListener callback2 = null;
        binder1 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              binder1 = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0002':
              longValue = SafeParcelReader.readLong(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        if (binder1 != null) {
          IInterface localInterface =
              binder1.queryLocalInterface(
                  "com.google.android.gms.nearby.internal.connection.IResultListener");
          callback2 =
              localInterface instanceof ResultListener
                  ? (ResultListener) localInterface
                  : new ResultListenerProxy(binder1);
        }
        LongResult longResult = new LongResult();
        longResult.listener = callback2;
        longResult.value = longValue;
        return longResult;
      case 4:
        end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          SafeParcelReader.skipUnknownField(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EmptyResult();
      case 5:
        end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int appState = 0;
        ConnectionMetadata metadata1 = null;
        zzo optionsParcel1 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              name = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0003':
              metadata1 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0004':
              optionsParcel1 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NamedValue(name, appState, metadata1, optionsParcel1);
      case 6:
        end = SafeParcelReader.validateObjectHeader(parcel);
        String senderId = null;
        int payloadId = 0;
        int payloadType = 0;
        int payloadSize = 0;
        ConnectionMetadata metadata2 = null;
        zzo optionsParcel2 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              senderId = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              payloadId = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0003':
              payloadType = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0004':
              payloadSize = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0005':
              metadata2 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0006':
              optionsParcel2 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SizedPayload(
            senderId, payloadId, payloadType, payloadSize, metadata2, optionsParcel2);
      case 7:
        end = SafeParcelReader.validateObjectHeader(parcel);
        boolean urlsSane = false;
        boolean isActive = false;
        int connectionType1 = 0;
        int extra = 0;
        String name1 = null;
        String ip = null;
        String url = null;
        byte[] payloadData = null;
        byte[] signature = null;
        byte[] response = null;
        ConnectionMetadata metadata3 = null;
        zzo optionsParcel3 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              name1 = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              ip = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0003':
              url = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0004':
              urlsSane = SafeParcelReader.readBoolean(parcel, header);
              break;
            case '\u0005':
              payloadData = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u0006':
              signature = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u0007':
              response = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\b':
              isActive = SafeParcelReader.readBoolean(parcel, header);
              break;
            case '\t':
              connectionType1 = SafeParcelReader.readInt(parcel, header);
              break;
            case '\n':
              metadata3 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u000b':
              optionsParcel3 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            case '\f':
              extra = SafeParcelReader.readInt(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EndpointInfo(
            name1,
            ip,
            url,
            urlsSane,
            payloadData,
            signature,
            response,
            isActive,
            connectionType1,
            metadata3,
            optionsParcel3,
            extra);
      case 8:
        end = SafeParcelReader.validateObjectHeader(parcel);
        senderId = null;
        payloadId = 0;
        byte[] payloadData1 = null;
        int payloadSize1 = 0;
        ConnectionMetadata metadata4 = null;
        zzo optionsParcel4 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              senderId = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              payloadId = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0003':
              payloadData1 = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u0004':
              payloadSize1 = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0005':
              metadata4 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0006':
              optionsParcel4 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BytesPayloadInfo(
            senderId,
            payloadId,
            payloadData1,
            payloadSize1,
            metadata4,
            optionsParcel4);
      case 9:
        end = SafeParcelReader.validateObjectHeader(parcel);
        name = null;
        appState = 0;
        ConnectionMetadata metadata5 = null;
        zzo optionsParcel5 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              name = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0003':
              metadata5 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0004':
              optionsParcel5 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NamedRequest(name, appState, metadata5, optionsParcel5);
      case 10:
        end = SafeParcelReader.validateObjectHeader(parcel);
        String packageName = null;
        zzaa deviceParcel = null;
        appState = 0;
        int opId = 0;
        zzo optionsParcel6 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              packageName = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0003':
              deviceParcel = (zzaa) SafeParcelReader.createParcelable(parcel, header, zzaa.CREATOR);
              break;
            case '\u0004':
              opId = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0005':
              optionsParcel6 = (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ServiceRequest(packageName, appState, deviceParcel, opId, optionsParcel6);
      case 11:
        end = SafeParcelReader.validateObjectHeader(parcel);
        String senderName = null;
        senderId = null;
        String version = null;
        BluetoothDevice device = null;
        byte[] blob = null;
        int batteryLevel = 0;
        zzo optionsParcel7 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              senderName = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              senderId = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0003':
              version = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0004':
              device =
                  (BluetoothDevice)
                      SafeParcelReader.createParcelable(parcel, header, BluetoothDevice.CREATOR);
              break;
            case '\u0005':
              blob = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u0006':
              batteryLevel = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0007':
              optionsParcel7 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new DeviceInfo(
            senderName, senderId, version, device, blob, batteryLevel, optionsParcel7);
      case 12:
        end = SafeParcelReader.validateObjectHeader(parcel);
        name = null;
        appState = 0;
        zzo optionsParcel8 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              name = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0003':
              optionsParcel8 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringRequest(name, appState, optionsParcel8);
      case 13:
        end = SafeParcelReader.validateObjectHeader(parcel);
        String endpointId1 = null;
        PayloadTransfer transfer = null;
        ConnectionMetadata metadata6 = null;
        zzo optionsParcel9 = null;
        boolean present = false;
        appState = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              endpointId1 = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              transfer =
                  (PayloadTransfer)
                      SafeParcelReader.createParcelable(parcel, header, PayloadTransfer.CREATOR);
              break;
            case '\u0003':
              present = SafeParcelReader.readBoolean(parcel, header);
              break;
            case '\u0004':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0005':
              metadata6 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0006':
              optionsParcel9 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EndpointEvent(endpointId1, transfer, present, appState, metadata6, optionsParcel9);
      case 14:
        end = SafeParcelReader.validateObjectHeader(parcel);
        endpointId1 = null;
        PayloadTransferUpdate update = null;
        ConnectionMetadata updateMetadata = null;
        zzo updateOptions = null;
        int localId = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              endpointId1 = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0002':
              update =
                  (PayloadTransferUpdate)
                      SafeParcelReader.createParcelable(
                          parcel, header, PayloadTransferUpdate.CREATOR);
              break;
            case '\u0003':
              localId = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0004':
              updateMetadata =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0005':
              updateOptions =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PayloadEvent(
            endpointId1, update, localId, updateMetadata, updateOptions);
      case 15:
        end = SafeParcelReader.validateObjectHeader(parcel);
        appState = 0;
        name = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              appState = SafeParcelReader.readInt(parcel, header);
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
        StringWrapper stringWrapper = new StringWrapper();
        stringWrapper.code = appState;
        stringWrapper.value = name;
        return stringWrapper;
      case 16:
        end = SafeParcelReader.validateObjectHeader(parcel);
        appState = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        IntWrapper intWrapper = new IntWrapper();
        intWrapper.value = appState;
        return intWrapper;
      case 17:
        end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelFileDescriptor descriptor = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              descriptor =
                  (ParcelFileDescriptor)
                      SafeParcelReader.createParcelable(
                          parcel, header, ParcelFileDescriptor.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        ParcelableBytes parcelableBytes = new ParcelableBytes();
        parcelableBytes.bytes = new byte[0];
        parcelableBytes.descriptor = descriptor;
        if (descriptor != null) {
          // The descriptor carries a length-prefixed byte array.
          ParcelFileDescriptor.AutoCloseInputStream fileDescriptorInputStream =
              new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
          DataInputStream dataInputStream = new DataInputStream(fileDescriptorInputStream);
          try {
            parcelableBytes.bytes = readLengthPrefixed(dataInputStream);
          } catch (IOException e) {
            throw new IllegalStateException(
                "Could not read from parcel file descriptor", e);
          } finally {
            ParcelableBytes.closeQuietly(dataInputStream);
          }
        }
        return parcelableBytes;
      case 18:
        end = SafeParcelReader.validateObjectHeader(parcel);
        int payloadType0 = 0;
        byte[] bytes = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        String filePath = null;
        long offset = -1;
        ParcelFileDescriptor secondaryfile = null;
        Uri uri = null;
        long totalSize = 0;
        boolean isencrypted = false;
        ParcelableBytes parcelablebytes = null;
        long datasize = 0;
        String parentfolder = null;
        String filename = null;
        long id = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              id = SafeParcelReader.readLong(parcel, header);
              break;
            case '\u0002':
              payloadType0 = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0003':
              bytes = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u0004':
              parcelFileDescriptor =
                  (ParcelFileDescriptor)
                      SafeParcelReader.createParcelable(
                          parcel, header, ParcelFileDescriptor.CREATOR);
              break;
            case '\u0005':
              filePath = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0006':
              offset = SafeParcelReader.readLong(parcel, header);
              break;
            case '\u0007':
              secondaryfile =
                  (ParcelFileDescriptor)
                      SafeParcelReader.createParcelable(
                          parcel, header, ParcelFileDescriptor.CREATOR);
              break;
            case '\b':
              uri = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
              break;
            case '\t':
              totalSize = SafeParcelReader.readLong(parcel, header);
              break;
            case '\n':
              isencrypted = SafeParcelReader.readBoolean(parcel, header);
              break;
            case '\u000b':
              parcelablebytes =
                  (ParcelableBytes)
                      SafeParcelReader.createParcelable(parcel, header, ParcelableBytes.CREATOR);
              break;
            case '\f':
              datasize = SafeParcelReader.readLong(parcel, header);
              break;
            case '\r':
              parentfolder = SafeParcelReader.createString(parcel, header);
              break;
            case '\u000e':
              filename = SafeParcelReader.createString(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        PayloadTransfer payloadTransfer = new PayloadTransfer();
        payloadTransfer.payloadId = id;
        payloadTransfer.type = payloadType0;
        payloadTransfer.bytes = bytes;
        payloadTransfer.fileDescriptor = parcelFileDescriptor;
        payloadTransfer.filePath = filePath;
        payloadTransfer.offset = offset;
        payloadTransfer.secondFileDescriptor = secondaryfile;
        payloadTransfer.uri = uri;
        payloadTransfer.totalSize = totalSize;
        payloadTransfer.isEncrypted = isencrypted;
        payloadTransfer.parcelableBytes = parcelablebytes;
        payloadTransfer.dataSize = datasize;
        payloadTransfer.parentFolder = parentfolder;
        payloadTransfer.fileName = filename;
        return payloadTransfer;
      case 19:
        end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder listenerBinder = null;
        endpointId1 = null;
        appState = 0;
        ConnectionMetadata metadata7 = null;
        zzo optionsParcel10 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              listenerBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0002':
              endpointId1 = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0003':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0004':
              metadata7 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0005':
              optionsParcel10 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionLifecycleRequest(
            listenerBinder, endpointId1, appState, metadata7, optionsParcel10);
      case 20:
        end = SafeParcelReader.validateObjectHeader(parcel);
        binder1 = null;
        binder2 = null;
        lifecycleBinder = null;
        packageName = null;
        String packageName1 = null;
        byte[] authToken1 = null;
        IBinder hostAppInfoBinder = null;
        byte[] clientInfo = null;
        ConnectionOptions connectionOptions1 = null;
        int connectionType2 = 0;
        ConnectionMetadata metadata8 = null;
        zzo optionsParcel11 = null;
        byte[] simpleEndpointInfo = null;
        String attributionTag = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              binder1 = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0002':
              binder2 = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0003':
              lifecycleBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0004':
              packageName = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0005':
              packageName1 = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0006':
              authToken1 = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u0007':
              hostAppInfoBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\b':
              clientInfo = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\t':
              connectionOptions1 =
                  (ConnectionOptions)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionOptions.CREATOR);
              break;
            case '\n':
              connectionType2 = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u000b':
              metadata8 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\f':
              simpleEndpointInfo = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\r':
              attributionTag = SafeParcelReader.createString(parcel, header);
              break;
            case '\u000e':
              optionsParcel11 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EndpointSelection(
            binder1,
            binder2,
            lifecycleBinder,
            packageName,
            packageName1,
            authToken1,
            hostAppInfoBinder,
            clientInfo,
            connectionOptions1,
            connectionType2,
            metadata8,
            optionsParcel11,
            simpleEndpointInfo,
            attributionTag);
      case 21:
        end = SafeParcelReader.validateObjectHeader(parcel);
        binder1 = null;
        String[] endpointIds = null;
        payloadTransfer = null;
        ConnectionMetadata metadata9 = null;
        zzo optionsParcel12 = null;
        boolean longFormEncoding = false;
        appState = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              binder1 = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0002':
              {
                // A zero-sized field stands for a null array.
                int size = SafeParcelReader.readSize(parcel, header);
                int dataPosition = parcel.dataPosition();
                if (size == 0) {
                  endpointIds = null;
                  break;
                }
                endpointIds = parcel.createStringArray();
                parcel.setDataPosition(dataPosition + size);
                break;
              }
            case '\u0003':
              payloadTransfer =
                  (PayloadTransfer)
                      SafeParcelReader.createParcelable(parcel, header, PayloadTransfer.CREATOR);
              break;
            case '\u0004':
              longFormEncoding = SafeParcelReader.readBoolean(parcel, header);
              break;
            case '\u0005':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0006':
              metadata9 =
                  (ConnectionMetadata)
                      SafeParcelReader.createParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0007':
              optionsParcel12 =
                  (zzo) SafeParcelReader.createParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EndpointInfoRequest(
            binder1,
            endpointIds,
            payloadTransfer,
            longFormEncoding,
            appState,
            metadata9,
            optionsParcel12);
      case 22:
        end = SafeParcelReader.validateObjectHeader(parcel);
        ConnectionLifecycleListener lifecycleListener = null;
        long durationMillis = 0;
        listenerBinder = null;
        binder2 = null;
        String endpointName = null;
        String serviceId = null;
        AdvertisingOptions advertisingOptions = null;
        lifecycleBinder = null;
        byte[] endpointInfo = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              listenerBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0002':
              binder2 = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0003':
              endpointName = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0004':
              serviceId = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0005':
              durationMillis = SafeParcelReader.readLong(parcel, header);
              break;
            case '\u0006':
              advertisingOptions =
                  (AdvertisingOptions)
                      SafeParcelReader.createParcelable(parcel, header, AdvertisingOptions.CREATOR);
              break;
            case '\u0007':
              lifecycleBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\b':
              endpointInfo = SafeParcelReader.createByteArray(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        StartAdvertisingResultListener startAdvertisingResultListener = null;
        if (listenerBinder != null) {
          IInterface localInterface =
              listenerBinder.queryLocalInterface(
                  "com.google.android.gms.nearby.internal.connection.IStartAdvertisingResultListener");
          startAdvertisingResultListener =
              localInterface instanceof StartAdvertisingResultListener
                  ? (StartAdvertisingResultListener) localInterface
                  : new StartAdvertisingResultListenerProxy(
                      listenerBinder,
                      "com.google.android.gms.nearby.internal.connection.IStartAdvertisingResultListener");
        }
        AdvertisingCallback advertisingCallback = null;
        if (binder2 != null) {
          IInterface localInterface =
              binder2.queryLocalInterface(
                  "com.google.android.gms.nearby.internal.connection.IAdvertisingCallback");
          advertisingCallback =
              localInterface instanceof AdvertisingCallback
                  ? (AdvertisingCallback) localInterface
                  : new AdvertisingCallback(
                      binder2,
                      "com.google.android.gms.nearby.internal.connection.IAdvertisingCallback");
        }
        if (lifecycleBinder != null) {
          IInterface localInterface =
              lifecycleBinder.queryLocalInterface(
                  "com.google.android.gms.nearby.internal.connection.IConnectionLifecycleListener");
          lifecycleListener =
              localInterface instanceof ConnectionLifecycleListener
                  ? (ConnectionLifecycleListener) localInterface
                  : new ConnectionLifecycleListenerProxy(lifecycleBinder);
        }
        StartAdvertisingRequest startAdvertisingRequest = new StartAdvertisingRequest();
        startAdvertisingRequest.resultListener = startAdvertisingResultListener;
        startAdvertisingRequest.callback = advertisingCallback;
        startAdvertisingRequest.name = endpointName;
        startAdvertisingRequest.serviceId = serviceId;
        startAdvertisingRequest.durationMillis = durationMillis;
        startAdvertisingRequest.options = advertisingOptions;
        startAdvertisingRequest.lifecycleListener = lifecycleListener;
        startAdvertisingRequest.endpointInfo = endpointInfo;
        return startAdvertisingRequest;
      case 23:
        end = SafeParcelReader.validateObjectHeader(parcel);
        DiscoveryListener discoveryListener = null;
        long discoveryDuration = 0;
        listenerBinder = null;
        binder2 = null;
        String discoveryServiceId = null;
        DiscoveryOptions discoveryOptions = null;
        IBinder discoveryListenerBinder = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              listenerBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0002':
              binder2 = SafeParcelReader.readIBinder(parcel, header);
              break;
            case '\u0003':
              discoveryServiceId = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0004':
              discoveryDuration = SafeParcelReader.readLong(parcel, header);
              break;
            case '\u0005':
              discoveryOptions =
                  (DiscoveryOptions)
                      SafeParcelReader.createParcelable(parcel, header, DiscoveryOptions.CREATOR);
              break;
            case '\u0006':
              discoveryListenerBinder = SafeParcelReader.readIBinder(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        ResultListener discoveryResultListener = null;
        if (listenerBinder != null) {
          IInterface localInterface =
              listenerBinder.queryLocalInterface(
                  "com.google.android.gms.nearby.internal.connection.IResultListener");
          discoveryResultListener =
              localInterface instanceof ResultListener
                  ? (ResultListener) localInterface
                  : new ResultListenerProxy(listenerBinder);
        }
        DiscoveryCallback discoveryCallback = null;
        if (binder2 != null) {
          IInterface localInterface =
              binder2.queryLocalInterface(
                  "com.google.android.gms.nearby.internal.connection.IDiscoveryCallback");
          discoveryCallback =
              localInterface instanceof DiscoveryCallback
                  ? (DiscoveryCallback) localInterface
                  : new DiscoveryCallback(
                      binder2,
                      "com.google.android.gms.nearby.internal.connection.IDiscoveryCallback");
        }
        if (discoveryListenerBinder != null) {
          IInterface localInterface =
              discoveryListenerBinder.queryLocalInterface(
                  "com.google.android.gms.nearby.internal.connection.IDiscoveryListener");
          discoveryListener =
              localInterface instanceof DiscoveryListener
                  ? (DiscoveryListener) localInterface
                  : new DiscoveryListenerProxy(
                      discoveryListenerBinder,
                      "com.google.android.gms.nearby.internal.connection.IDiscoveryListener");
        }
        StartDiscoveryRequest startDiscoveryRequest = new StartDiscoveryRequest();
        startDiscoveryRequest.resultListener = discoveryResultListener;
        startDiscoveryRequest.callback = discoveryCallback;
        startDiscoveryRequest.serviceId = discoveryServiceId;
        startDiscoveryRequest.durationMillis = discoveryDuration;
        startDiscoveryRequest.options = discoveryOptions;
        startDiscoveryRequest.listener = discoveryListener;
        return startDiscoveryRequest;
      case 24:
        end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          SafeParcelReader.skipUnknownField(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StopAdvertisingRequest();
      case 25:
        end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          SafeParcelReader.skipUnknownField(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StopDiscoveryRequest();
      case 26:
        end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          SafeParcelReader.skipUnknownField(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StopAllEndpointsRequest();
      case 27:
        end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelUuid parcelUuid = null;
        ParcelUuid parcelUuid2 = null;
        ParcelUuid parcelUuid3 = null;
        byte[] companyIdentifier = null;
        byte[] companyIdentifierMask = null;
        appState = 0;
        opId = 0;
        byte[] manufacturerData = null;
        byte[] serviceDataMask = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0005':
              parcelUuid3 =
                  (ParcelUuid)
                      SafeParcelReader.createParcelable(parcel, header, ParcelUuid.CREATOR);
              break;
            case '\u0006':
              parcelUuid = (ParcelUuid) SafeParcelReader.createParcelable(parcel, header, ParcelUuid.CREATOR);
              break;
            case '\u0004':
              parcelUuid2 = (ParcelUuid) SafeParcelReader.createParcelable(parcel, header, ParcelUuid.CREATOR);
              break;
            case '\u0007':
              manufacturerData = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\b':
              companyIdentifier = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\t':
              opId = SafeParcelReader.readInt(parcel, header);
              break;
            case '\n':
              companyIdentifierMask = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u000b':
              serviceDataMask = SafeParcelReader.createByteArray(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UuidFilter(
            appState,
            parcelUuid2,
            parcelUuid3,
            parcelUuid,
            manufacturerData,
            companyIdentifier,
            opId,
            companyIdentifierMask,
            serviceDataMask);
      case 28:
        end = SafeParcelReader.validateObjectHeader(parcel);
        name = null;
        String serviceId2 = null;
        appState = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0003':
              serviceId2 = SafeParcelReader.createString(parcel, header);
              break;
            case '\u0006':
              name = SafeParcelReader.createString(parcel, header);
              break;
            case '\u03e8':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NameRequest(appState, serviceId2, name);
      default:
        end = SafeParcelReader.validateObjectHeader(parcel);
        appState = 0;
        int os = 0;
        byte[] bytes1 = null;
        boolean bool = false;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              os = SafeParcelReader.readInt(parcel, header);
              break;
            case '\u0002':
              bytes1 = SafeParcelReader.createByteArray(parcel, header);
              break;
            case '\u0003':
              bool = SafeParcelReader.readBoolean(parcel, header);
              break;
            case '\u03e8':
              appState = SafeParcelReader.readInt(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new DefaultParcel(appState, os, bool, bytes1);
    }
  }

  private static byte[] readLengthPrefixed(DataInputStream in) throws IOException {
    int length = in.readInt();
    if (length < 0) {
      throw new IOException("Invalid length " + length);
    }
    byte[] buffer = new byte[8192];
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
    int remaining = length;
    while (remaining > 0) {
      int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
      if (n < 0) {
        throw new EOFException("Expected " + remaining + " more bytes");
      }
      out.write(buffer, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  @Override
  public final Object[] newArray(int size) {
    switch (type) {
      case 0:
        return new BooleanResult[size];
      case 1:
        return new BooleanStatusResult[size];
      case 2:
        return new ConnectionRequest[size];
      case 3:
        return new LongResult[size];
      case 4:
        return new EmptyResult[size];
      case 5:
        return new NamedValue[size];
      case 6:
        return new SizedPayload[size];
      case 7:
        return new EndpointInfo[size];
      case 8:
        return new BytesPayloadInfo[size];
      case 9:
        return new NamedRequest[size];
      case 10:
        return new ServiceRequest[size];
      case 11:
        return new DeviceInfo[size];
      case 12:
        return new StringRequest[size];
      case 13:
        return new EndpointEvent[size];
      case 14:
        return new PayloadEvent[size];
      case 15:
        return new StringWrapper[size];
      case 16:
        return new IntWrapper[size];
      case 17:
        return new ParcelableBytes[size];
      case 18:
        return new PayloadTransfer[size];
      case 19:
        return new ConnectionLifecycleRequest[size];
      case 20:
        return new EndpointSelection[size];
      case 21:
        return new EndpointInfoRequest[size];
      case 22:
        return new StartAdvertisingRequest[size];
      case 23:
        return new StartDiscoveryRequest[size];
      case 24:
        return new StopAdvertisingRequest[size];
      case 25:
        return new StopDiscoveryRequest[size];
      case 26:
        return new StopAllEndpointsRequest[size];
      case 27:
        return new UuidFilter[size];
      case 28:
        return new NameRequest[size];
      default:
        return new DefaultParcel[size];
    }
  }
}
