package app.collection;

import androidx.collection.ArraySet;

import java.util.Iterator;

/**
 * Walks an ArraySet through the set's own iterator, so remove() takes the element out of the set.
 */
public final class ArraySetIterator implements Iterator {
    private final Iterator iterator;

    public ArraySetIterator(ArraySet set) {
        this.iterator = set.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }

    @Override
    public void remove() {
        iterator.remove();
    }
}
