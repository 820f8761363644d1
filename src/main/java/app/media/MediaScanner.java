/*
 * Keeps the Android MediaStore in step with files on disk. scanFile walks a path with
 * FileTreeWalker and MediaFileCollector, which returns SKIP_DIRECTORY for directories holding a
 * .nomedia file, and hands every collected file to MediaScannerConnection. removeFromMediaStore
 * deletes the row for a path and, through deleteChildEntries, every row whose path lies beneath
 * it. MediaStoreTarget precomputes both selection clauses against the external Files table, and
 * setMediaScanEnabled toggles the .nomedia marker that the collector honors.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import file.ops.FileTreeWalker;
import app.common.AppHelpers;
import app.files.visitor.DefaultFileVisitor;
import file.util.PathUtils;
import app.log.Logger;
import app.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner {

    public static final String TAG = "MediaScanner";
    public Context context;


    /**
     * Shared by all instances: the external Files table, selected on the DATA column, which holds
     * each entry's absolute path.
     */
    public static MediaStoreTarget filesTarget = new MediaStoreTarget(
            MediaStore.Files.getContentUri("external"),
            MediaStore.MediaColumns.DATA);


    public static class MediaStoreTarget {

        public Uri uri;
        public String idSelection;
        public String pathSelection;

        /**
         * For a column c this builds "c=?" for exact matches and "c LIKE ?" for pattern matches,
         * each later bound to one argument.
         */
        public MediaStoreTarget(Uri uri, String pathColumn) {
            this.uri = uri;
            this.idSelection = pathColumn + "=?";
            this.pathSelection = pathColumn + " LIKE ?";
        }

    }

    public MediaHost host;

    public MediaScanner(Context context, MediaHost host) {
        this.context = context;
        this.host = host;
    }

    /**
     * One static listener serves every scan, and it only logs.
     */
    public static MediaScannerConnection.OnScanCompletedListener scanListener = new ScanCompletedListener();

    public interface MediaHost {}

    /**
     * Does nothing unless the gallery-update preference is on and PIN-lock hiding is off. A
     * missing path hands an empty array to the scanner.
     */
    public void scanFile(String path) {
        String[] paths = new String[]{path};
        if (StoragePaths.shouldUpdateGallery() && !AppHelpers.isPinLockActive()) {
            Context context = this.context;
            MediaFileCollector collector = new MediaFileCollector();
            for (String p : paths) {
                File file = new File(p);
                FileTreeWalker walker = new FileTreeWalker(file, collector);
                // The walker is built even for a missing path, but walk runs only when the path
                // exists, so a missing path contributes no files.
                if (file.exists()) {
                    walker.walk(walker.root);
                }
            }
            List<File> files = collector.collectedFiles;
            String[] filepaths = new String[files.size()];
            for (int i = 0; i < files.size(); i ++) {
                filepaths[i] = files.get(i).getAbsolutePath();
            }
            // A null MIME-type array lets the scanner infer each file's type; completion is
            // reported per file to scanListener.
            MediaScannerConnection.scanFile(context, filepaths, null, scanListener);
        }
    }

    public static class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // A null uri means the file was not added, so only successes are logged.
            if (uri != null) {
                Logger.info(TAG, "Added to MediaStore: " + path);
            }
        }
    }

    public void removeFromMediaStore(String filePath) {
        try {
            // Rejects the root separator because the child delete would then turn it into a
            // pattern matching every path under the root.
            if (filePath == null || filePath.isEmpty() || filePath.equals(PathUtils.SEPARATOR)) {
                Logger.debug(TAG, "removeFromMediaStore - INVALID PATH: " + filePath);
                return;
            }

            ContentResolver contentResolver = context.getContentResolver();
            // Removes the row whose path equals filePath exactly, the file or directory itself.
            contentResolver.delete(filesTarget.uri, filesTarget.idSelection, new String[]{filePath});

            // Remove all children entries
            deleteChildEntries(filePath);

            Logger.info(TAG, "Removed from MediaStore: " + filePath);
        }
        catch (Exception ex) {
            Logger.error(TAG, "Couldn't remove " + filePath + " because of exception", ex);
        }
    }

    public final void deleteChildEntries(String dirPath) {
        String path = dirPath;
        // Adding the separator before % keeps siblings out: with a / separator, /a/b becomes
        // /a/b/%, which matches /a/b/c.jpg but not /a/bc.jpg.
        if (!dirPath.endsWith(PathUtils.SEPARATOR)) {
            path += PathUtils.SEPARATOR;
        }
        path += "%";

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(filesTarget.uri, filesTarget.pathSelection, new String[] { path });
    }

    public static class MediaFileCollector extends DefaultFileVisitor {

        /**
         * Filled during a walk and read by scanFile afterwards; scanFile creates a new collector
         * on each call.
         */
        public List<File> collectedFiles = new ArrayList<File>();

        @Override
        public VisitResult preVisitDirectory(File directory) {
            // The isDirectory check keeps regular files from being probed; a .nomedia marker
            // excludes the directory it sits in.
            return directory.isDirectory() && new File(directory, ".nomedia").exists() ? VisitResult.SKIP_DIRECTORY : VisitResult.CONTINUE;
        }

        @Override
        public VisitResult visitFile(File file) {
            collectedFiles.add(file);
            return VisitResult.CONTINUE;
        }

    }

    /**
     * Enabling deletes the .nomedia marker and disabling creates it; either is a no-op when the
     * marker is already in the wanted state, since delete and createNewFile then just return
     * false.
     */
    public void setMediaScanEnabled(String dirPath, boolean enabled) {
        String sentinelFilename = ".nomedia";
        if (enabled) {
            new File(dirPath, sentinelFilename).delete();
        } else {
            try {
                new File(dirPath, sentinelFilename).createNewFile();
            } catch (IOException e) {
                Logger.fatal(TAG, "Can't enable media scanning in directory: " + dirPath, e);
            }
        }
    }
}
