package app.nearby.parcel;

import com.google.android.gms.common.api.Status;

/** Status values of the connection callbacks, from the code the service sent. */
public final class StatusUtil {
    private StatusUtil() {
    }

    public static Status fromCode(int code) {
        return new Status(code);
    }
}
