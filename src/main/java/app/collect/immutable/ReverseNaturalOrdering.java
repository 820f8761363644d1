/*
 * Reverses natural order by calling right.compareTo(left), so compare(1, 2) is positive.
 * readResolve keeps one shared instance across serialization, and reverse returns the natural
 * ordering.
 */
package app.collect.immutable;

import java.io.Serializable;
import java.util.Objects;

public final class ReverseNaturalOrdering extends Ordering<Comparable> implements Serializable {
    public static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

    @Override
    public Ordering reverse() {
        return NaturalOrdering.INSTANCE;
    }

    @Override
    public int compare(Comparable left, Comparable right) {
        Objects.requireNonNull(left);
        return left == right?0:right.compareTo(left);
    }

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "Ordering.natural().reverse()";
    }
}
