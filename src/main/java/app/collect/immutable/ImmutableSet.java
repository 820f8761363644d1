/*
 * Set base that builds its list view once, by copying toArray into an ImmutableList, and keeps it
 * in the transient asList field.
 */
package app.collect.immutable;

import java.util.Set;

public abstract class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {

    public transient ImmutableList<E> asList;

    /**
     * The elements in iteration order, made once.
     */
    public ImmutableList<E> asList() {
        if (asList == null) {
            asList = createAsList();
        }
        return asList;
    }

    public ImmutableList<E> createAsList() {
        return ImmutableList.asImmutableList(toArray(), size());
    }

    public boolean isHashCodeFast() {
        // False by default, so callers must not count on hashCode being cheap.
        return false;
    }
}
