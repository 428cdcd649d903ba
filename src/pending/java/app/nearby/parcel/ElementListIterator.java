/*
 * Read-only ListIterator over an IndexedList that moves a cursor between elements; add and set
 * always throw UnsupportedOperationException.
 */
package app.nearby.parcel;

import app.collect.AbstractIndexedIterator;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ElementListIterator extends AbstractIndexedIterator implements ListIterator {
    /**
     * List size captured at construction; later changes to the list are not seen by hasNext.
     */
    public final int size;
    /**
     * Cursor position from 0 to size. next returns the element at it and then advances; previous
     * steps back and then returns.
     */
    public int low;
    public final IndexedList list;

    public ElementListIterator(IndexedList list, int index) {
        super(1);
        int listsize=list.size();
        // index may equal size, which puts the cursor after the last element. Anything outside 0
        // to size makes checkPositionIndex throw its IndexOutOfBoundsException before this one.
        if(index>=0&&index<=listsize){
            this.size = listsize;
            this.low = index;
            this.list = list;
        }else {
            throw new IndexOutOfBoundsException(String.valueOf(com.google.common.base.Preconditions.checkPositionIndex(index, listsize)));
        }
    }

    public final Object elementAt(int index) {
        return this.list.get(index);
    }

    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }

    public final boolean hasNext() {
        int position = this.low;
        int listSize = this.size;
        return position < listSize;
    }

    public final boolean hasPrevious() {
        return this.low > 0;
    }

    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        // Example: with size 3 and low 2, next returns element 2 and leaves low at 3, after which
        // hasNext is false.
        return this.elementAt(this.low++);
    }

    public final int nextIndex() {
        return this.low;
    }

    public final Object previous() {
        if (!this.hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Pre-decrement: from low 3, previous returns element 2 and sets low to 2, so a following
        // next returns that element again.
        return this.elementAt(--this.low);
    }

    public final int previousIndex() {
        // Returns -1 when the cursor is at the start.
        return this.low - 1;
    }

    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }
}
