/*
 * Runs a two-argument callback whose work is chosen by kind, with owner and payload holding what
 * it was built with. Kinds 0 and 1 answer a Flutter method result from a value-or-error pair,
 * sending a manifest map or raw bytes, or UNAVAILABLE when the second argument is an error. Any
 * other kind handles a failed NSD resolve. It reports the error code for the service, then hands
 * the next queued service to NsdManager or marks resolving idle.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import nsd.ServiceDescriptor;
import nsd.ServiceHandler;
import nsdplugin.ChannelState;
import nsdplugin.ResolveListener;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class PackageInfoCallback implements Function2 {
   public final int kind;
   public final Object owner;
   public final Object payload;

   public PackageInfoCallback(int kind, Object owner, Object payload) {
      this.kind = kind;
      this.owner = owner;
      this.payload = payload;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      switch(this.kind) {
      case 0: {
         Mp4Box plugin = (Mp4Box)this.owner;
         MethodChannel.Result result = (MethodChannel.Result)this.payload;
         InstalledPackageManifest manifest = (InstalledPackageManifest)first;
         Throwable error = (Throwable)second;
         Map map = null;
         // The error wins; with no error and no manifest the reply is success with null.
         if (error != null) {
            plugin.getClass();
            result.error("UNAVAILABLE", "Installed application unavailable", (Object)null);
         } else {
            if (manifest != null) {
               // A manifest becomes a map of its version name and code, length and the two SHA-256
               // values.
               map = MapsKt.mapOf(new Pair[]{new Pair("versionName", manifest.versionName), new Pair("versionCode", manifest.versionCode), new Pair("length", manifest.length), new Pair("sha256", manifest.sha256), new Pair("certificateSha256", manifest.certificateSha256)});
            }

            result.success(map);
         }
         return Unit.INSTANCE;
      }
      case 1: {
         Mp4Box plugin = (Mp4Box)this.owner;
         MethodChannel.Result result = (MethodChannel.Result)this.payload;
         byte[] bytes = (byte[])first;
         // Null bytes with no error reply success with null.
         if ((Throwable)second != null) {
            plugin.getClass();
            result.error("UNAVAILABLE", "Installed application unavailable", (Object)null);
         } else {
            result.success(bytes);
         }
         return Unit.INSTANCE;
      }
      default: {
         ServiceHandler handler = (ChannelState)this.owner;
         ServiceDescriptor service = (ServiceDescriptor)this.payload;
         NsdServiceInfo info = (NsdServiceInfo)first;
         Integer errorCode = (Integer)second;
         // getClass() only rejects a null error code, and info must be non-null although it is not
         // read.
         errorCode.getClass();
         Intrinsics.checkNotNullParameter(info, "<unused var>");
         ServiceHandler.sendEvent(handler, "discoveryServiceResolveFailed", service, kotlin.collections.CollectionsKt.listOf(errorCode), 4);
         // resolve the next queued service, or mark resolving as idle
         Pair next = (Pair)ChannelState.pendingResolves.poll();
         // pendingResolves and resolving are static on ChannelState, so the queue is shared;
         // resolving stays true while a queued request is handed on and is cleared only when the
         // queue is empty.
         if (next == null) {
            ChannelState.resolving.set(false);
         } else {
            ServiceDescriptor queued = (ServiceDescriptor)next.getFirst();
            ResolveListener listener = (ResolveListener)next.getSecond();
            NsdManager manager = handler.nsdManager;
            // A fresh request carries only the queued name and type and is resolved with the
            // listener queued alongside it.
            NsdServiceInfo request = new NsdServiceInfo();
            request.setServiceName(queued.name);
            request.setServiceType(queued.type);
            manager.resolveService(request, listener);
         }
         return Unit.INSTANCE;
      }
      }
   }
}
