package mediautil;

/**
 * Hands a SessionIdHolder's new value to its owner, on the owner's thread. Kind 0 is the only
 * kind its caller builds.
 */
public final class ValueUpdate implements Runnable {
    public final SessionIdHolder holder;
    public final Object value;
    public final int kind;

    public ValueUpdate(SessionIdHolder holder, Object value, int kind) {
        this.holder = holder;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.holder.onValueChanged(this.value);
    }
}
