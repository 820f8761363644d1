/*
 * Value type pairing a Point origin with a Size, compared and hashed by both parts.
 */
package app.geometry;

import java.util.Arrays;

import app.media.util.MediaUtils;

/**
 * Groups an origin point and a size.
 */
public class Bounds {
    public Point origin;
    public Size size;

    public Bounds(int x, int y, int width, int height) {
        this.origin = new Point(x, y);
        this.size = new Size(width, height);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Bounds that = (Bounds) obj;
        // Equal only when both the origin and the size match according to MediaUtils.equalsSafe.
        return MediaUtils.equalsSafe(this.origin, that.origin)
                && MediaUtils.equalsSafe(this.size, that.size);
    }

    @Override
    public int hashCode() {
        // Fields are public and mutable, so changing them after storing a Bounds in a hash-based
        // collection changes its hash.
        return Arrays.hashCode(new Object[] {origin, size});
    }

    @Override
    public String toString() {
        // Origin (1,2) with size 3x4 prints as "1,2,3x4".
        return origin + "," + size;
    }
}
