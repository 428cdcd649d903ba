// Stands in for play-services-nearby (not served): the Messages permission callback (its zz* names are the real ones).
package com.google.android.gms.nearby.messages.internal;

public abstract class zzx {
    /** Receives whether the app holds the Messages permission. */
    public abstract void zzd(boolean hasPermission);
}
