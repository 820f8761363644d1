/*
 * Orders Comparable values by their own compareTo and rejects nulls with NullPointerException. Its
 * reverse is the shared ReverseNaturalOrdering instance.
 */
package app.collect.immutable;

import java.util.Objects;

public final class NaturalOrdering extends Ordering<Comparable> {
    public static final NaturalOrdering INSTANCE = new NaturalOrdering();

    @Override
    public int compare(Comparable left, Comparable right) {
        Objects.requireNonNull(left);
        Objects.requireNonNull(right);
        return left.compareTo(right);
    }

    @Override
    public Ordering reverse() {
        return ReverseNaturalOrdering.INSTANCE;
    }
}
