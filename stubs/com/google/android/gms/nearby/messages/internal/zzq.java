// Stands in for play-services-nearby (not served): the Messages status callback (its zz* names are the real ones).
package com.google.android.gms.nearby.messages.internal;

import com.google.android.gms.common.api.Status;

public abstract class zzq {
    /** Receives a status from the Messages service. */
    public abstract void zzd(Status status);
}
