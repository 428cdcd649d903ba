/*
 * Holds a non-null token string and a mutable AdvertiserState reference that the constructor
 * leaves null.
 */
package app.ble.channel;

import app.advertising.AdvertiserState;
import kotlin.jvm.internal.Intrinsics;

public final class SessionToken {
    public final String token;
    public AdvertiserState advertiserState;

    public SessionToken(String token, CallbackDispatcher dispatcher) {
        Intrinsics.checkNotNullParameter(token, "token");
        this.token = token;
    }
}
