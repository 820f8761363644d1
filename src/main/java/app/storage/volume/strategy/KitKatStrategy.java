/*
 * Gathers the primary storage path, the mounted secondary volumes and every volume's app root, and
 * accepts any path outside the app-private and media folders.
 */
package app.storage.volume.strategy;

import app.storage.volume.VolumeDetector;

public class KitKatStrategy extends BaseStrategy {

    public KitKatStrategy(VolumeDetector volumes) {
        super(volumes);
    }

    @Override
    public boolean accept(String path) {
        return !isAppStorage(path);
    }

    @Override
    public void collectPaths() {
        if (!allPaths.isEmpty()) {
            return;
        }
        allPaths.addAll(volumes.getStoragePaths());
        // Adds every volume's app root, including secondary cards.
        allPaths.addAll(volumes.getAllAppExternalRoots());
    }
}
