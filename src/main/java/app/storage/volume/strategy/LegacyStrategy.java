/*
 * Accepts every root outside app storage, and collects the storage paths plus the app's own
 * external root as candidates.
 */
package app.storage.volume.strategy;

import app.storage.volume.VolumeDetector;

public class LegacyStrategy extends BaseStrategy {

    public LegacyStrategy(VolumeDetector volumes) {
        super(volumes);
    }

    @Override
    public boolean accept(String path) {
        return !isAppStorage(path);
    }

    @Override
    public void collectPaths() {
        // Keeps allPaths from being filled twice if this is called again.
        if (!allPaths.isEmpty()) {
            return;
        }
        allPaths.addAll(volumes.getStoragePaths());
        String appRoot = volumes.getAppExternalRoot();
        if (appRoot != null) {
            allPaths.add(appRoot);
        }
    }
}
