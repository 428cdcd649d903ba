// Stands in for play-services-nearby (not served): hears of changes to the app's Nearby Messages permission.
package com.google.android.gms.nearby.messages;

public abstract class StatusCallback {
    public abstract void onPermissionChanged(boolean permissionGranted);
}
