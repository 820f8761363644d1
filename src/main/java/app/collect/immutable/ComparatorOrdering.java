/*
 * Adapts a plain Comparator into an Ordering by passing every compare call straight to it.
 */
package app.collect.immutable;

import java.util.Comparator;

public final class ComparatorOrdering<T> extends Ordering<T> {
    public final Comparator<T> comparator;

    public ComparatorOrdering(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int compare(T left, T right) {
        return comparator.compare(left, right);
    }
}
