/*
 * Writes timestamped messages to the Android log under the UniversalBle tag, filtered by one
 * static level that starts at NONE, so nothing is logged until level is changed.
 */
package app.ble.channel;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class UniversalBleLogger {
   public static LogSink level;
   public static final SimpleDateFormat timeFormat;

   static {
      level = LogSink.NONE;
      timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
   }

   public static boolean isLoggable(LogSink sink) {
      // NONE blocks everything; otherwise a message passes when its sink's ordinal is not above
      // the level's ordinal.
      return level != LogSink.NONE && sink.ordinal() <= level.ordinal();
   }

   public static void debug(String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      if (isLoggable(LogSink.DEBUG)) {
         Log.d("UniversalBle", timestamp(message));
      }
   }

   public static void error(String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      if (isLoggable(LogSink.ERROR)) {
         Log.e("UniversalBle", timestamp(message));
      }
   }

   public static String timestamp(String message) {
      Date now = new Date();
      String time;
      // SimpleDateFormat is not thread-safe, so the shared instance is used only under its own
      // lock.
      synchronized (timeFormat) {
         time = timeFormat.format(now);
      }
      return "[" + time + "] " + message;
   }
}
