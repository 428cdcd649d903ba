/*
 * Checked IOException that carries only a message string.
 */
package app.nearby.parcel;

import java.io.IOException;

public final class NearbyParcelException extends IOException {
    public NearbyParcelException(String str) {
        super(str);
    }
}
