/*
 * Contract for an ad that can be loaded and later destroyed.
 */
package app.ads.chain;

public interface AdUnit {
    void load();

    void destroy();
}
