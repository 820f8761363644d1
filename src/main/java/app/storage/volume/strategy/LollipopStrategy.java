/*
 * Accepts roots outside app storage; its candidate roots come from the VolumeDetector fallbacks,
 * which are added only while allPaths is empty.
 */
package app.storage.volume.strategy;

import app.storage.volume.VolumeDetector;

public class LollipopStrategy extends BaseStrategy {

    public LollipopStrategy(VolumeDetector volumes) {
        super(volumes);
    }

    @Override
    public boolean accept(String path) {
        return !isAppStorage(path);
    }

    @Override
    public void collectPaths() {
        volumes.addFallbackPaths(allPaths);
    }
}
