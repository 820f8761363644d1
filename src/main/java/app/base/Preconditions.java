/*
 * Thin wrappers over Guava's index checks, plus the hash spreading. A null object hashes as 0, and
 * the smear multiplies, rotates left by 15 bits and multiplies again.
 */
package app.base;

/**
 * Index checks and the hash spreading that app.collect's hash tables probe with.
 */
public final class Preconditions {

    public static int checkElementIndex(int index, int size) {
        // Returns index when 0 <= index < size, else throws IndexOutOfBoundsException.
        return com.google.common.base.Preconditions.checkElementIndex(index, size);
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        // Throws IndexOutOfBoundsException unless 0 <= start <= end <= size.
        com.google.common.base.Preconditions.checkPositionIndexes(start, end, size);
    }

    /**
     * Spreads the bits of a hash code so that a power-of-two table mask sees its high bits too.
     */
    public static int smear(int hashCode) {
        return 0x1b873593 * Integer.rotateLeft(hashCode * 0xcc9e2d51, 15);
    }

    public static int smearedHash(Object object) {
        return smear(object == null ? 0 : object.hashCode());
    }
}
