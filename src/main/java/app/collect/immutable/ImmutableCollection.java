/*
 * Base of the immutable collections: iteration comes from subclasses, and copyIntoArray fills a
 * caller's array by walking that iterator. By default no backing array is exposed. internalArray
 * returns null and the start and end calls throw, so callers must check internalArray first.
 */
package app.collect.immutable;

import java.util.AbstractCollection;

/**
 * A collection that never changes. Subclasses backed by one array expose it through
 * internalArray, internalArrayStart and internalArrayEnd.
 */
public abstract class ImmutableCollection<E> extends AbstractCollection<E> {

    @Override
    public abstract UnmodifiableIterator<E> iterator();

    /**
     * True when this is a view over storage that another collection owns.
     */
    public boolean isPartialView() {
        return false;
    }

    public Object[] internalArray() {
        return null;
    }

    public int internalArrayStart() {
        throw new UnsupportedOperationException();
    }

    public int internalArrayEnd() {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies the elements into dst from dstOff on and returns the next free index.
     */
    public int copyIntoArray(Object[] dst, int dstOff) {
        // dst needs room for size() elements from dstOff on, or an ArrayIndexOutOfBoundsException
        // is thrown.
        for (E element : this) {
            dst[dstOff++] = element;
        }
        return dstOff;
    }
}
