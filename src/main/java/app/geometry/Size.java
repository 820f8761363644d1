/*
 * Mutable integer width and height pair with value equality over both.
 */
package app.geometry;

import java.util.Arrays;

import app.media.util.MediaUtils;

public class Size {
    public int width;
    public int height;

    /**
     * The parameter w becomes width and h becomes height.
     */
    public Size(int w, int h) {
        this.width = w;
        this.height = h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Size that = (Size) obj;
        return MediaUtils.equalsSafe(this.width, that.width)
                && MediaUtils.equalsSafe(this.height, that.height);
    }

    @Override
    public int hashCode() {
        // Combines the boxed width and height in order; for example, 2x3 gives 31*(31+2)+3 = 1026.
        return Arrays.hashCode(new Object[] {width, height});
    }

    @Override
    public String toString() {
        // Printed as width, then "x", then height, for example "1920x1080".
        return width + "x" + height;
    }
}
