/*
 * Shared int array of three resource ids, filled once at class load.
 */
package app.media.util;

public final class ThemeAttrs {

    // Theme attribute resource ids
    public static final int[] themeAttrs;

    static {
        themeAttrs = new int[]{2130969302, 2130969303, 2130969304};
    }
}
