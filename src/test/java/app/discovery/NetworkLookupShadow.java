/*
 * Test setup, not a test: Robolectric's Network (ShadowNetwork) leaves getAllByName to the framework, which calls
 * libcore's InetAddress.getAllByNameOnNet; the JVM lacks it, so Network.openConnection's lookup throws
 * NoSuchMethodError and no connection ever opens. This shadow keeps ShadowNetwork and answers the lookup with the
 * host's resolver, as the device's does for the network; the platform's own HTTP stack (openConnection) is unchanged.
 */
package app.discovery;

import android.net.Network;
import java.net.InetAddress;
import java.net.UnknownHostException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class NetworkLookupShadow extends ShadowNetwork {
    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
