package app.collect.immutable;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Comparator;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * A {@link Comparator} with a factory for wrapping plain comparators.
 */
public abstract class Ordering<T> implements Comparator<T>{
    public Ordering() {
    }

    /**
     * An existing Ordering is returned as is, so repeated calls never stack wrappers; any other
     * comparator gets a ComparatorOrdering wrapper.
     */
    public static <T> Ordering<T> from(Comparator<T> comparator) {
        return (Ordering<T>)(comparator instanceof Ordering ? (Ordering)comparator : new ComparatorOrdering(comparator));
    }

    /**
     * Wraps this ordering in a {@link ReverseOrdering}.
     */
    public <S extends T> Ordering<S> reverse()
    {
        // Each call builds a new wrapper; ReverseNaturalOrdering overrides this to return a shared
        // instance instead.
        return new ReverseOrdering<S>(this);
    }

    @Override
    @CanIgnoreReturnValue
    public abstract int compare(@NullableDecl T left, @NullableDecl T right);
}
