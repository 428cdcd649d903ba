package app.nearby.parcel;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MultiParcelCreator implements Parcelable.Creator {
    public final int kind;

    public MultiParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new UwbAvailabilityParcel[size];
            case 1:
                return new UwbSettingsParcel[size];
            default:
                return new AppPackageReader[size];
        }
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (this.kind) {
            case 0:
                int endPosition = SafeParcelReader.validateObjectHeader(in);
                HandshakeResult handshakeResult = null;
                IBinder iBinder2 = null;
                while (in.dataPosition() < endPosition) {
                    int header = in.readInt();
                    if (((char) header) != '\u0001') {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        iBinder2 = SafeParcelReader.readIBinder(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, endPosition);
                if (iBinder2 != null) {
                    IInterface queryLocalInterface = iBinder2.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IUwbAvailabilityObserver");
                    handshakeResult = queryLocalInterface instanceof HandshakeResult ? (HandshakeResult) queryLocalInterface : new ChannelHolder(iBinder2, "com.google.android.gms.nearby.uwb.internal.IUwbAvailabilityObserver");
                }
                UwbAvailabilityParcel availabilityParcel = new UwbAvailabilityParcel();
                availabilityParcel.observer = handshakeResult;
                return availabilityParcel;

            case 1:
                int settingsEnd = SafeParcelReader.validateObjectHeader(in);
                int channel = 0;
                int mode = 0;
                int interval = 0;
                while (in.dataPosition() < settingsEnd) {
                    int settingsHeader = in.readInt();
                    char c = (char) settingsHeader;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                SafeParcelReader.skipUnknownField(in, settingsHeader);
                            } else {
                                channel = SafeParcelReader.readInt(in, settingsHeader);
                            }
                        } else {
                            interval = SafeParcelReader.readInt(in, settingsHeader);
                        }
                    } else {
                        mode = SafeParcelReader.readInt(in, settingsHeader);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, settingsEnd);
                UwbSettingsParcel uwbSettingsParcel = new UwbSettingsParcel();
                uwbSettingsParcel.mode = mode;
                uwbSettingsParcel.interval = interval;
                uwbSettingsParcel.channel = channel;
                return uwbSettingsParcel;

            default:
                BytesParam bytesParam = null;
                int addressEnd = SafeParcelReader.validateObjectHeader(in);

                while (in.dataPosition() < addressEnd) {
                    int addressHeader = in.readInt();
                    if (((char) addressHeader) != '\u0001') {
                        SafeParcelReader.skipUnknownField(in, addressHeader);
                    } else {
                        bytesParam = (BytesParam) SafeParcelReader.createParcelable(in, addressHeader, BytesParam.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, addressEnd);
                AppPackageReader appPackageReader = new AppPackageReader();
                appPackageReader.address = bytesParam;
                return appPackageReader;
        }
    }
}
