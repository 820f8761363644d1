/*
 * List base whose iteration walks indexes 0 to size() - 1 through get, so a subclass supplies only
 * get and size. asImmutableList wraps a prefix of an array.
 */
package app.collect.immutable;

import java.util.NoSuchElementException;

public abstract class ImmutableList<E> extends ImmutableCollection<E> {

    /**
     * Wraps the first length elements of the array, which the caller no longer changes.
     */
    public static <E> ImmutableList<E> asImmutableList(Object[] elements, int length) {
        // A zero length returns the shared EMPTY instance and never keeps the passed array; the
        // cast is unchecked.
        return length == 0 ? (ImmutableList<E>) ArrayImmutableList.EMPTY : new ArrayImmutableList<E>(elements, length);
    }

    public abstract E get(int index);

    @Override
    public UnmodifiableIterator<E> iterator() {
        return listIterator();
    }

    public UnmodifiableIterator<E> listIterator() {
        return new UnmodifiableIterator<E>() {
            int index = 0;

            @Override
            public boolean hasNext() {
                // size() is read on every call; the list doesn't change, so the bound holds.
                return index < size();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Post-increment: returns the element at the current index, then moves on to the
                // next.
                return get(index++);
            }
        };
    }
}
