/*
 * Closes a session in two steps, chosen by which constructor built the object. The (session,
 * store) form closes the session's input stream at most once, keeping the first error, then always
 * submits the (store, session) form to the store's executor. That second form, under the store's
 * lock, marks the session closed and releases it as the store's active session if it ended without
 * error. It then submits every waiting callback with the session's error.
 */
package app.discovery;

import java.io.FileInputStream;

import stream.ByteSource;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class StreamCloser implements kotlin.jvm.functions.Function0 {
   public final int kind;
   public final SessionState2 session;
   public final SessionStore store;

   public StreamCloser(SessionState2 session, SessionStore store) {
      this.kind = 1;
      this.session = session;
      this.store = store;
   }

   public StreamCloser(SessionStore store, SessionState2 session) {
      this.kind = 0;
      this.store = store;
      this.session = session;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0: {
         SessionStore store = this.store;
         SessionState2 session = this.session;
         synchronized(store) {
            session.closed = true;
            // With an error recorded, the session stays as store.active.
            if (session.error == null && store.active == session) {
               store.active = null;
            }

            // hand every waiting callback the outcome of the session
            Iterable callbacks = CollectionsKt.toList(session.callbacks);
            session.callbacks.clear();
            Throwable error = session.error;
            for (kotlin.jvm.functions.Function1 callback : (Iterable<kotlin.jvm.functions.Function1>)callbacks) {
               store.executor.submit(new DeferredCall(2, callback, error));
            }
            break;
         }
      }
      default: {
         SessionState2 session = this.session;
         SessionStore store = this.store;
         // closing guards only the stream close; the follow-up task is submitted on every call.
         if (!session.closing) {
            session.closing = true;

            try {
               ByteSource source = session.input;
               if (source != null) {
                  ((FileInputStream)source.stream).close();
               }
            } catch (Throwable e) {
               // A close failure is kept only when no earlier error exists.
               if (session.error == null) {
                  session.error = e;
               }
            }
         }

         store.executor.submit(new StreamCloser(store, session));
         break;
      }
      }

      return Unit.INSTANCE;
   }
}
