/*
 * Builds candidate roots from Download folders: first the primary public Download folder, then the
 * same folder under each mounted secondary volume, then the app's media roots. BaseStrategy's
 * constructor calls collectPaths and then splits these roots into private and emulated lists.
 */
package app.storage.volume.strategy;

import android.os.Environment;

import file.util.PathUtils;
import app.log.Logger;
import app.storage.volume.VolumeDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidRStrategy extends BaseStrategy {

    public AndroidRStrategy(VolumeDetector volumes) {
        super(volumes);
    }

    @Override
    public void collectPaths() {
        // The guard keeps a repeated call from adding duplicate roots.
        if (allPaths.isEmpty()) {
            List<String> paths = new ArrayList<>();
            paths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
            List<String> volumeDownloads = new ArrayList<>(4);
            File externalStorage = Environment.getExternalStorageDirectory();
            File publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // download folder relative to the primary external storage
            String relativePath = PathUtils.getRelativePath(publicDownloads, externalStorage);
            // If Download is not under primary storage, only its last name segment is reused on
            // the other volumes.
            if (relativePath == null) {
                Logger.warning(VolumeDetector.TAG,
                        "Public download directory path no in public external storage directory path");
                relativePath = publicDownloads.getName();
            }
            for (String volume : volumes.getMountedVolumes()) {
                // With primary storage "/storage/emulated/0" and Download at
                // "/storage/emulated/0/Download", relativePath is "Download", so volume "/mnt/sd"
                // yields "/mnt/sd/Download".
                volumeDownloads.add(new File(volume, relativePath).getPath());
            }
            paths.addAll(volumeDownloads);
            allPaths.addAll(paths);
            allPaths.addAll(volumes.getExternalMediaRoots());
        }
    }

    @Override
    public boolean accept(String path) {
        return false;
    }
}
