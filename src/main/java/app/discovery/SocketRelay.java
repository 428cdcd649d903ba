/*
 * Copies bytes from one socket to another for a relay tied to a Network, a target address and a
 * port. The constructor draws a 32-byte random token and creates a pool of three daemon threads
 * from NamedThreadFactory kind 5. Each relay call copies until the end of the stream, an I/O
 * error, or the shared stopped flag being set. If a copy ends while stopped is still clear, the
 * callback is posted to mainHandler.
 */
package app.discovery;

import android.net.Network;
import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

public final class SocketRelay {
   public final Network network;
   public final Inet4Address target;
   public final int port;
   public final Handler mainHandler;
   public final Function0 callback;
   public final byte[] token;
   public final ExecutorService executor;
   public final AtomicBoolean stopped;
   public volatile ServerSocket serverSocket;
   public volatile Socket inboundSocket;
   public volatile Socket outboundSocket;

   public SocketRelay(Network network, Inet4Address target, int port, Handler mainHandler, Function0 callback) {
      this.network = network;
      this.target = target;
      this.port = port;
      this.mainHandler = mainHandler;
      this.callback = callback;
      this.stopped = new AtomicBoolean(false);
      byte[] tokenBytes = new byte[32];
      (new SecureRandom()).nextBytes(tokenBytes);
      this.token = tokenBytes;
      this.executor = Executors.newFixedThreadPool(3, new NamedThreadFactory(5));
   }

   /**
    * Reads up to 64 KiB at a time and writes exactly the bytes read. stopped is checked only
    * between reads, so a blocked read ends only when the socket closes or fails.
    */
   public final void relay(Socket inputSocket, Socket outputSocket) {
      Function0 callback = this.callback;
      Handler handler = this.mainHandler;
      AtomicBoolean stopped = this.stopped;

      try {
         InputStream input = inputSocket.getInputStream();
         OutputStream output = outputSocket.getOutputStream();
         byte[] buffer = new byte[65536];

         while (!stopped.get()) {
            int length = input.read(buffer);
            if (length < 0) {
               break;
            }
            output.write(buffer, 0, length);
         }
      } catch (Exception e) {
         // A broken connection ends the relay like the end of the stream does.
      } finally {
         // A stop requested through stopped suppresses the callback, so only ends that were not
         // requested are reported.
         if (!stopped.get()) {
            handler.post(new DeferredTask(callback, 1));
         }
      }
   }
}
