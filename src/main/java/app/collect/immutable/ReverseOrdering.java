/*
 * Inverts another ordering by passing the arguments to it swapped, so compare(a, b) equals
 * forwardOrder.compare(b, a).
 */
package app.collect.immutable;

public final class ReverseOrdering<T> extends Ordering<T> {
    public final Ordering<? super T> forwardOrder;

    public ReverseOrdering(Ordering<? super T> forwardOrder) {
        this.forwardOrder = forwardOrder;
    }

    @Override
    public int compare(T left, T right) {
        return forwardOrder.compare(right, left);
    }
}
