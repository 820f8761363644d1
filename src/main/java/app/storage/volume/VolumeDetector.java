package app.storage.volume;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import file.util.PathUtils;
import app.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Finds external storage roots: app-private folders, media folders, and mount points read from
 * /proc/mounts.
 */
public class VolumeDetector {
    /**
     * Logging tag
     */
    public static final String TAG = "VolumeDetector";

    /**
     * List of flagged filesystem entries to ignore
     */
    public static List<String> ignoredFsTypes = Arrays.asList(
            "adb",
            "debugfs",
            "devpts",
            "none",
            "proc",
            "pstore",
            "rootfs",
            "selinuxfs",
            "sysfs",
            "tmpfs");

    public Context context;
    public final String appDirMarker;

    /**
     * Keeps the application context. The marker wraps the package name in separators, for example
     * "/com.example.app/".
     */
    public VolumeDetector(Context context) {
        this.context = context.getApplicationContext();

        // "/package.name/"
        appDirMarker = PathUtils.SEPARATOR + context.getPackageName() + PathUtils.SEPARATOR;
    }

    /**
     * Fetches the app-private directory of the first external storage location that the app can access.
     * This may be a primary or a secondary storage directory.
     *
     * @return The application's root external storage folder
     */
    public String getAppExternalRoot() {
        // getExternalFilesDir returns null when no external storage is available, and this method
        // then returns null too.
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? trimToAppRoot(dir.getAbsolutePath()) : null);
    }

    /**
     * Fetches the app-private directories of every external storage location that the app can access.
     *
     * @return The list of application's root external storage folders
     */
    public List<String> getAllAppExternalRoots() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat there is a single app root, so the list has one entry, and that entry
            // is null when storage is unavailable.
            return Arrays.asList(getAppExternalRoot());
        }
        List<String> paths = new ArrayList<>(8);
        // Null entries stand for volumes that are not currently available and are dropped.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                paths.add(trimToAppRoot(dir.getAbsolutePath()));
            }
        }
        return paths;
    }

    /**
     * Fetches the public directories for media files support.
     *
     * @return The list of public directories for media files support.
     * @see Context#getExternalMediaDirs()
     */
    public List<String> getExternalMediaRoots() {
        // getExternalMediaDirs exists only from Lollipop, so older devices get an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new ArrayList<>();
        }
        List<String> mediaPaths = new ArrayList<>(8);
        for (File mediaDir : context.getExternalMediaDirs()) {
            if (mediaDir != null) {
                mediaPaths.add(trimToAppRoot(mediaDir.getAbsolutePath()));
            }
        }
        return mediaPaths;
    }

    /**
     * Reads all the entries of a particular file ( by line )
     *
     * @param file The file to read
     * @return A list containing the entries
     */
    public final List<String> readLines(String file) {
        // Any read failure is logged and the lines read so far are returned, possibly none. This
        // method never throws.
        List<String> list = new ArrayList<>(32);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    list.add(line);
                }
                br.close();
            } catch (Throwable th) {
                br.close();
                throw th;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception: " + e.getMessage(), e);
        }
        return list;
    }

    /**
     * Parses a line from the mount entries and extracts the mountpoint
     *
     * @param line The line to parse
     * @return The mountpoint
     */
    public final String parseMountPath(String line) {
        // Mount lines are space-separated, "source mountpoint fstype options ...", so the second
        // token is the mount point. A line with fewer than two tokens throws
        // NoSuchElementException.
        StringTokenizer mountEntry = new StringTokenizer(line, " ");
        mountEntry.nextToken();
        return mountEntry.nextToken();
    }

    /**
     * Removes portion after {@link VolumeDetector#appDirMarker} if it exists.
     *
     * @param rawPath The path to parse.
     * @return Sanitized path.
     */
    public String trimToAppRoot(String rawPath) {
        // lastIndexOf is used so an earlier copy of the package name in the path is not cut. With
        // marker "/com.x/", "/storage/emulated/0/Android/data/com.x/files" becomes
        // "/storage/emulated/0/Android/data/com.x". A path ending in "/com.x" has no trailing
        // separator, so it is not matched and is returned unchanged.
        int start = rawPath.lastIndexOf(appDirMarker);
        int pos = -1;
        if (start != -1) {
            pos = start + appDirMarker.length() - PathUtils.SEPARATOR.length();
        }
        return pos != -1 ? rawPath.substring(0, pos) : rawPath;
    }


    /**
     * Returns the primary external storage path followed by the detected mounted volumes.
     *
     * @return List<String> A collection of readable mount points.
     */
    public List<String> getStoragePaths() {
        final List<String> paths = new ArrayList<>(4);
        // Primary storage always comes first. The sorted mounted volumes follow it.
        paths.add(Environment.getExternalStorageDirectory().getPath());
        paths.addAll(getMountedVolumes());
        return paths;
    }


    /**
     * Finds a list of all mount points for devices that meet the given criteria.
     *
     * @return List<String> A collection of readable mount points
     */
    public List<String> getMountedVolumes() {
        List<String> mountedVolumes;

        // From KitKat on, a mount is kept only if a secondary app-private folder lies beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> appExtDirs = getAllAppExternalRoots();
            mountedVolumes = new ArrayList<>(4);

            List<String> devMounts = new ArrayList<>(4);
            for (String line : readLines("/proc/mounts")) {
                String mountPath = parseMountPath(line);
                // The first token, the mount source, is matched against ignoredFsTypes. Primary
                // storage is left out because getStoragePaths adds it itself.
                final boolean add =
                        !line.contains("/dev/mapper") &&
                                !ignoredFsTypes.contains(new StringTokenizer(line, " ").nextToken()) &&
                                !isExcludedMount(mountPath) &&
                                !Environment.getExternalStorageDirectory().getPath().equals(mountPath);
                if (add) {
                    devMounts.add(parseMountPath(line));
                }
            }
            Collections.sort(devMounts);

            // check whether any of the secondary app external dirs lie under a devMount
            for (String devMount : devMounts) {
                // skip the primary storage
                for (int i = 1; i < appExtDirs.size(); i++) {
                    // Index 0 holds the primary volume's app root, so the loop starts at 1.
                    String appExtDir = appExtDirs.get(i);
                    // The root "/" is skipped because every path lies below it.
                    boolean isSubDir = !devMount.equals(PathUtils.SEPARATOR) && isSubPathOf(appExtDir, devMount);
                    if (isSubDir) {
                        mountedVolumes.add(devMount);
                    }
                }
            }
            Collections.sort(mountedVolumes);

        } else {
            // read vold-mounted volumes from "/proc/mounts"
            mountedVolumes = new ArrayList<>(4);
            // Before KitKat, a mount is kept only if it is a vold block device that is vfat or
            // exfat or whose line mentions /mnt.
            for (String line : readLines("/proc/mounts")) {
                String mountPath = parseMountPath(line);
                final boolean add = line.contains("/dev/block/vold") &&
                        (line.contains("vfat") || line.contains("exfat") || line.contains("/mnt")) &&
                        !line.contains("/dev/mapper") &&
                        !line.contains("tmpfs") &&
                        !isExcludedMount(mountPath) &&
                        !Environment.getExternalStorageDirectory().getPath().equals(mountPath);

                if (add) {
                    mountedVolumes.add(parseMountPath(line));
                }
            }
            Collections.sort(mountedVolumes);
        }

        return mountedVolumes;
    }

    /**
     * Adds default paths to collection if it is empty.
     *
     * @param paths Paths to add into filter.
     */
    public void addFallbackPaths(List<String> paths) {
        // Only an empty list is filled, so calling again on a filled list changes nothing.
        if (!paths.isEmpty()) {
            return;
        }
        paths.addAll(getStoragePaths());
        paths.addAll(getExternalMediaRoots());
    }


    /**
     * Checks whether the mount path is a secure, asec or obb system mount.
     *
     * @param mountPath Mount path to check.
     * @return True if the mount path should be excluded.
     */
    public final boolean isExcludedMount(String mountPath) {
        // These are prefix checks, so any deeper path under these folders is excluded too.
        return mountPath.startsWith("/mnt/secure") ||
                mountPath.startsWith("/mnt/asec") ||
                mountPath.startsWith("/mnt/obb") ||
                mountPath.endsWith("/.android_secure");
    }

    /**
     * A non-null relative path is taken to mean that path lies within parent.
     */
    public boolean isSubPathOf(String path, String parent) {
        File file = new File(path);
        File folder = new File(parent);
        return PathUtils.getRelativePath(file, folder) != null;
    }

}
