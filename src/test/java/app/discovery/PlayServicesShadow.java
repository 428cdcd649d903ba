/*
 * Test setup, not a test: Play services on the device. Robolectric's package manager holds no Play services package,
 * so GoogleApiAvailabilityLight never answers SUCCESS; this shadow answers as a device does: SUCCESS once the runner's
 * "uwb on" (present) has put Play services on a device with a UWB radio, SERVICE_MISSING before. It needs the test's
 * instrumentedPackages to hold "com.google.android.gms.common".
 */
package app.discovery;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleApiAvailabilityLight.class)
public class PlayServicesShadow {
    public static boolean present;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
        return present ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    @Resetter
    public static void reset() {
        present = false;
    }
}
