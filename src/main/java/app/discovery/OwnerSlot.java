/*
 * Keeps a single owner: tryClaim accepts any object while owner is null and also a repeat claim by
 * the same instance (by identity, not equals), and refuses any other object while one is set.
 */
package app.discovery;

import kotlin.jvm.internal.Intrinsics;

public final class OwnerSlot {
    public boolean claimed;
    public boolean released;
    public int count;
    public MediaOwner listener;
    public Object owner;

    public final boolean tryClaim(Object incoming) {
        Intrinsics.checkNotNullParameter(incoming, "owner");
        Object obj = this.owner;
        if (obj == null || obj == incoming) {
            this.owner = incoming;
            return true;
        }
        return false;
    }
}
