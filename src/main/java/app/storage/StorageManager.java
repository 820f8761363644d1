/*
 * Chooses one PathFilter strategy that matches the running Android version and keeps it in a
 * shared instance created on first use. The constructor builds a VolumeDetector and hands it to
 * the chosen strategy, whose own constructor collects and classifies the candidate roots right
 * away.
 */
package app.storage;

import android.content.Context;
import android.os.Build;

import app.media.util.MediaUtils;
import app.storage.volume.PathFilter;
import app.storage.volume.VolumeDetector;
import app.storage.volume.strategy.AndroidRStrategy;
import app.storage.volume.strategy.KitKatStrategy;
import app.storage.volume.strategy.LegacyStrategy;
import app.storage.volume.strategy.LollipopStrategy;
import app.storage.volume.strategy.MarshmallowStrategy;

public class StorageManager {
    public static StorageManager instance;

    public PathFilter strategy;


    public StorageManager(Context context) {

        VolumeDetector volumes = new VolumeDetector(context);

        // Checks run from the newest level to the oldest, so the first threshold met wins; for
        // example, SDK 29 fails the R test, passes the M test and gets MarshmallowStrategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            strategy = new AndroidRStrategy(volumes);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            strategy = new MarshmallowStrategy(context, volumes);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            strategy = new LollipopStrategy(volumes);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            strategy = new KitKatStrategy(volumes);
        } else {
            strategy = new LegacyStrategy(volumes);
        }
    }


    /**
     * Builds the shared instance from MediaUtils.application on the first call. Later calls return
     * that same object.
     */
    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager(MediaUtils.application);
        }
        return instance;
    }
}
