/*
 * Finishes an InstallRequest in two steps, where constructor argument order picks the mode. Mode 1
 * (stream first) closes the request's input at most once, then posts mode 0 (owner first) to the
 * owner's mainExecutor. Mode 0, holding the owner's lock, marks the request started and detaches
 * it from the owner if it succeeded. It then posts every waiting callback with the request's
 * failure, which is null on success.
 */
package app.discovery;

import java.io.FileInputStream;

public final class CloseAndDrainTask implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final InstallRequest stream;
    public final InstalledAppProvider owner;

    public CloseAndDrainTask(InstallRequest stream, InstalledAppProvider owner) {
        this.mode = 1;
        this.stream = stream;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                InstalledAppProvider owner = this.owner;
                InstallRequest stream = this.stream;
                synchronized (owner) {
                    stream.started = true;
                    // A failed request stays as owner.installed. A successful one is cleared only
                    // if it is still the installed request.
                    if (stream.failure == null && owner.installed == stream) {
                        owner.installed = null;
                    }
                    Iterable callbacks = kotlin.collections.CollectionsKt.toList(stream.waiters);
                    // Waiters are cleared under the same lock, so a later run of mode 0 posts none
                    // of them again.
                    stream.waiters.clear();
                    Throwable failure = stream.failure;
                    for (kotlin.jvm.functions.Function1 callback : (Iterable<kotlin.jvm.functions.Function1>) callbacks) {
                        owner.mainExecutor.post(new DispatchCallable(2, callback, failure));
                    }
                }
                break;
            default:
                InstallRequest stream2 = this.stream;
                InstalledAppProvider owner2 = this.owner;
                // finished makes the close happen once, yet mode 0 is posted on every run.
                if (!stream2.finished) {
                    stream2.finished = true;
                    try {
                        ApkReader mediaSource = stream2.handle;
                        if (mediaSource != null) {
                            ((FileInputStream) mediaSource.stream).close();
                        }
                    } catch (Throwable e) {
                        // The first recorded failure wins, so a close error never overwrites an
                        // earlier one.
                        if (stream2.failure == null) {
                            stream2.failure = e;
                        }
                    }
                }
                owner2.mainExecutor.post(new CloseAndDrainTask(owner2, stream2));
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    public CloseAndDrainTask(InstalledAppProvider owner, InstallRequest stream) {
        this.mode = 0;
        this.owner = owner;
        this.stream = stream;
    }
}
