/*
 * Disposable that, when disposed, removes the captured ranging callback from the owner's handler
 * so a pending run of it is dropped.
 */
package app.dispatch;

import coroutines.Disposable;
import coroutines.RangingCallbacks;

public final class CallbackDisposable implements Disposable {
    public final HandlerOwner owner;
    public final RangingCallbacks callback;

    public CallbackDisposable(HandlerOwner owner, RangingCallbacks callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void dispose() {
        this.owner.handler.removeCallbacks(this.callback);
    }
}
