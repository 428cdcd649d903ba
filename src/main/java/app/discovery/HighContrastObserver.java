/*
 * Forwards changes of the secure setting high_text_contrast_enabled to a Flutter event sink, after
 * HighContrastStreamHandler registers it. Each onChange rereads the setting through the owner's
 * context. It sends true when the value is 1 and false otherwise, and a missing setting counts as
 * 0.
 */
package app.discovery;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import io.flutter.plugin.common.EventChannel;

public final class HighContrastObserver extends ContentObserver {
   public final EventChannel.EventSink sink;
   public final HighContrastStreamHandler owner;

   public HighContrastObserver(EventChannel.EventSink sink, HighContrastStreamHandler owner, Handler handler) {
      super(handler);
      this.sink = sink;
      this.owner = owner;
   }

   @Override
   public void onChange(boolean selfChange) {
      Context context = this.owner.context;
      Boolean enabled = null;
      try {
         enabled = Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
      } catch (Exception e) {
         // An unreadable setting is reported as null.
      }
      this.sink.success(enabled);
   }
}
