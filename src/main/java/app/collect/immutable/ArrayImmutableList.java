/*
 * Immutable list backed by the first size slots of an Object array. get checks the index against
 * size before reading. copyIntoArray and the internal-array accessors expose the same range,
 * starting at slot 0, to callers that copy in bulk.
 */
package app.collect.immutable;

import app.base.Preconditions;

public class ArrayImmutableList<E> extends ImmutableList<E> {
    /**
     * Shared empty instance: a zero-length array with size 0, so get rejects every index.
     */
    public static final ImmutableList<Object> EMPTY = new ArrayImmutableList(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int size;

    public ArrayImmutableList(Object[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public E get(int index) {
        Preconditions.checkElementIndex(index, this.size);
        return (E)this.elements[index];
    }

    @Override
    public int copyIntoArray(Object[] dst, int dstOff) {
        System.arraycopy(this.elements, 0, dst, dstOff, this.size);
        return dstOff + this.size;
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
    public int size() {
        return this.size;
    }

    @Override
    public int internalArrayStart() {
        return 0;
    }

    @Override
    public boolean isPartialView() {
        return false;
    }
}
