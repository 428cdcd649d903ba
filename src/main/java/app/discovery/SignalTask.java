/*
 * A Runnable that calls signal.invoke(). Both switch branches do the same thing, so type has no
 * effect on what runs; LocalProxy posts it with type 1 to move the signal onto its handler's
 * thread.
 */
package app.discovery;

import app.sqlite.TaskRunner;

public final class SignalTask implements Runnable {
    public final int type;
    public final TaskRunner signal;

    public SignalTask(TaskRunner signal, int type) {
        this.type = type;
        this.signal = signal;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.signal.invoke();
                break;
            default:
                this.signal.invoke();
                break;
        }
    }
}
