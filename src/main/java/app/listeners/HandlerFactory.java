package app.listeners;

import android.os.Looper;

/** Makes the TaskRunner on a looper whose messages go to the callback. */
public interface HandlerFactory {
    TaskRunner create(Looper looper, Dispatcher callback);
}
