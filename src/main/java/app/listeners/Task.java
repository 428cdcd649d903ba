package app.listeners;

import android.os.Message;

/** A message being sent through a TaskRunner. */
public final class Task {
    public Message message;

    public final void recycle() {
        message = null;
    }
}
