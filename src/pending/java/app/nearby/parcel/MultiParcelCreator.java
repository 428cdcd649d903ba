package app.nearby.parcel;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import android.support.v4.media.session.b_2;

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
                int endPosition = b_2.c0(in);
                HandshakeResult handshakeResult = null;
                IBinder iBinder2 = null;
                while (in.dataPosition() < endPosition) {
                    int header = in.readInt();
                    if (((char) header) != '\u0001') {
                        b_2.X(header, in);
                    } else {
                        iBinder2 = b_2.P(header, in);
                    }
                }
                b_2.s(endPosition, in);
                if (iBinder2 != null) {
                    IInterface queryLocalInterface = iBinder2.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IUwbAvailabilityObserver");
                    handshakeResult = queryLocalInterface instanceof HandshakeResult ? (HandshakeResult) queryLocalInterface : new ChannelHolder(iBinder2, "com.google.android.gms.nearby.uwb.internal.IUwbAvailabilityObserver");
                }
                UwbAvailabilityParcel availabilityParcel = new UwbAvailabilityParcel();
                availabilityParcel.observer = handshakeResult;
                return availabilityParcel;

            case 1:
                int settingsEnd = b_2.c0(in);
                int channel = 0;
                int mode = 0;
                int interval = 0;
                while (in.dataPosition() < settingsEnd) {
                    int settingsHeader = in.readInt();
                    char c = (char) settingsHeader;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                b_2.X(settingsHeader, in);
                            } else {
                                channel = b_2.Q(settingsHeader, in);
                            }
                        } else {
                            interval = b_2.Q(settingsHeader, in);
                        }
                    } else {
                        mode = b_2.Q(settingsHeader, in);
                    }
                }
                b_2.s(settingsEnd, in);
                UwbSettingsParcel uwbSettingsParcel = new UwbSettingsParcel();
                uwbSettingsParcel.mode = mode;
                uwbSettingsParcel.interval = interval;
                uwbSettingsParcel.channel = channel;
                return uwbSettingsParcel;

            default:
                BytesParam bytesParam = null;
                int addressEnd = b_2.c0(in);

                while (in.dataPosition() < addressEnd) {
                    int addressHeader = in.readInt();
                    if (((char) addressHeader) != '\u0001') {
                        b_2.X(addressHeader, in);
                    } else {
                        bytesParam = (BytesParam) b_2.l(in, addressHeader, BytesParam.CREATOR);
                    }
                }
                b_2.s(addressEnd, in);
                AppPackageReader appPackageReader = new AppPackageReader();
                appPackageReader.address = bytesParam;
                return appPackageReader;
        }
    }
}
