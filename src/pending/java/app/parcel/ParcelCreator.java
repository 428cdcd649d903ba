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

import safeparcel.ParcelReader;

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
        int end = ParcelReader.beginObject(parcel);
        int statusCode = 0;
        IBinder callbackBinder = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              statusCode = ParcelReader.readInt(header, parcel);
              break;
            case '\u0002':
              callbackBinder = ParcelReader.readBinder(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
        statusCode = 0;
        callbackBinder = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              statusCode = ParcelReader.readInt(header, parcel);
              break;
            case '\u0002':
              callbackBinder = ParcelReader.readBinder(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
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
              binder1 = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0002':
              binder2 = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0003':
              remoteEndpointId = ParcelReader.readString(header, parcel);
              break;
            case '\u0004':
              authenticationToken = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u0005':
              lifecycleBinder = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0006':
              connectionType = ParcelReader.readInt(header, parcel);
              break;
            case '\u0007':
              metadata =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\b':
              optionsParcel =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
        long longValue = 0;
        ResultListener callback2 = null;
        binder1 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              binder1 = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0002':
              longValue = ParcelReader.readLong(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          ParcelReader.skipField(header, parcel);
        }
        ParcelReader.finishObject(end, parcel);
        return new EmptyResult();
      case 5:
        end = ParcelReader.beginObject(parcel);
        String name = null;
        int appState = 0;
        ConnectionMetadata metadata1 = null;
        zzo optionsParcel1 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              name = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0003':
              metadata1 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0004':
              optionsParcel1 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new NamedValue(name, appState, metadata1, optionsParcel1);
      case 6:
        end = ParcelReader.beginObject(parcel);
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
              senderId = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              payloadId = ParcelReader.readInt(header, parcel);
              break;
            case '\u0003':
              payloadType = ParcelReader.readInt(header, parcel);
              break;
            case '\u0004':
              payloadSize = ParcelReader.readInt(header, parcel);
              break;
            case '\u0005':
              metadata2 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0006':
              optionsParcel2 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new SizedPayload(
            senderId, payloadId, payloadType, payloadSize, metadata2, optionsParcel2);
      case 7:
        end = ParcelReader.beginObject(parcel);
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
              name1 = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              ip = ParcelReader.readString(header, parcel);
              break;
            case '\u0003':
              url = ParcelReader.readString(header, parcel);
              break;
            case '\u0004':
              urlsSane = ParcelReader.readBoolean(header, parcel);
              break;
            case '\u0005':
              payloadData = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u0006':
              signature = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u0007':
              response = ParcelReader.readByteArray(header, parcel);
              break;
            case '\b':
              isActive = ParcelReader.readBoolean(header, parcel);
              break;
            case '\t':
              connectionType1 = ParcelReader.readInt(header, parcel);
              break;
            case '\n':
              metadata3 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u000b':
              optionsParcel3 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            case '\f':
              extra = ParcelReader.readInt(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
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
              senderId = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              payloadId = ParcelReader.readInt(header, parcel);
              break;
            case '\u0003':
              payloadData1 = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u0004':
              payloadSize1 = ParcelReader.readInt(header, parcel);
              break;
            case '\u0005':
              metadata4 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0006':
              optionsParcel4 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new BytesPayloadInfo(
            senderId,
            payloadId,
            payloadData1,
            payloadSize1,
            metadata4,
            optionsParcel4);
      case 9:
        end = ParcelReader.beginObject(parcel);
        name = null;
        appState = 0;
        ConnectionMetadata metadata5 = null;
        zzo optionsParcel5 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              name = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0003':
              metadata5 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0004':
              optionsParcel5 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new NamedRequest(name, appState, metadata5, optionsParcel5);
      case 10:
        end = ParcelReader.beginObject(parcel);
        String packageName = null;
        zzaa deviceParcel = null;
        appState = 0;
        int opId = 0;
        zzo optionsParcel6 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              packageName = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0003':
              deviceParcel = (zzaa) ParcelReader.readParcelable(parcel, header, zzaa.CREATOR);
              break;
            case '\u0004':
              opId = ParcelReader.readInt(header, parcel);
              break;
            case '\u0005':
              optionsParcel6 = (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new ServiceRequest(packageName, appState, deviceParcel, opId, optionsParcel6);
      case 11:
        end = ParcelReader.beginObject(parcel);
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
              senderName = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              senderId = ParcelReader.readString(header, parcel);
              break;
            case '\u0003':
              version = ParcelReader.readString(header, parcel);
              break;
            case '\u0004':
              device =
                  (BluetoothDevice)
                      ParcelReader.readParcelable(parcel, header, BluetoothDevice.CREATOR);
              break;
            case '\u0005':
              blob = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u0006':
              batteryLevel = ParcelReader.readInt(header, parcel);
              break;
            case '\u0007':
              optionsParcel7 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new DeviceInfo(
            senderName, senderId, version, device, blob, batteryLevel, optionsParcel7);
      case 12:
        end = ParcelReader.beginObject(parcel);
        name = null;
        appState = 0;
        zzo optionsParcel8 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              name = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0003':
              optionsParcel8 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new StringRequest(name, appState, optionsParcel8);
      case 13:
        end = ParcelReader.beginObject(parcel);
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
              endpointId1 = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              transfer =
                  (PayloadTransfer)
                      ParcelReader.readParcelable(parcel, header, PayloadTransfer.CREATOR);
              break;
            case '\u0003':
              present = ParcelReader.readBoolean(header, parcel);
              break;
            case '\u0004':
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0005':
              metadata6 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0006':
              optionsParcel9 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new EndpointEvent(endpointId1, transfer, present, appState, metadata6, optionsParcel9);
      case 14:
        end = ParcelReader.beginObject(parcel);
        endpointId1 = null;
        PayloadTransferUpdate update = null;
        ConnectionMetadata updateMetadata = null;
        zzo updateOptions = null;
        int localId = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              endpointId1 = ParcelReader.readString(header, parcel);
              break;
            case '\u0002':
              update =
                  (PayloadTransferUpdate)
                      ParcelReader.readParcelable(
                          parcel, header, PayloadTransferUpdate.CREATOR);
              break;
            case '\u0003':
              localId = ParcelReader.readInt(header, parcel);
              break;
            case '\u0004':
              updateMetadata =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0005':
              updateOptions =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new PayloadEvent(
            endpointId1, update, localId, updateMetadata, updateOptions);
      case 15:
        end = ParcelReader.beginObject(parcel);
        appState = 0;
        name = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0002':
              name = ParcelReader.readString(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        StringWrapper stringWrapper = new StringWrapper();
        stringWrapper.code = appState;
        stringWrapper.value = name;
        return stringWrapper;
      case 16:
        end = ParcelReader.beginObject(parcel);
        appState = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              appState = ParcelReader.readInt(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        IntWrapper intWrapper = new IntWrapper();
        intWrapper.value = appState;
        return intWrapper;
      case 17:
        end = ParcelReader.beginObject(parcel);
        ParcelFileDescriptor descriptor = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              descriptor =
                  (ParcelFileDescriptor)
                      ParcelReader.readParcelable(
                          parcel, header, ParcelFileDescriptor.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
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
              id = ParcelReader.readLong(header, parcel);
              break;
            case '\u0002':
              payloadType0 = ParcelReader.readInt(header, parcel);
              break;
            case '\u0003':
              bytes = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u0004':
              parcelFileDescriptor =
                  (ParcelFileDescriptor)
                      ParcelReader.readParcelable(
                          parcel, header, ParcelFileDescriptor.CREATOR);
              break;
            case '\u0005':
              filePath = ParcelReader.readString(header, parcel);
              break;
            case '\u0006':
              offset = ParcelReader.readLong(header, parcel);
              break;
            case '\u0007':
              secondaryfile =
                  (ParcelFileDescriptor)
                      ParcelReader.readParcelable(
                          parcel, header, ParcelFileDescriptor.CREATOR);
              break;
            case '\b':
              uri = (Uri) ParcelReader.readParcelable(parcel, header, Uri.CREATOR);
              break;
            case '\t':
              totalSize = ParcelReader.readLong(header, parcel);
              break;
            case '\n':
              isencrypted = ParcelReader.readBoolean(header, parcel);
              break;
            case '\u000b':
              parcelablebytes =
                  (ParcelableBytes)
                      ParcelReader.readParcelable(parcel, header, ParcelableBytes.CREATOR);
              break;
            case '\f':
              datasize = ParcelReader.readLong(header, parcel);
              break;
            case '\r':
              parentfolder = ParcelReader.readString(header, parcel);
              break;
            case '\u000e':
              filename = ParcelReader.readString(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
        IBinder listenerBinder = null;
        endpointId1 = null;
        appState = 0;
        ConnectionMetadata metadata7 = null;
        zzo optionsParcel10 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              listenerBinder = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0002':
              endpointId1 = ParcelReader.readString(header, parcel);
              break;
            case '\u0003':
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0004':
              metadata7 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0005':
              optionsParcel10 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new ConnectionLifecycleRequest(
            listenerBinder, endpointId1, appState, metadata7, optionsParcel10);
      case 20:
        end = ParcelReader.beginObject(parcel);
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
              binder1 = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0002':
              binder2 = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0003':
              lifecycleBinder = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0004':
              packageName = ParcelReader.readString(header, parcel);
              break;
            case '\u0005':
              packageName1 = ParcelReader.readString(header, parcel);
              break;
            case '\u0006':
              authToken1 = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u0007':
              hostAppInfoBinder = ParcelReader.readBinder(header, parcel);
              break;
            case '\b':
              clientInfo = ParcelReader.readByteArray(header, parcel);
              break;
            case '\t':
              connectionOptions1 =
                  (ConnectionOptions)
                      ParcelReader.readParcelable(parcel, header, ConnectionOptions.CREATOR);
              break;
            case '\n':
              connectionType2 = ParcelReader.readInt(header, parcel);
              break;
            case '\u000b':
              metadata8 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\f':
              simpleEndpointInfo = ParcelReader.readByteArray(header, parcel);
              break;
            case '\r':
              attributionTag = ParcelReader.readString(header, parcel);
              break;
            case '\u000e':
              optionsParcel11 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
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
              binder1 = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0002':
              {
                // A zero-sized field stands for a null array.
                int size = ParcelReader.readSize(header, parcel);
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
                      ParcelReader.readParcelable(parcel, header, PayloadTransfer.CREATOR);
              break;
            case '\u0004':
              longFormEncoding = ParcelReader.readBoolean(header, parcel);
              break;
            case '\u0005':
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0006':
              metadata9 =
                  (ConnectionMetadata)
                      ParcelReader.readParcelable(parcel, header, ConnectionMetadata.CREATOR);
              break;
            case '\u0007':
              optionsParcel12 =
                  (zzo) ParcelReader.readParcelable(parcel, header, zzo.CREATOR);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new EndpointInfoRequest(
            binder1,
            endpointIds,
            payloadTransfer,
            longFormEncoding,
            appState,
            metadata9,
            optionsParcel12);
      case 22:
        end = ParcelReader.beginObject(parcel);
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
              listenerBinder = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0002':
              binder2 = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0003':
              endpointName = ParcelReader.readString(header, parcel);
              break;
            case '\u0004':
              serviceId = ParcelReader.readString(header, parcel);
              break;
            case '\u0005':
              durationMillis = ParcelReader.readLong(header, parcel);
              break;
            case '\u0006':
              advertisingOptions =
                  (AdvertisingOptions)
                      ParcelReader.readParcelable(parcel, header, AdvertisingOptions.CREATOR);
              break;
            case '\u0007':
              lifecycleBinder = ParcelReader.readBinder(header, parcel);
              break;
            case '\b':
              endpointInfo = ParcelReader.readByteArray(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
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
              listenerBinder = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0002':
              binder2 = ParcelReader.readBinder(header, parcel);
              break;
            case '\u0003':
              discoveryServiceId = ParcelReader.readString(header, parcel);
              break;
            case '\u0004':
              discoveryDuration = ParcelReader.readLong(header, parcel);
              break;
            case '\u0005':
              discoveryOptions =
                  (DiscoveryOptions)
                      ParcelReader.readParcelable(parcel, header, DiscoveryOptions.CREATOR);
              break;
            case '\u0006':
              discoveryListenerBinder = ParcelReader.readBinder(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          ParcelReader.skipField(header, parcel);
        }
        ParcelReader.finishObject(end, parcel);
        return new StopAdvertisingRequest();
      case 25:
        end = ParcelReader.beginObject(parcel);
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          ParcelReader.skipField(header, parcel);
        }
        ParcelReader.finishObject(end, parcel);
        return new StopDiscoveryRequest();
      case 26:
        end = ParcelReader.beginObject(parcel);
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          ParcelReader.skipField(header, parcel);
        }
        ParcelReader.finishObject(end, parcel);
        return new StopAllEndpointsRequest();
      case 27:
        end = ParcelReader.beginObject(parcel);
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
              appState = ParcelReader.readInt(header, parcel);
              break;
            case '\u0005':
              parcelUuid3 =
                  (ParcelUuid)
                      ParcelReader.readParcelable(parcel, header, ParcelUuid.CREATOR);
              break;
            case '\u0006':
              parcelUuid = (ParcelUuid) ParcelReader.readParcelable(parcel, header, ParcelUuid.CREATOR);
              break;
            case '\u0004':
              parcelUuid2 = (ParcelUuid) ParcelReader.readParcelable(parcel, header, ParcelUuid.CREATOR);
              break;
            case '\u0007':
              manufacturerData = ParcelReader.readByteArray(header, parcel);
              break;
            case '\b':
              companyIdentifier = ParcelReader.readByteArray(header, parcel);
              break;
            case '\t':
              opId = ParcelReader.readInt(header, parcel);
              break;
            case '\n':
              companyIdentifierMask = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u000b':
              serviceDataMask = ParcelReader.readByteArray(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
        end = ParcelReader.beginObject(parcel);
        name = null;
        String serviceId2 = null;
        appState = 0;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0003':
              serviceId2 = ParcelReader.readString(header, parcel);
              break;
            case '\u0006':
              name = ParcelReader.readString(header, parcel);
              break;
            case '\u03e8':
              appState = ParcelReader.readInt(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
        return new NameRequest(appState, serviceId2, name);
      default:
        end = ParcelReader.beginObject(parcel);
        appState = 0;
        int os = 0;
        byte[] bytes1 = null;
        boolean bool = false;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\u0001':
              os = ParcelReader.readInt(header, parcel);
              break;
            case '\u0002':
              bytes1 = ParcelReader.readByteArray(header, parcel);
              break;
            case '\u0003':
              bool = ParcelReader.readBoolean(header, parcel);
              break;
            case '\u03e8':
              appState = ParcelReader.readInt(header, parcel);
              break;
            default:
              ParcelReader.skipField(header, parcel);
              break;
          }
        }
        ParcelReader.finishObject(end, parcel);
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
