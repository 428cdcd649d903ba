/*
 * One write of the revocation journal: the entries the store must hold once it ends, and the keys
 * whose removal it carries. Both are copies, so later changes to the journal do not touch it.
 */
package app.storage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PendingBatch {
    public final List entries;
    public final Set removed;

    public PendingBatch(List entries, Set removed) {
        this.entries = new ArrayList(entries);
        this.removed = new LinkedHashSet(removed);
    }
}
