/*
 * A Kotlin Grouping over a collection, for counting its elements per key with
 * GroupingKt.eachCount. Kind 1 groups revocation keys by their key.
 */
package grouping;

import app.discovery.RevocationKey;

import java.util.Iterator;

import kotlin.collections.Grouping;

public final class KeyGrouping implements Grouping {
    public final int kind;
    public final Iterable source;

    public KeyGrouping(int kind, Iterable source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator sourceIterator() {
        return this.source.iterator();
    }

    @Override
    public final Object keyOf(Object element) {
        return ((RevocationKey) element).key;
    }
}
