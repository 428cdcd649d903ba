/*
 * Requests a local-only Wi-Fi hotspot for a DiscoveryCoordinator and lists the device's usable
 * IPv4 addresses. startHotspot goes ahead only while this task is still the coordinator's current
 * one. It then checks permission and hands a HotspotCallback to WifiManager on the coordinator's
 * handler. Every path that will get no hotspot callback counts closeLatch down itself, and
 * failures reach the caller as PERMISSION or UNAVAILABLE.
 */
package app.discovery;

import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodChannel;

import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class LocalHotspotTask extends HotspotTaskBase {
  public WifiManager.LocalOnlyHotspotReservation reservation;
  /**
   * True once startHotspot has passed the current-task check; release uses it to decide whether it
   * must count closeLatch down itself.
   */
  public boolean started;

  public LocalHotspotTask(DiscoveryCoordinator manager, String name, MethodChannel.Result result) {
    super(manager, name, result);
  }

  @Override public final void release() {
    // Without a started hotspot no callback will free closeLatch, so release does it here; an
    // extra countDown on a latch already at zero does nothing.
    if (!started) {
      closeLatch.countDown();
    }
    if (reservation != null) {
      reservation.close();
    }
    reservation = null;
  }

  /**
   * Returns the text forms of IPv4 addresses on interfaces that are up, keeping only those
   * DeviceCapabilities.parseAddress accepts; errors from interface enumeration are rethrown
   * unchanged without being declared.
   */
  public static Set getLocalIpv4Addresses() {
    try {
      List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      List active = new ArrayList<>();
      for (Object value : interfaces) {
        NetworkInterface networkInterface = (NetworkInterface) value;
        if (networkInterface.isUp()) {
          active.add(value);
        }
      }
      List addresses = new ArrayList<>();
      for (Object value : active) {
        NetworkInterface networkInterface = (NetworkInterface) value;
        List interfaceAddresses = Collections.list(networkInterface.getInetAddresses());
        CollectionsKt.addAll(addresses, interfaceAddresses);
      }
      List result = new ArrayList<>();
      for (Object value : addresses) {
        if (value instanceof Inet4Address) result.add(value);
      }
      List addressesWithValue = new ArrayList<>();
      for (Object value : result) {
        String host = ((Inet4Address) value).getHostAddress();
        if (host != null) addressesWithValue.add(host);
      }
      List usable = new ArrayList<>();
      for (Object value : addressesWithValue) {
        if (DeviceCapabilities.parseAddress((String) value) != null) usable.add(value);
      }
      return CollectionsKt.toSet(usable);
    } catch (Throwable error) {
      throw sneakyThrow(error);
    }
  }

  public static void startHotspot(LocalHotspotTask self, Set initialAddresses) {
    if (!self.manager.isCurrent(self)) {
      self.closeLatch.countDown();
      return;
    }
    self.started = true;
    try {
      final String localNetworkPermission = Build.VERSION.SDK_INT >= 33
          ? "android.permission.NEARBY_WIFI_DEVICES"
          : "android.permission.ACCESS_FINE_LOCATION";
      // Any nonzero result from ContextCompat.checkSelfPermission counts as not granted and is
      // reported as PERMISSION by the catch below.
      if (ContextCompat.checkSelfPermission(self.manager.context, localNetworkPermission) != 0) throw new SecurityException();
      self.manager.wifiManager.startLocalOnlyHotspot(new HotspotCallback(self, initialAddresses), self.manager.handler);
    } catch (final SecurityException error) {
      self.closeLatch.countDown();
      self.sendError("PERMISSION");
    } catch (final Exception error) {
      self.closeLatch.countDown();
      self.sendError("UNAVAILABLE");
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
    throw (T) error;
  }
}
