/*
 * Decides whether downloaded media may be opened, showing a toast for the first reason it can't. A
 * download must be finished, storage write permission is required below Android R, and the image
 * file, plus the video file when there is one, must exist with nonzero size.
 */
package app.download.open;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.media.model.InstagramItem;
import app.media.model.MediaData;

import java.io.File;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.application.MyApplication;

public class DownloadOpenChecker {

    public boolean canOpenEntry(InstagramItem entry) {
        if (!entry.isAllDownloaded()) {
            Toast.makeText(MyApplication.instance, R.string.openDownloadsNotFinished, Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !this.hasStoragePermission()) {
            hasPermission = false;
        }
        // Carousel entries skip the file check; for others only the first media item is checked. A
        // denied permission short-circuits, so only one toast shows.
        return hasPermission && (entry.isCarousel() || filesExist(entry.getFirstMedia()));
    }

    public boolean canOpenMedia(MediaData data) {
        if (!data.isDownloaded()) {
            Toast.makeText(MyApplication.instance, R.string.openDownloadsNotFinished, Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!hasStoragePermission()) {
                hasPermission = false;
            }
        }
        return hasPermission && filesExist(data);
    }

    public final boolean filesExist(MediaData item) {
        boolean filesExist = !this.isMissingFile(item.getImageFile());
        // A missing image stops the check before the video is looked at.
        if (filesExist && item.hasVideo()) {
            filesExist = !this.isMissingFile(item.getVideoFile());
        }
        // The toast is shown once, whichever file was missing.
        if (!filesExist) {
            Toast.makeText(MyApplication.instance, R.string.openFileMissing, Toast.LENGTH_LONG).show();
        }
        return filesExist;
    }

    public final boolean hasStoragePermission() {
        int permissionResult = ContextCompat.checkSelfPermission(
                MyApplication.instance.getApplicationContext(),
                permission.WRITE_EXTERNAL_STORAGE
        );
        boolean result = permissionResult == PackageManager.PERMISSION_GRANTED;
        if (!result) {
            Toast.makeText(MyApplication.instance, R.string.openStoragePermissionNotGranted, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    public final boolean isMissingFile(File file) {
        // An empty file counts as missing, so a zero-byte download cannot be opened.
        return !file.exists() || file.length() == 0;
    }
}
