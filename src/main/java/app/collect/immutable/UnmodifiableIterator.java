/*
 * Iterator base whose remove always throws; it is final, so subclasses can't allow removal.
 */
package app.collect.immutable;

import java.util.Iterator;

public abstract class UnmodifiableIterator<E> implements Iterator<E> {

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
