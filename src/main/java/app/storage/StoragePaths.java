/*
 * Stores and derives the app's download and poster folders in preferences. Each getter returns the
 * saved path, or on first use saves a default, reads it back and creates the folder.
 * saveDownloadDirectory turns a chosen root into the final path by appending the album name, and
 * on Android Q and later first inserts the public Downloads folder's path relative to external
 * storage.
 */
package app.storage;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import app.media.util.MediaUtils;
import file.util.PathUtils;
import app.log.Logger;
import app.prefs.PreferenceStore;
import app.storage.constants.LogTags;

import java.io.File;

import valnonix.apps.instavd.R;

public class StoragePaths {
    public static final PreferenceStore prefs = new PreferenceStore(MediaUtils.preferences);

    public static String getDownloadDirectory() {
        String rootPath = prefs.getString(Keys.KEY_DOWNLOAD_DIRECTORY, null);
        // With nothing saved, external storage becomes the root; the value is read back because
        // saving appends the Downloads folder and album name.
        if (rootPath == null) {
            saveDownloadDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
            rootPath = prefs.getString(Keys.KEY_DOWNLOAD_DIRECTORY, null);
            File downloadDirectory = new File(rootPath);
            // mkdirs also creates any missing parents.
            downloadDirectory.mkdirs();
        }
        return rootPath;
    }

    public static String getPosterDirectory() {
        String path = prefs.getString(Keys.KEY_POSTER_DIRECTORY, null);
        if (path == null) {
            // The default poster parent is the app's external files folder, and saving appends
            // ivd_posters.
            savePosterDirectory(MediaUtils.application.getExternalFilesDir(null).getAbsolutePath());
            path = prefs.getString(Keys.KEY_POSTER_DIRECTORY, null);
            File posterDirectory = new File(path);
            posterDirectory.mkdirs();
        }
        return path;
    }

    public static boolean isFirstLaunch() {
        // Returns true until the stored flag is set to true, including when it was never stored.
        return !prefs.getBoolean(Keys.KEY_FIRST_LAUNCH, false);
    }

    public static void saveDownloadDirectory(String rootPath) {
        String completePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File externalStorage = Environment.getExternalStorageDirectory();
            File publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String relativeDownloadsPath = PathUtils.getRelativePath(
                    publicDownloads,
                    externalStorage
            );

            String additionalPath = "";
            boolean relativePathExists = relativeDownloadsPath != null && relativeDownloadsPath.length() > 0;
            if (relativePathExists) {
                String externalStoragePath = PathUtils.addTrailingSeparator(externalStorage.getAbsolutePath());
                String publicDownloadsPath = publicDownloads.getAbsolutePath();
                // Example: with external storage /ext and Downloads /ext/Download, cutting the
                // base plus separator leaves Download.
                additionalPath = publicDownloadsPath.substring(externalStoragePath.length());
                additionalPath = PathUtils.removeTrailingSeparator(additionalPath);
                // A root that already is a Downloads folder (the choices on Android R) gets no
                // second one.
                if (PathUtils.removeTrailingSeparator(rootPath).endsWith(PathUtils.SEPARATOR + additionalPath)) {
                    // Example: root /ext/Download ends with /Download, so the result is
                    // /ext/Download/<album> instead of /ext/Download/Download/<album>.
                    additionalPath = "";
                }
            } else {
                // Without a relative path the album goes straight under the root.
                Logger.warning(LogTags.TAG, "Can't extract downloads dir path");
            }
            File permanentDirectory = new File(rootPath, additionalPath);
            String defaultAlbumName = MediaUtils.application.getString(R.string.defaultAlbumName);
            completePath = new File(permanentDirectory, defaultAlbumName).getAbsolutePath();
        } else {
            String defaultAlbumName = MediaUtils.application.getString(R.string.defaultAlbumName);
            // Before Q the album folder sits directly under the chosen root.
            completePath = new File(rootPath, defaultAlbumName).getAbsolutePath();
        }
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putString(Keys.KEY_DOWNLOAD_DIRECTORY, completePath);
        editor.apply();
    }

    public static void savePosterDirectory(String parentPath) {
        // Poster path is always the parent plus ivd_posters.
        String newPath = new File(parentPath, "ivd_posters").getAbsolutePath();
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putString(Keys.KEY_POSTER_DIRECTORY, newPath);
        editor.apply();
    }

    public static boolean shouldUpdateGallery() {
        // From Android R the stored flag is ignored and the gallery is always updated; earlier it
        // defaults to true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || prefs.getBoolean(Keys.KEY_UPDATE_GALLERY, true);
    }

    private static class Keys {
        private static final String KEY_FIRST_LAUNCH = "wasApplicationLaunched";
        private static final String KEY_DOWNLOAD_DIRECTORY = "downloadDirectory";
        private static final String KEY_UPDATE_GALLERY = "updateGallery";
        private static final String KEY_POSTER_DIRECTORY = "posterDownloadDirectory";
    }

}
