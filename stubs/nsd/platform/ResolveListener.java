// Stands in for the resolve listener type of a Flutter NSD (network service discovery) plugin, not
// in this repository: the listener handed to NsdManager.resolveService for one queued service.
package nsd.platform;

import android.net.nsd.NsdManager;

public abstract class ResolveListener implements NsdManager.ResolveListener {
}
