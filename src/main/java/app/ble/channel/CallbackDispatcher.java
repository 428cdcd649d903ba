/*
 * Queues events for a set of registered listeners and runs them in order on one thread.
 * enqueueEvent snapshots the current listener set into a runnable and parks it in pendingQueue;
 * drain moves pending work into runQueue and runs it front to back only when runQueue was empty
 * beforehand, so an event raised from inside a listener runs after the current one instead of
 * recursively. lock guards the released flag that register and close share, and checkThread
 * asserts the owning thread when enforceThread is set. getOwner and getSource return listeners and
 * runQueue under other types and throw when those fields are null.
 */
package app.ble.channel;

import app.events.ListenerEventRunnable;
import app.listeners.Dispatcher;
import app.listeners.EventAction;
import app.listeners.HandlerFactory;
import app.listeners.IterationListener;
import app.listeners.Listener;
import app.listeners.Task;
import app.listeners.TaskRunner;
import androidx.media3.common.util.Assertions;
import app.mp4.recording.RecordingWriter;
import kotlin.jvm.internal.Intrinsics;
import app.ble.dispatch.SecureStorageWorker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CallbackDispatcher {
    /**
     * Set under lock by close; once it is true, register adds nothing more.
     */
    public boolean released;
    public final Object thread;
    public final Object handler;
    public final Object dispatchListener;
    /**
     * Events waiting for the next drain; enqueueEvent fills it and drain empties it into runQueue.
     */
    public final AbstractCollection pendingQueue;
    public final Object lock;
    public Object listeners;
    /**
     * Events being run by the outermost drain; getSource also returns this field and throws if it
     * is null.
     */
    public Object runQueue;
    /**
     * When true, checkThread asserts that the caller runs on the thread field.
     */
    public boolean enforceThread;
    /** The GATT-server role: whether this dispatcher was closed, and whether its advertising runs. */
    public boolean closed;
    public boolean advertising;

    /**
     * Stores the token, string and plugin in thread, handler and dispatchListener and starts with
     * empty pendingQueue and lock; listeners and runQueue are left null, so getOwner and getSource
     * throw until they are set.
     */
    public CallbackDispatcher(String token, String str, BlePlugin owner) {
        Intrinsics.checkNotNullParameter(token, "token");
        this.thread = token;
        this.handler = str;
        this.dispatchListener = owner;
        this.pendingQueue = new ArrayList();
        this.lock = new LinkedHashMap();
    }

    /**
     * Does nothing unless enforceThread is true; otherwise Assertions.checkState throws
     * IllegalStateException when called from any thread but the stored one.
     */
    public void checkThread() {
        if (!this.enforceThread) {
            return;
        }

        Assertions.checkState(Thread.currentThread() == (Thread)this.thread);
    }

    /**
     * Marks the dispatcher released under lock first, so a register racing with close adds nothing
     * after the sweep. It then marks each listener released and, when dispatchListener is set,
     * sends a final onFinished for every listener whose needsEvent flag is set, and finally clears
     * the set.
     */
    public final void close() {
        checkThread();
        synchronized (this.lock) {
            this.released = true;
        }
        Listener listener;
        Iterator it = ((CopyOnWriteArraySet)this.listeners).iterator();

        while (it.hasNext()) {
            Object obj = it.next();
            listener = (Listener)obj;
            listener.released = true;
            Object cb = this.dispatchListener;
            if (cb != null) {
                // needsEvent is cleared before the callback, so each listener reports at most
                // once.
                if (listener.needsEvent) {
                    listener.needsEvent = false;

                    IterationListener callback = (IterationListener)cb;
                    callback.onFinished(listener.target, listener.flags.build());
                }
            }
        }

        ((CopyOnWriteArraySet)this.listeners).clear();
    }

    /**
     * Returns listeners viewed as the owning worker; a null field throws an
     * UninitializedPropertyAccessException naming owner.
     */
    public final SecureStorageWorker getOwner() {
        {
            SecureStorageWorker object = (SecureStorageWorker)this.listeners;
            if (object != null) {
                return object;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("owner");
                throw null;
            }
        }
    }

    /**
     * Returns runQueue viewed as the source writer; a null field throws an
     * UninitializedPropertyAccessException naming source.
     */
    public final RecordingWriter getSource() {
        {
            RecordingWriter object = (RecordingWriter)this.runQueue;
            if (object != null) {
                return object;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("source");
                throw null;
            }
        }
    }

    /**
     * Moves all pending events onto runQueue and, when runQueue was empty beforehand, runs them in
     * FIFO order until it is empty, including events added while running. Example: if listener A's
     * event raises B, the nested drain finds A still queued, appends B and returns; the outer loop
     * then runs B after A.
     */
    public void drain() {
        TaskRunner handler = (TaskRunner)this.handler;
        ArrayDeque queue = (ArrayDeque)this.runQueue;
        checkThread();
        ArrayDeque pendingQueue = (ArrayDeque)this.pendingQueue;
        boolean shouldContinue = false;
        if (!pendingQueue.isEmpty()) {
            // When a dispatch listener exists, message 1 is posted at the front of the handler's
            // queue unless one is already waiting, so at most one such message is pending.
            if ((IterationListener)this.dispatchListener != null) {
                handler.getClass();
                Handler realHandler = handler.handler;
                boolean hasMessages = realHandler.hasMessages(1);
                if (!hasMessages) {
                    Task task = TaskRunner.obtainTask();
                    Message message = realHandler.obtainMessage(1);
                    task.message = message;
                    message.getClass();
                    realHandler.sendMessageAtFrontOfQueue(message);
                    task.recycle();
                }
            }

            // Read before addAll: it is true only if no outer drain is running the queue right
            // now.
            shouldContinue = queue.isEmpty();
            queue.addAll(pendingQueue);
            pendingQueue.clear();
        }

        // Only the outermost call runs the queue, nested calls just add to it
        if (shouldContinue) {
            while (true) {
                boolean done = queue.isEmpty();
                if (done) {
                    break;
                }

                ((Runnable)queue.peekFirst()).run();
                // Removing the event only after it has run keeps the queue non-empty while it
                // runs, which is what stops a nested drain from starting a second loop.
                queue.removeFirst();
            }
        }
    }

    /**
     * Wraps cb in a new Listener and adds it unless close has already run; cb.getClass() throws
     * NullPointerException on null before the lock is taken.
     */
    public void register(Object cb) {
        cb.getClass();
        synchronized (this.lock) {
            if (!this.released) {
                ((CopyOnWriteArraySet)this.listeners).add(new Listener(cb));
            }
        }
    }

    /**
     * Copies the listener set at enqueue time, so listeners registered or removed afterwards do
     * not change who receives this event when it runs later.
     */
    public void enqueueEvent(int eventFlag, EventAction event) {
        checkThread();
        CopyOnWriteArraySet listeners = new CopyOnWriteArraySet((CopyOnWriteArraySet)this.listeners);
        ((AbstractCollection)this.pendingQueue).add(new ListenerEventRunnable(listeners, eventFlag, event, 5));
    }

    /**
     * Enqueue, then drain: the event runs now, or after the events ahead of it when this is called
     * from inside a running event.
     */
    public void dispatchEvent(int eventFlag, EventAction event) {
        enqueueEvent(eventFlag, event);
        drain();
    }

    /**
     * Thread-checked dispatcher with an empty listener set and no looper, factory or iteration
     * listener, so handler ends up null.
     */
    public CallbackDispatcher(Thread thread) {
        this(new CopyOnWriteArraySet(), (Looper)null, thread, (HandlerFactory)null, (IterationListener)null, true);
    }

    public CallbackDispatcher(CopyOnWriteArraySet listeners, Looper looper, Thread thread, HandlerFactory factory, IterationListener iterationListener, boolean enforceThread) {
        super();
        this.thread = thread;
        this.listeners = listeners;
        this.dispatchListener = iterationListener;
        this.lock = new Object();
        this.runQueue = new ArrayDeque();
        this.pendingQueue = new ArrayDeque();
        // A handler is created only when looper, factory and iteration listener are all given;
        // otherwise handler stays null.
        if (looper != null && factory != null && iterationListener != null) {
            Dispatcher dispatcher = new Dispatcher(0, this);
            this.handler = factory.create(looper, dispatcher);
        } else {
            this.handler = null;
        }

        this.enforceThread = enforceThread;
    }
}
