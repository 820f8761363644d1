/*
 * Filters the same way as the Lollipop strategy: roots outside app storage are accepted, and the
 * candidates are the storage paths and media roots added when allPaths is empty.
 */
package app.storage.volume.strategy;

import android.content.Context;

import app.storage.volume.VolumeDetector;

public class MarshmallowStrategy extends BaseStrategy {

    public MarshmallowStrategy(Context context, VolumeDetector volumes) {
        super(volumes);
        context.getApplicationContext();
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
