/*
 * Gathers candidate storage roots through a subclass hook and files each one as app storage or
 * not, then finds which root most closely contains a given path.
 */
package app.storage.volume.strategy;

import android.os.Build;

import file.util.PathUtils;
import app.storage.volume.PathFilter;
import app.storage.volume.VolumeDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects candidate roots once and splits them into app storage (privatePaths) and all other
 * roots (emulatedPaths). removablePaths (SD-card mounts) and extraPaths are filled on first use by
 * the storage chooser.
 */
public abstract class BaseStrategy implements PathFilter {
    public List<String> extraPaths;
    public List<String> ignoredPaths;
    public List<String> allPaths;
    public List<String> emulatedPaths;
    public List<String> privatePaths;
    public List<String> removablePaths;

    public VolumeDetector volumes;

    public BaseStrategy(VolumeDetector volumes) {
        allPaths = new ArrayList<>(8);
        emulatedPaths = new ArrayList<>(8);
        privatePaths = new ArrayList<>(8);
        this.volumes = volumes;

        // collectPaths runs inside this base constructor, before any subclass constructor body, so
        // it can rely only on allPaths and volumes being set just above.
        collectPaths();
        for (String path : allPaths) {
            if (isAppStorage(path)) {
                privatePaths.add(path);
            } else {
                emulatedPaths.add(path);
            }
        }
    }

    /**
     * Returns the longest root that contains filename, starting from the separator so a name under
     * no root gets that back; for roots /storage and /storage/emulated/0 and file
     * /storage/emulated/0/DCIM/a.jpg, the answer is /storage/emulated/0 in either order.
     */
    public final String findContainingRoot(String filename, List<String> roots) {
        String result = PathUtils.SEPARATOR;

        for (String root : roots) {
            if (root.length() <= result.length()) {
                // Current result is more specific.
                continue;
            }
            if (volumes.isSubPathOf(filename, root)) {
                result = root;
            }
        }

        return result;
    }

    public abstract void collectPaths();

    /**
     * A path counts as app storage when it lies under the app's first external root, under any app
     * external root from KitKat on, or under any media root from Lollipop on; each call queries
     * volumes afresh.
     */
    public boolean isAppStorage(String path) {
        String appExternalFilesRoot = volumes.getAppExternalRoot();
        if (appExternalFilesRoot != null
                && volumes.isSubPathOf(path, appExternalFilesRoot)) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> appExternalRoots = volumes.getAllAppExternalRoots();
            for (String root : appExternalRoots) {
                if (volumes.isSubPathOf(path, root)) {
                    return true;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> externalMediaRoots = volumes.getExternalMediaRoots();
            for (String root : externalMediaRoots) {
                if (volumes.isSubPathOf(path, root)) {
                    return true;
                }
            }
        }

        return false;
    }
}
