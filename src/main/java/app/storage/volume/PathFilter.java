/*
 * A yes-or-no test on a path string.
 */
package app.storage.volume;

public interface PathFilter {
    boolean accept(String path);
}
