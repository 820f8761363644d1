package app.storage.mount;

import file.util.PathUtils;
import app.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a file to the most specific mount point listed in /proc/self/mountinfo.
 */
public class MountPointResolver {
    public static final String TAG = "MountPointResolver";

    /**
     * This cache is shared by all callers and filled on the first lookup.
     */
    public final static List<String> mountPoints = new ArrayList<>(32);

    /**
     * Finds the root folder of the mount point that contains the file with the given path.
     *
     * @param file {@link File} pointing to the path of the file to be resolved
     * @return Corresponding mount point
     */
    public static String findMountPoint(File file) {
        // Initialize mount data on first access
        if (mountPoints.size() <= 0) {
            // If reading fails, the list stays empty and is read again on the next call. Until
            // then every file resolves to "/".
            try {
                BufferedReader br = new BufferedReader(new FileReader("/proc/self/mountinfo"));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        final String[] data = line.split("\\s+");
                        // Mountinfo fields are whitespace-separated and the fifth field is the
                        // mount point. Shorter lines are skipped.
                        if (4 < data.length) {
                            String mountPoint = data[4];
                            // The trailing separator makes prefix matching respect path segments,
                            // so "/mnt/sd/" does not match "/mnt/sdcard/x/".
                            mountPoints.add(PathUtils.addTrailingSeparator(mountPoint));
                        }
                    }
                } finally {
                    br.close();
                }
            } catch (Exception e) {
                Logger.debug(TAG, "Unable to initialize mount data because of exception: "
                        + e.getMessage());
            }
        }

        // Find the correct mount point to use
        String mountPoint = PathUtils.SEPARATOR;
        // Adding the separator here too lets a file that is itself a mount point match that mount.
        String filePath = PathUtils.addTrailingSeparator(file.getAbsolutePath());
        for (String mount : mountPoints) {
            if (filePath.startsWith(mount) && mount.length() > mountPoint.length()) {
                // Current mount point is a more specific mount point for the filePath
                mountPoint = mount;
            }
        }
        return mountPoint;
    }
}
