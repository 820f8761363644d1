/*
 * Immutable hash set holding its elements in an array alongside a separate open-addressing table.
 * contains probes the table linearly from the object's smeared hash until it meets an empty slot
 * or an equal element. Iteration, copying and asList use the elements array instead. The hash code
 * is supplied at construction and returned unchanged.
 */
package app.collect.immutable;

import app.base.Preconditions;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class RegularImmutableSet<E> extends ImmutableSet<E> {
    public static final RegularImmutableSet<Object> EMPTY;
    public final transient Object[] elements;
    public final transient Object[] table;
    /**
     * Applied to every probe index so probing wraps around the table; with mask 7, index 8 becomes
     * 0.
     */
    public final transient int mask;
    public final transient int hashCode;
    public final transient int size;

    public RegularImmutableSet(Object[] elements, int hashCode, Object[] table, int mask, int size) {
        this.elements = elements;
        this.table = table;
        this.mask = mask;
        this.hashCode = hashCode;
        this.size = size;
    }

    @Override
    public boolean contains(@NullableDecl Object object) {
        Object[] table = this.table;
        // A null object, or a null table as in EMPTY, is never contained.
        if (object != null && table != null) {
            int index = Preconditions.smearedHash(object);

            // open addressing: probe until an empty slot or a match
            while (true) {
                index &= this.mask;
                Object candidate = table[index];
                if (candidate == null) {
                    return false;
                }

                if (candidate.equals(object)) {
                    return true;
                }

                // Moves to the next slot; the mask at the top of the loop wraps it past the
                // table's end.
                ++index;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean isHashCodeFast() {
        return true;
    }

    @Override
    public int copyIntoArray(Object[] dst, int dstOff) {
        System.arraycopy(this.elements, 0, dst, dstOff, this.size);
        return dstOff + this.size;
    }

    @Override
    public UnmodifiableIterator<E> iterator() {
        // Iterates the list view over the first size elements, so order follows the elements array
        // rather than the table.
        return this.asList().listIterator();
    }

    @Override
    public Object[] internalArray() {
        return this.elements;
    }

    @Override
    public int internalArrayEnd() {
        return this.size;
    }

    @Override
    public ImmutableList<E> createAsList() {
        return ImmutableList.asImmutableList(this.elements, this.size);
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public int internalArrayStart() {
        return 0;
    }

    static {
        // Empty set: no table, with mask, hash code and size all 0.
        EMPTY = new RegularImmutableSet(new Object[0], 0, (Object[])null, 0, 0);
    }
}
