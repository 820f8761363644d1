/*
 * Deletes the files in the temp directory that MediaDataBoxFilter accepts, run through a shared
 * Runnable instance. It finds the directory by creating a throwaway temp file and taking its
 * parent. Any exception, including failure to create that file, is logged with its message and
 * ends the cleanup.
 */
package app.media.util;

import app.log.Logger;
import app.media.filter.MediaClassNames;
import app.media.filter.MediaDataBoxFilter;

import java.io.File;

public final class TempFileCleaner implements Runnable {
    public static final TempFileCleaner INSTANCE = new TempFileCleaner();

    @Override
    public final void run() {
        try {
            // A throwaway temp file locates the temp directory
            File cacheDir = File.createTempFile("MediaDataBox", "dummy").getParentFile();

            File[] files = null;
            if (cacheDir != null) {
                files = cacheDir.listFiles(MediaDataBoxFilter.INSTANCE);
            }

            if (files != null) {
                File[] localFiles = files;

                for (File it : localFiles) {
                    // The result of delete is ignored, so a file that cannot be removed is skipped
                    // silently.
                    it.delete();
                }
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception while removing temporary files: ");
            sb.append(e.getMessage());

            Logger.error(MediaClassNames.MEDIA_DATA_BOX_NAME, sb.toString(), e);
        }

    }
}
