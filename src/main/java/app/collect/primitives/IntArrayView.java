/*
 * List of boxed ints over a slice of a backing array, mapping list index i to array[start + i].
 * Reads, searches and set go straight to the shared array, so a set changes the array and every
 * other view on it. subList makes a new view over the same array rather than a copy.
 */
package app.collect.primitives;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

import app.base.Preconditions;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * A {@link List} view over the range [start, end) of an {@code int} array.
 */
public class IntArrayView extends AbstractList<Integer> implements RandomAccess, Serializable {
    public final int[] array;
    public final int start;
    public final int end;

    public IntArrayView(int[] array, int start, int end) {
        this.array = array;
        this.start = start;
        this.end = end;
    }

    @Override
    public int size() {
        // For start 2 and end 5, the size is 3.
        return this.end - this.start;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Integer get(int index) {
        Preconditions.checkElementIndex(index, this.size());
        return this.array[this.start + index];
    }

    @Override
    public boolean contains(Object target) {
        if (target instanceof Integer) {
            int value = (Integer)target;
            // Non-Integer targets, including null, skip the scan and give false.
            for(int i = this.start; i < this.end; ++i) {
                if (this.array[i] == value) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int indexOf(Object target) {
        if (target instanceof Integer) {
            int value = (Integer)target;
            for(int i = this.start; i < this.end; ++i) {
                if (this.array[i] == value) {
                    // Subtracting start turns the array position back into a list index: a match
                    // at slot 4 with start 2 returns 2.
                    return i - this.start;
                }
            }
        }

        return -1;
    }

    @Override
    public int lastIndexOf(Object target) {
        if (target instanceof Integer) {
            int value = (Integer)target;
            // Scans from the end, so the first hit is the last occurrence.
            for(int i = this.end - 1; i >= this.start; --i) {
                if (this.array[i] == value) {
                    return i - this.start;
                }
            }
        }

        return -1;
    }

    @Override
    public Integer set(int index, Integer element) {
        Preconditions.checkElementIndex(index, this.size());
        int oldValue = this.array[this.start + index];
        // A null element is rejected before unboxing into the int slot; the old value was read
        // first so it can be returned.
        this.array[this.start + index] = Objects.requireNonNull(element);
        return oldValue;
    }

    @Override
    public List<Integer> subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, this.size());
        // The indexes are relative to this view, so they are shifted by start; an empty range
        // returns the shared empty list instead of a view.
        return (List)(fromIndex == toIndex ? Collections.emptyList() : new IntArrayView(this.array, this.start + fromIndex, this.start + toIndex));
    }

    @Override
    public boolean equals(@NullableDecl Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof IntArrayView)) {
            // Other lists are compared through AbstractList's element-by-element equality.
            return super.equals(object);
        } else {
            IntArrayView that = (IntArrayView)object;
            int size = this.size();
            if (that.size() != size) {
                return false;
            } else {
                for(int i = 0; i < size; ++i) {
                    // Compares raw ints at each view's own offset, so equal slices of different
                    // arrays are equal.
                    if (this.array[this.start + i] != that.array[that.start + i]) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = 1;

        for(int i = this.start; i < this.end; ++i) {
            // Matches List.hashCode over Integer elements, since an Integer hashes to its value:
            // for [1, 2] the result is 31*(31*1+1)+2 = 994.
            result = 31 * result + this.array[i];
        }

        return result;
    }

    @Override
    public String toString() {
        // The initial capacity allows about five characters per element.
        StringBuilder builder = new StringBuilder(this.size() * 5);
        builder.append('[').append(Integer.toString(this.array[this.start]));

        for(int i = this.start + 1; i < this.end; ++i) {
            builder.append(", ").append(Integer.toString(this.array[i]));
        }

        return builder.append(']').toString();
    }
}
