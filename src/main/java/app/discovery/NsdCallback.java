/*
 * Two-argument callback in which kind selects the job. Kinds 0 and 1 answer a Flutter result for
 * installed-package lookups, and any other kind handles a failed NSD service resolve and starts
 * the next queued one. The second argument is an error for kinds 0 and 1 and an integer code
 * otherwise.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import nsd.DiscoveryChannel;
import nsd.ServiceKey;
import nsd.platform.NsdBrowser;
import nsd.platform.ResolveListener;

public final class NsdCallback implements Function2 {
  public final int kind;
  public final Object owner, result;

  public NsdCallback(int kind, Object owner, Object result) {
    this.kind = kind;
    this.owner = owner;
    this.result = result;
  }

  @Override
  public final Object invoke(Object any, Object any2) {
    switch (kind) {
      case 0:
        MethodChannel.Result pendingResult = (MethodChannel.Result) result;
        InstalledPackageManifest manifest = (InstalledPackageManifest) any;
        // A non-null error always wins; otherwise a null manifest is sent as a null success rather
        // than as an error.
        if (((Throwable) any2) != null) {
          pendingResult.error("UNAVAILABLE", "Installed application unavailable", null);
        } else {
          Map mapF = null;
          if (manifest != null) {
            // The map carries versionName, versionCode, length, sha256 and certificateSha256 from
            // the manifest.
            mapF = MapsKt.mapOf(new Pair[] {
                    new Pair("versionName", manifest.versionName),
                    new Pair("versionCode", manifest.versionCode),
                    new Pair("length", manifest.length),
                    new Pair("sha256", manifest.sha256),
                    new Pair("certificateSha256", manifest.certificateSha256)});
          }
          pendingResult.success(mapF);
        }
        return Unit.INSTANCE;
      case 1:
        MethodChannel.Result pendingResult3 = (MethodChannel.Result) result;
        byte[] sha256 = (byte[]) any;
        Throwable th = (Throwable) any2;
        if (th != null) {
          pendingResult3.error("UNAVAILABLE", "Installed application unavailable", null);
        } else {
          pendingResult3.success(sha256);
        }
        return Unit.INSTANCE;
    default:
    NsdBrowser browser = (NsdBrowser) owner;
    ServiceKey failedKey = (ServiceKey) result;
    NsdServiceInfo info = (NsdServiceInfo) any;
    int i = ((Integer) any2).intValue();
    Intrinsics.checkNotNullParameter(info, "<unused var>");
    DiscoveryChannel.emit(browser, "discoveryServiceResolveFailed", failedKey, CollectionsKt.listOf(Integer.valueOf(i)), 4);
    // Resolves run one at a time: after this failure is reported, the next queued key is resolved
    // with its own listener, and resolving is cleared only when the queue is empty so that a new
    // request can start directly.
    Pair next = (Pair) NsdBrowser.pendingResolves.poll();
    if (next == null) {
      NsdBrowser.resolving.set(false);
      return Unit.INSTANCE;
    }
    ServiceKey nextKey = (ServiceKey) next.getFirst();
    ResolveListener listener = (ResolveListener) next.getSecond();
    NsdManager nsdManager = browser.nsdManager;
    // A fresh NsdServiceInfo holding only the name and type is enough to resolve the queued key.
    NsdServiceInfo nextInfo = new NsdServiceInfo();
    nextInfo.setServiceName(nextKey.name);
    nextInfo.setServiceType(nextKey.type);
    nsdManager.resolveService(nextInfo, listener);
    return Unit.INSTANCE;    }  }}
