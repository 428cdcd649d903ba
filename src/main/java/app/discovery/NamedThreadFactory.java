/*
 * Creates threads for the discovery code's executors and gives each a fixed name chosen by the
 * kind passed at construction. Kinds 0 through 6 give daemon threads, so those threads never keep
 * the process alive at exit. Any other kind gives a thread with a different name and no daemon
 * setting. SocketRelay uses kind 5 for its pool.
 */
package app.discovery;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
   public final int kind;

   public NamedThreadFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public final Thread newThread(Runnable task) {
      switch (this.kind) {
         case 0: {
            Thread thread = new Thread(task, "nonet-arrival-alarms");
            thread.setDaemon(true);
            return thread;
         }
         case 1: {
            Thread thread = new Thread(task, "nonet-aware-connect");
            thread.setDaemon(true);
            return thread;
         }
         case 2: {
            Thread thread = new Thread(task, "nonet-aware-read");
            thread.setDaemon(true);
            return thread;
         }
         case 3: {
            Thread thread = new Thread(task, "nonet-aware-write");
            thread.setDaemon(true);
            return thread;
         }
         case 4: {
            Thread thread = new Thread(task, "nonet-hotspot-work");
            thread.setDaemon(true);
            return thread;
         }
         case 5: {
            Thread thread = new Thread(task, "nonet-hotspot-socket");
            thread.setDaemon(true);
            return thread;
         }
         case 6: {
            Thread thread = new Thread(task, "nonet-notification-actions");
            thread.setDaemon(true);
            return thread;
         }
         // Unlike the cases above, this thread keeps the daemon status it inherits from the
         // creating thread.
         default:
            return new Thread(task, "ExoPlayer:AudioTrackReleaseThread");
      }
   }
}
