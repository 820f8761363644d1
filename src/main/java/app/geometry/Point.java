/*
 * Mutable integer point with value equality over x and y.
 */
package app.geometry;

import java.util.Arrays;

import app.media.util.MediaUtils;

public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Point that = (Point) obj;
        return MediaUtils.equalsSafe(this.x, that.x)
                && MediaUtils.equalsSafe(this.y, that.y);
    }

    @Override
    public int hashCode() {
        // Combines the boxed x and y in order, so order matters: (1,2) hashes to 994 and (2,1) to
        // 1024.
        return Arrays.hashCode(new Object[] {x, y});
    }

    @Override
    public String toString() {
        // The point (3,4) prints as "3,4".
        return x + "," + y;
    }
}
