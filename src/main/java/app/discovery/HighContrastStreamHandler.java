/*
 * Flutter event-channel handler that streams the high_text_contrast_enabled secure setting.
 * onListen replaces any earlier observer with a new HighContrastObserver on the main looper and
 * registers it for that setting's URI. It then sends the current value once so the listener starts
 * with a known state. onCancel unregisters, so at most one observer is registered at a time.
 */
package app.discovery;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import io.flutter.plugin.common.EventChannel;

public final class HighContrastStreamHandler implements EventChannel.StreamHandler {
   public final Context context;
   public HighContrastObserver observer;

   public HighContrastStreamHandler(Context context) {
      this.context = context;
   }

   @Override
   public void onListen(Object arguments, EventChannel.EventSink events) {
      // Unregistering first stops a repeated onListen from leaving an older observer sending to a
      // stale sink.
      this.unregister();
      Handler handler = new Handler(Looper.getMainLooper());
      HighContrastObserver newObserver = new HighContrastObserver(events, this, handler);

      try {
         ContentResolver resolver = this.context.getContentResolver();
         Uri uri = Settings.Secure.getUriFor("high_text_contrast_enabled");
         resolver.registerContentObserver(uri, false, newObserver);
         // Stored only after registration succeeds, so unregister never targets an observer that
         // was not registered.
         this.observer = newObserver;
         Boolean enabled = null;
         try {
            enabled = Settings.Secure.getInt(this.context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
         } catch (Exception e) {
            // An unreadable setting is reported as null.
         }
         events.success(enabled);
      } catch (Exception e) {
         // If registration fails, the listener gets a single null event and no observer is kept.
         events.success(null);
         return;
      }

   }

   @Override
   public void onCancel(Object arguments) {
      this.unregister();
   }

   public final void unregister() {
      HighContrastObserver current = this.observer;
      if (current != null) {
         try {
            this.context.getContentResolver().unregisterContentObserver(current);
         } catch (Exception e) {
         }
      }

      // Cleared even when unregistering throws, so the next onListen starts fresh.
      this.observer = null;
   }
}
