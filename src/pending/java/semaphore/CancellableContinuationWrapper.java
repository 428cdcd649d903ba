package semaphore;

import C5.s_2;
import C5.u_2;

import l5.q;

import x5.t0_2;

/**
 * Delegates to a cancellable continuation and clears the semaphore's owner when resuming it.
 */
public final class CancellableContinuationWrapper implements x5.f_2, t0_2 {
    public final Semaphore owner;
    public final x5.g_2 delegate;

    public CancellableContinuationWrapper(Semaphore owner, x5.g_2 delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override // x5.t0_2
    public final void a(s_2 segment, int i) {
        this.delegate.a(segment, i);
    }

    @Override // x5.f_2
    public final u_2 c(Object value, q onCancellation) {
        X4.k_2 unit = (X4.k_2) value;
        x5.g_2 cancellableContinuationImpl = this.delegate;
        // The given onCancellation is ignored and replaced by a kind-0 handler that releases the
        // semaphore. OWNER is cleared only when the delegate returns a non-null token.
        u_2 token = cancellableContinuationImpl.c(unit, new CancelHandler(this.owner, this));
        if (token != null) {
            Semaphore.OWNER.set(this.owner, null);
        }
        return token;
    }

    @Override // x5.f_2
    public final b5.h_2 getContext() {
        return this.delegate.o;
    }

    @Override // x5.f_2
    public final void h(Object value, q onCancellation) {
        // OWNER is cleared before resuming. The given onCancellation is replaced by a chain:
        // CancelHandler kind 2 calls Callback kind 0, which releases the semaphore.
        Semaphore.OWNER.set(this.owner, null);
        Callback callback = new Callback(this.owner, this);
        x5.g_2 cancellableContinuationImpl = this.delegate;
        int i = cancellableContinuationImpl.m;
        CancelHandler cancelHandler = new CancelHandler(2, callback);
        cancellableContinuationImpl.A(X4.k_2.a, i, cancelHandler);
    }

    @Override // x5.f_2
    public final void j(Object obj) {
        this.delegate.j(obj);
    }

    @Override // d5.c_2
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }
}
